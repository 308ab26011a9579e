/*
 * Turns taps on the custom keyboard's keys into real key events. onClick maps each key view id to
 * an Android key code, simulateKeystroke injects a down and up pair through Instrumentation on a
 * background coroutine, and then the registered keyboard click callback is told. The isCapsLock
 * flag decides whether the injected events carry the caps lock meta state.
 */
package com.solbelix.libbasic.view.keyboardview.listener

import android.app.Instrumentation
import android.view.KeyEvent
import android.view.View
import com.solbelix.libbasic.R
import com.solbelix.libbasic.view.keyboardview.KeyboardView
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * <pre>
 * 键盘按键点击的监听
 * </pre>
 */
class KeyBoardListener : View.OnClickListener {
    /**
     * 是否是输入密码
     */
    var isInputPassword: Boolean = false
    /**
     * 是否大写锁定
     */
    var isCapsLock = false
    /**
     * Optional; when unset, key taps still inject events but notify nobody.
     */
    private var onKeyboardClickListener: KeyboardView.OnKeyboardClickListener? = null

    fun setOnKeyboardClickListener(mListener: KeyboardView.OnKeyboardClickListener) {
        this.onKeyboardClickListener = mListener
    }

    /**
     * 模拟键盘点击
     *
     * @param keyCode 键码
     */
    fun simulateKeystroke(keyCode: Int) {
        // Instrumentation's sync key methods refuse to run on the main thread, so injection is
        // launched in GlobalScope on a default dispatcher thread instead of the caller's.
        GlobalScope.launch {
            // A fresh Instrumentation per keystroke, so nothing is carried between keys.
            val instrumentation = Instrumentation()
            // With caps lock on, a down-up pair carrying META_CAPS_LOCK_ON is sent. Otherwise a
            // plain down-up pair is sent.
            if (isCapsLock) {
                // Down time, event time and repeat count are all 0; only the caps lock meta state
                // differs from a plain press.
                val downEvent = KeyEvent(
                    0, 0, KeyEvent.ACTION_DOWN,
                    keyCode,
                    0,
                    KeyEvent.META_CAPS_LOCK_ON
                )
                instrumentation.sendKeySync(downEvent)
                // changeAction copies the down event with just the action changed, so the up event
                // keeps the same key code and meta state.
                instrumentation.sendKeySync(KeyEvent.changeAction(downEvent, KeyEvent.ACTION_UP))
            } else {
                // Sends down then up with no meta state, so letter keys come out lower case.
                instrumentation.sendKeyDownUpSync(keyCode)
            }
        }
    }

    override fun onClick(v: View) {
        //数字
        when (v.id) {
            // The ten number pad keys map one to one onto the digit key codes 0 to 9.
            R.id.keyNum0 -> simulateKeystroke(KeyEvent.KEYCODE_0)
            R.id.keyNum1 -> simulateKeystroke(KeyEvent.KEYCODE_1)
            R.id.keyNum2 -> simulateKeystroke(KeyEvent.KEYCODE_2)
            R.id.keyNum3 -> simulateKeystroke(KeyEvent.KEYCODE_3)
            R.id.keyNum4 -> simulateKeystroke(KeyEvent.KEYCODE_4)
            R.id.keyNum5 -> simulateKeystroke(KeyEvent.KEYCODE_5)
            R.id.keyNum6 -> simulateKeystroke(KeyEvent.KEYCODE_6)
            R.id.keyNum7 -> simulateKeystroke(KeyEvent.KEYCODE_7)
            R.id.keyNum8 -> simulateKeystroke(KeyEvent.KEYCODE_8)
            R.id.keyNum9 -> simulateKeystroke(KeyEvent.KEYCODE_9)

            // The fullKeyLine key types a period.
            R.id.fullKeyLine -> simulateKeystroke(KeyEvent.KEYCODE_PERIOD)

            // Letter keys always send the same code; upper or lower case is settled only by
            // isCapsLock in simulateKeystroke.
            R.id.fullKeyA -> simulateKeystroke(KeyEvent.KEYCODE_A)
            R.id.fullKeyB -> simulateKeystroke(KeyEvent.KEYCODE_B)
            R.id.fullKeyC -> simulateKeystroke(KeyEvent.KEYCODE_C)
            R.id.fullKeyD -> simulateKeystroke(KeyEvent.KEYCODE_D)
            R.id.fullKeyE -> simulateKeystroke(KeyEvent.KEYCODE_E)
            R.id.fullKeyF -> simulateKeystroke(KeyEvent.KEYCODE_F)
            R.id.fullKeyG -> simulateKeystroke(KeyEvent.KEYCODE_G)
            R.id.fullKeyH -> simulateKeystroke(KeyEvent.KEYCODE_H)
            R.id.fullKeyI -> simulateKeystroke(KeyEvent.KEYCODE_I)
            R.id.fullKeyJ -> simulateKeystroke(KeyEvent.KEYCODE_J)
            R.id.fullKeyK -> simulateKeystroke(KeyEvent.KEYCODE_K)
            R.id.fullKeyL -> simulateKeystroke(KeyEvent.KEYCODE_L)
            R.id.fullKeyM -> simulateKeystroke(KeyEvent.KEYCODE_M)
            R.id.fullKeyN -> simulateKeystroke(KeyEvent.KEYCODE_N)
            R.id.fullKeyO -> simulateKeystroke(KeyEvent.KEYCODE_O)
            R.id.fullKeyP -> simulateKeystroke(KeyEvent.KEYCODE_P)
            R.id.fullKeyQ -> simulateKeystroke(KeyEvent.KEYCODE_Q)
            R.id.fullKeyR -> simulateKeystroke(KeyEvent.KEYCODE_R)
            R.id.fullKeyS -> simulateKeystroke(KeyEvent.KEYCODE_S)
            R.id.fullKeyT -> simulateKeystroke(KeyEvent.KEYCODE_T)
            R.id.fullKeyU -> simulateKeystroke(KeyEvent.KEYCODE_U)
            R.id.fullKeyV -> simulateKeystroke(KeyEvent.KEYCODE_V)
            R.id.fullKeyW -> simulateKeystroke(KeyEvent.KEYCODE_W)
            R.id.fullKeyX -> simulateKeystroke(KeyEvent.KEYCODE_X)
            R.id.fullKeyY -> simulateKeystroke(KeyEvent.KEYCODE_Y)
            R.id.fullKeyZ -> simulateKeystroke(KeyEvent.KEYCODE_Z)

            // The number pad and full keyboard delete keys both send the same backspace code.
            R.id.keyDel, R.id.fullKeyDel -> simulateKeystroke(KeyEvent.KEYCODE_DEL)
            else -> return
        }
        // Unknown ids returned early, so this fires only for mapped keys; the keystroke is merely
        // scheduled, so it may run before the character arrives.
        onKeyboardClickListener?.onKeyboardClick()
    }

}
