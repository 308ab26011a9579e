package com.solbelix.libbasic

import com.solbelix.libviewframe.base.RootActivity

/** Bare application for the library tests (MyApplication's init reaches servers and devices). */
class TestApp : BaseApplication() {
    override fun init() {}
}

/** A screen on the app's base activity, with nothing of its own. */
class TestScreen : RootActivity()
