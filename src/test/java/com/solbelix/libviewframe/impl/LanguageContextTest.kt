/*
 * Checks that the saved language setting changes the locale LanguageContext reports and the locale
 * of screens created afterwards. With nothing saved, the default is Chinese. "en" then gives
 * English, also in a new activity's configuration, and "ch-tw" gives traditional Chinese.
 */
package com.solbelix.libviewframe.impl

import com.solbelix.libbasic.TestApp
import com.solbelix.libbasic.TestScreen
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class LanguageContextTest {
    @Test
    fun savedEnglishAppliesToEveryScreen() {
        assertEquals(Locale.CHINESE, LanguageContext.getAppLanguageSetting())
        LanguageContext.saveAppLanguageSetting("en")

        assertEquals(Locale.ENGLISH, LanguageContext.getAppLanguageSetting())
        // The screen is built after the save so that its configuration is set up with the saved
        // language.
        val screen = Robolectric.buildActivity(TestScreen::class.java).setup().get()
        assertEquals("en", screen.resources.configuration.locales[0].language)

        LanguageContext.saveAppLanguageSetting("ch-tw")
        assertEquals(Locale.TRADITIONAL_CHINESE, LanguageContext.getAppLanguageSetting())
    }
}
