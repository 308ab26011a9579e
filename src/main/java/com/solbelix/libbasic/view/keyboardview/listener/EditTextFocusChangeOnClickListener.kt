/*
 * Opens the keyboard view's popup for an input box when it gains focus; losing focus does nothing,
 * and the view is cast to EditText.
 */
package com.solbelix.libbasic.view.keyboardview.listener

import android.view.View
import android.widget.EditText
import com.solbelix.libbasic.view.keyboardview.KeyboardView

/**
 * <pre>
 * 输入框获取焦点的点击事件实现类
 * </pre>
 */
open class EditTextFocusChangeOnClickListener(var numberKeyboardView: KeyboardView) : View.OnFocusChangeListener {


    /**
     * 获取焦点的时候显示键盘
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) numberKeyboardView.showPopupWindow(v as EditText)
    }

}
