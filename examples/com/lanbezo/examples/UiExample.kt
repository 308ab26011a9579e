// README example for issue 13 (UI library parts): a small screen on the base activity with two fields and the
// on-screen keyboard types a number and a word, confirms, shows a toast and opens the web page screen on a page
// served by the stub server; then the language is set to "en" and a new screen's context reports English.
// Run: examples/run.sh UiExample
package com.lanbezo.examples

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.lanbezo.stubs.ShadowARouterClassUtils
import com.lanbezo.stubs.ShadowCapsLockKeyMap
import com.lanbezo.stubs.ShadowInputInjection
import com.lanbezo.stubs.server.StubConfig
import com.lanbezo.stubs.server.StubServer
import com.solbelix.libbasic.R
import com.solbelix.libbasic.TestApp
import com.solbelix.libbasic.util.ToastUtils
import com.solbelix.libbasic.view.keyboardview.KeyboardView
import com.solbelix.libbasic.view.keyboardview.listener.EditTextOnClickListener
import com.solbelix.libbasic.view.keyboardview.listener.KeyBoardStateChangeListener
import com.solbelix.libviewframe.base.CommonWebViewActivity
import com.solbelix.libviewframe.base.RootActivity
import com.solbelix.libviewframe.base.RouterConstants
import com.solbelix.libviewframe.impl.LanguageContext
import java.net.URL
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Robolectric applies shadows only to instrumented classes, so the ARouter utils package is listed
 * in instrumentedPackages for ShadowARouterClassUtils to take effect there.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class,
    shadows = [ShadowARouterClassUtils::class, ShadowInputInjection::class, ShadowCapsLockKeyMap::class],
    instrumentedPackages = ["com.alibaba.android.arouter.utils"])
/**
 * Types into two fields with the library keyboard, confirms, follows the route to the web page
 * screen and checks the saved language on new screens; the stub server on port 18613 serves the
 * page.
 */
class UiExample {
    /** The example's screen: two fields on the base activity, typed into with the library's keyboard. */
    class FormScreen : RootActivity(), KeyboardView.OnKeyboardClickListener, KeyboardView.OnConfirmClickListener {
        lateinit var number: EditText
        lateinit var word: EditText
        lateinit var keyboard: KeyboardView

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            number = EditText(this)
            word = EditText(this)
            setContentView(LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                addView(number)
                addView(word)
            })
            disableShowSoftInput(number, word)
            keyboard = KeyboardView(this)
            // Only the confirm listener is registered; onKeyboardClick stays empty, and confirm is
            // what drives the toast and the navigation.
            keyboard.setOnConfirmClickListener(this)
            // Both fields share one KeyboardView through their click listeners, which is why the
            // test can keep one popup content view for both.
            number.setOnClickListener(EditTextOnClickListener(keyboard))
            word.setOnClickListener(EditTextOnClickListener(keyboard))
        }

        override fun onKeyboardClick() {}

        /** Confirm: toast what was typed, then open the web page screen named by the intent. */
        override fun onConfirmClick() {
            ToastUtils.show("Saved ${number.text} / ${word.text}")
            // Reads the page and title extras from the launching intent; a screen started without
            // them passes nulls on, as getStringExtra does for missing extras.
            ARouter.getInstance().build(RouterConstants.COMMON_WEBVIEW)
                .withString("srcUrl", intent.getStringExtra("page"))
                .withString("titleName", intent.getStringExtra("title"))
                .navigation(this)
        }
    }

    /**
     * Only the four letters of the typed word are mapped; getValue throws for any other character.
     */
    private val letters = mapOf('a' to R.id.fullKeyA, 'e' to R.id.fullKeyE, 'g' to R.id.fullKeyG, 't' to R.id.fullKeyT)
    /**
     * Indexed by digit value, so digits[c - '0'] picks the key for character c, e.g. '6' - '0' = 6
     * gives keyNum6.
     */
    private val digits = listOf(R.id.keyNum0, R.id.keyNum1, R.id.keyNum2, R.id.keyNum3, R.id.keyNum4,
        R.id.keyNum5, R.id.keyNum6, R.id.keyNum7, R.id.keyNum8, R.id.keyNum9)

    /** Clicks a key and runs the main looper until the key's event has reached the field. */
    private fun press(keys: View, id: Int, field: EditText, expected: String) {
        // The field changes only once the main looper has run the key's event, so the loop idles
        // it up to 300 times, 10 ms apart, about three seconds, until the field shows expected.
        keys.findViewById<View>(id).performClick()
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (field.text.toString() == expected) return
            Thread.sleep(10)
        }
        // The message shows the field's current text, so a failure tells how far typing got.
        throw AssertionError("field shows '${field.text}', expected '$expected'")
    }

    @Test
    fun typeConfirmToastWebPageAndLanguage() {
        val app = RuntimeEnvironment.getApplication()
        // Only the router port is opened; 18613 is the port in the page address below.
        val server = StubServer(StubConfig(arrayOf("https=-1", "alt=-1", "monitor=-1", "router=18613"))).start()
        ARouter.openDebug()
        ARouter.init(app)
        try {
            val page = "http://router.example:18613/_stub/page"
            val intent = Intent(app, FormScreen::class.java).putExtra("page", page).putExtra("title", "Gate help")
            // setup() runs the screen through create, start and resume, so its fields and keyboard
            // exist before the test reads them.
            val screen = Robolectric.buildActivity(FormScreen::class.java, intent).setup().get()
            val states = mutableListOf<Boolean>()
            // Records every show (true) and hide (false) so the confirm step can print the
            // sequence.
            screen.keyboard.setKeyBoardStateChangeListener(object : KeyBoardStateChangeListener {
                override fun onKeyBoardStateChange(show: Boolean) { states += show }
            })

            // The click shows the keyboard in a popup window; its content view is kept and reused
            // for the word field, since both fields share one KeyboardView.
            screen.number.requestFocus()
            screen.number.performClick()
            val keys = shadowOf(app).latestPopupWindow.contentView
            "2026".forEachIndexed { i, c -> press(keys, digits[c - '0'], screen.number, "2026".take(i + 1)) }
            println("[keyboard] number keyboard, number field shows: ${screen.number.text}")

            screen.word.requestFocus()
            screen.word.performClick()
            // keyAbc switches the same popup from digits to letters before the word is typed.
            keys.findViewById<View>(R.id.keyAbc).performClick()
            "gate".forEachIndexed { i, c -> press(keys, letters.getValue(c), screen.word, "gate".take(i + 1)) }
            println("[keyboard] letter keyboard, word field shows: ${screen.word.text}")

            // Confirm is pressed on the letter layout shown at this point; one idle of the main
            // looper lets the toast appear.
            keys.findViewById<View>(R.id.fullKeyConfirm).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Reads the toast text from its view, which the cast expects to be a TextView.
            val toast = (ShadowToast.getLatestToast().view as TextView).text.toString()
            println("[confirm] keyboard shown/hidden: $states; toast shows: $toast")

            var opened: Intent? = null
            for (i in 0 until 300) {
                // Navigation may be posted, so the loop idles the main looper and retries up to
                // 300 times until an activity start is recorded; if none is, opened stays null.
                opened = shadowOf(app).nextStartedActivity ?: run { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); null }
                if (opened != null) break
            }
            // Built from the very intent the router started, so the screen reads the srcUrl and
            // titleName set in onConfirmClick.
            val web = Robolectric.buildActivity(CommonWebViewActivity::class.java, opened).setup().get()
            val title = web.findViewById<TextView>(com.solbelix.libviewframe.R.id.tvTitle).text.toString()
            // lastLoadedUrl is the address last passed to loadUrl on the WebView, checked below
            // against page.
            val url = shadowOf(web.mBinding.wvContent).lastLoadedUrl
            // Fetches the page directly from the stub server only to print what it serves.
            val html = URL(url).readText()
            println("[web] title: $title; WebView URL: $url")
            println("[web] the stub server serves there: $html")

            // The same screen is built before and after saving the language, so the two first
            // locales differ only by the saved setting.
            val before = Robolectric.buildActivity(FormScreen::class.java).setup().get().resources.configuration.locales[0]
            LanguageContext.saveAppLanguageSetting("en")
            val after = Robolectric.buildActivity(FormScreen::class.java).setup().get().resources.configuration.locales[0]
            // getDisplayLanguage(Locale.ENGLISH) names the language in English, e.g. English for
            // en.
            println("[language] a screen's context before: $before; after saving \"en\": $after (${after.getDisplayLanguage(Locale.ENGLISH)})")

            // The assertions come after all prints, so the whole run is visible even when one
            // fails.
            assertEquals("Saved 2026 / gate", toast)
            assertEquals("Gate help", title)
            assertEquals(page, url)
            assertEquals("en", after.language)
        } finally {
            // Runs even on failure, leaving no router state or open server port behind.
            ARouter.getInstance().destroy()
            server.stop()
        }
    }
}
