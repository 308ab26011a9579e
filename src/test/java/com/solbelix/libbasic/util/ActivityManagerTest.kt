/*
 * Tests ActivityManager's static activities list using TestApp and TestScreen. Screens join the
 * list in creation order and leave it when destroyed. start launches from the latest screen with
 * the given extras, and finishAll finishes every screen, or every screen except the one that
 * ARouter's route table gives for a path. ShadowARouterClassUtils, together with the instrumented
 * ARouter utils package, lets ARouter.init run under Robolectric.
 */
package com.solbelix.libbasic.util

import com.alibaba.android.arouter.launcher.ARouter
import com.lanbezo.resetRouter
import com.lanbezo.stubs.ShadowARouterClassUtils
import com.solbelix.libbasic.TestApp
import com.solbelix.libbasic.TestScreen
import com.solbelix.libviewframe.base.CommonWebViewActivity
import com.solbelix.libviewframe.base.RouterConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class, shadows = [ShadowARouterClassUtils::class],
    instrumentedPackages = ["com.alibaba.android.arouter.utils"])
class ActivityManagerTest {
    @Test
    fun tracksRunningScreensAndActsOnThem() {
        ActivityManager.activities.clear() // a static: screens of earlier tests in this sandbox stay
        val first = Robolectric.buildActivity(TestScreen::class.java).setup()
        val second = Robolectric.buildActivity(TestScreen::class.java).setup()
        // Order follows creation: first, then second.
        assertEquals(listOf(first.get(), second.get()), ActivityManager.activities)

        // The map entries become intent extras, so "id" is read back below as the int 7.
        ActivityManager.start(TestScreen::class.java, mapOf("id" to 7))
        // The intent is started from the last screen in the list, which is second.
        val started = shadowOf(second.get()).nextStartedActivity
        assertEquals(TestScreen::class.java.name, started.component?.className)
        assertEquals(7, started.getIntExtra("id", 0))

        // finishAll only marks screens as finishing. They stay in the list until destroyed.
        ActivityManager.finishAll()
        assertTrue(first.get().isFinishing && second.get().isFinishing)
        first.destroy()
        // Destroying one screen removes only that screen from the list.
        assertEquals(listOf(second.get()), ActivityManager.activities)
        second.destroy()
    }

    @Test
    fun finishAllKeepsOnlyTheScreenThatTheRouteTableGivesForThePath() {
        ActivityManager.activities.clear()
        // Debug mode is turned on before init, as resetRouter does.
        ARouter.openDebug()
        ARouter.init(RuntimeEnvironment.getApplication())
        try {
            val web = Robolectric.buildActivity(CommonWebViewActivity::class.java).setup()
            val other = Robolectric.buildActivity(TestScreen::class.java).setup()

            // The route table maps this path to CommonWebViewActivity, so that screen is kept
            // while every other screen is finished.
            ActivityManager.finishAll(RouterConstants.COMMON_WEBVIEW)
            assertFalse(web.get().isFinishing)
            assertTrue(other.get().isFinishing)
        } finally {
            // Runs even if an assert fails, so ARouter's static state does not leak into later
            // tests.
            resetRouter()
        }
    }
}
