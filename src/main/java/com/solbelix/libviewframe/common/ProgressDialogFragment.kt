/*
 * Loading dialog built in code: a spinner and a text line inside an AlertDialog. show stores the
 * message before the dialog exists so that onCreateDialog can use it, and once the fragment is
 * added, further show calls only update the text and the cancelable flag.
 */
package com.solbelix.libviewframe.common

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * 加载中对话框：一个转圈和一行可选的文字
 */
class ProgressDialogFragment : DialogFragment() {
    private var message: String? = null
    /**
     * Set in onCreateDialog and null before that, so any earlier text is kept only in message.
     */
    private var messageView: TextView? = null

    companion object {
        fun newInstance() = ProgressDialogFragment()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // 24 dp converted to pixels, for example 72 at density 3.
        val padding = (24 * resources.displayMetrics.density).toInt()
        val content = LinearLayout(requireContext()).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(context))
            messageView = TextView(context).apply { text = message; setPadding(padding, 0, 0, 0) }
            addView(messageView)
        }
        return AlertDialog.Builder(requireContext()).setView(content).create()
    }

    /**
     * 已显示时只更新文字与可取消状态
     */
    fun show(manager: FragmentManager, message: String?, cancelable: Boolean) {
        this.message = message
        isCancelable = cancelable
        // Showing a fragment that is already added makes FragmentManager throw, so this branch
        // returns after the update.
        if (isAdded) {
            messageView?.text = message
            return
        }
        show(manager, "ProgressDialogFragment")
    }

    /**
     * 未显示时什么都不做；页面销毁时也可调用
     */
    override fun dismiss() {
        // Unlike dismiss, dismissAllowingStateLoss does not throw after the state has been saved.
        if (isAdded) dismissAllowingStateLoss()
    }
}
