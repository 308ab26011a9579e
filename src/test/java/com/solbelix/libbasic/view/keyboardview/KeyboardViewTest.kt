/*
 * Drives the on-screen KeyboardView against a real EditText inside a Robolectric activity. A click
 * on the field opens the keys in a popup window, and each key press is checked against the field's
 * text once that text has settled. The two shadows in @Config let the injected key events reach
 * the focused window on the main looper and apply caps lock to letters. The activity doubles as
 * the confirm listener and counts confirms, and a state listener records every show and hide.
 */
package com.solbelix.libbasic.view.keyboardview

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lanbezo.stubs.ShadowCapsLockKeyMap
import com.lanbezo.stubs.ShadowInputInjection
import com.solbelix.libbasic.R
import com.solbelix.libbasic.TestApp
import com.solbelix.libbasic.view.keyboardview.listener.EditTextOnClickListener
import com.solbelix.libbasic.view.keyboardview.listener.KeyBoardStateChangeListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class, shadows = [ShadowInputInjection::class, ShadowCapsLockKeyMap::class])
class KeyboardViewTest {
    /**
     * Its only content is the EditText, so that field is the view that takes focus;
     * onKeyboardClick is left empty and onConfirmClick counts.
     */
    class FieldActivity : Activity(), KeyboardView.OnKeyboardClickListener, KeyboardView.OnConfirmClickListener {
        lateinit var field: EditText
        var confirms = 0
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            field = EditText(this)
            setContentView(field)
        }
        override fun onKeyboardClick() {}
        override fun onConfirmClick() { confirms++ }
    }

    @Test
    fun typesDigitsAndLettersShiftsDeletesClearsAndConfirms() {
        val activity = Robolectric.buildActivity(FieldActivity::class.java).setup().get()
        val keyboard = KeyboardView(activity)
        // Show flags in call order; [true, false] means one show on the field click and one hide
        // on confirm.
        val states = mutableListOf<Boolean>()
        keyboard.setOnConfirmClickListener(activity)
        keyboard.setKeyBoardStateChangeListener(object : KeyBoardStateChangeListener {
            override fun onKeyBoardStateChange(show: Boolean) { states += show }
        })
        activity.field.setOnClickListener(EditTextOnClickListener(keyboard))
        // Focus comes before the click so key events sent to the focused window land in this
        // field.
        activity.field.requestFocus()
        activity.field.performClick()
        // The keys are not part of the activity's views; they live in the popup the click opened,
        // so they are looked up in that popup's content.
        val keys = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        fun press(id: Int, expected: String) {
            keys.findViewById<View>(id).performClick()
            // Text may change after the click returns, so this idles the main looper up to 300
            // times with a 10 ms sleep (about 3 s at most) and stops early on a match; on timeout
            // the assert below reports the text.
            for (i in 0 until 300) {
                shadowOf(Looper.getMainLooper()).idle()
                if (activity.field.text.toString() == expected) break
                Thread.sleep(10)
            }
            assertEquals(expected, activity.field.text.toString())
        }

        press(R.id.keyNum1, "1")
        press(R.id.keyNum0, "10")
        // Switches to the letter layout; it types nothing, so it is not waited on.
        keys.findViewById<View>(R.id.keyAbc).performClick()
        press(R.id.fullKeyA, "10a")
        // Shift relabels the letters; the B label confirms shift took effect before B is pressed.
        keys.findViewById<View>(R.id.fullKeyShift).performClick()
        assertEquals("B", keys.findViewById<TextView>(R.id.fullKeyB).text.toString())
        press(R.id.fullKeyB, "10aB")
        press(R.id.fullKeyDel, "10a")
        // A long click on Del empties the field, and the field is checked without waiting.
        keys.findViewById<View>(R.id.fullKeyDel).performLongClick()
        assertEquals("", activity.field.text.toString())
        keys.findViewById<View>(R.id.fullKeyConfirm).performClick()

        assertEquals(1, activity.confirms)
        assertEquals(listOf(true, false), states)
    }
}
