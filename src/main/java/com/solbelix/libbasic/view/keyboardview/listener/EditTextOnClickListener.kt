/*
 * Opens the keyboard view's popup on each click; the clicked view is cast to EditText, so it must
 * be one.
 */
package com.solbelix.libbasic.view.keyboardview.listener

import android.view.View
import android.widget.EditText
import com.solbelix.libbasic.view.keyboardview.KeyboardView

/**
 * <pre>
 * 输入框点击事件的实现类
 * </pre>
 */
open class EditTextOnClickListener(private var numberKeyboardView: KeyboardView) : View.OnClickListener {

    override fun onClick(v: View) {

        numberKeyboardView.showPopupWindow(v as EditText)

    }
}
