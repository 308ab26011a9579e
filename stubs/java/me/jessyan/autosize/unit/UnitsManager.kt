// Stand-in for AndroidAutoSize's UnitsManager (not served here): keeps the chosen units only.
package me.jessyan.autosize.unit

class UnitsManager {
    private var supportDP = true
    private var supportSP = true
    var supportSubunits = Subunits.NONE

    fun setSupportDP(support: Boolean): UnitsManager = apply { supportDP = support }

    fun setSupportSP(support: Boolean): UnitsManager = apply { supportSP = support }
}
