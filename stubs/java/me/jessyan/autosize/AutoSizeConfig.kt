// Stand-in for AndroidAutoSize (me.jessyan:autosize), which is not served here: only the members the
// app calls at start (MyApplication.init). It records the settings and adapts nothing.
package me.jessyan.autosize

import me.jessyan.autosize.unit.UnitsManager

class AutoSizeConfig private constructor() {
    val unitsManager = UnitsManager()

    companion object {
        private val sInstance = AutoSizeConfig()

        @JvmStatic
        fun getInstance(): AutoSizeConfig = sInstance
    }
}
