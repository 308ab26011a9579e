/*
 * Forms a base activity that applies the app's language setting to its context and keeps itself in
 * ActivityManager.activities from onCreate to onDestroy. It also offers progress and message
 * dialogs and a way to suppress the soft keyboard. onDestroy removes the activity from the list
 * and closes both dialogs.
 */
package com.solbelix.libviewframe.base

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.solbelix.libbasic.util.ActivityManager
import com.solbelix.libviewframe.base.permission.BasePermissionActivity
import com.solbelix.libviewframe.common.ProgressDialogFragment
import com.solbelix.libviewframe.impl.LanguageContext

abstract class RootActivity : BasePermissionActivity() {
    private var progressDialogFragment: ProgressDialogFragment? = null
    private var alertDialog: AlertDialog? = null

    /**
     * attachBaseContext runs before onCreate, so resources resolve in the chosen language from the
     * first inflated view.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LanguageContext.wrap(newBase, LanguageContext.getAppLanguageSetting()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityManager.activities.add(this)
    }

    /**
     * 显示Progress Dialog
     */
    fun showProgressDialog(message: String? = null, isCancelable: Boolean = false) {
        // One ProgressDialogFragment is created lazily and reused, and it is shown through the
        // activity's fragment manager.
        if (progressDialogFragment == null) {
            progressDialogFragment = ProgressDialogFragment.newInstance()
        }
        progressDialogFragment?.show(supportFragmentManager, message, isCancelable)
    }

    /**
     * 隐藏Progress Dialog
     */
    fun hideProgressDialog() {
        progressDialogFragment?.dismiss()
    }

    /**
     * 显示Message Dialog
     */
    fun showMessageDialog(message: String) {
        // Each call replaces alertDialog, so dismissMessageDialog can close only the newest
        // dialog.
        alertDialog = AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton("好的") { dialog, _ -> dialog.dismiss() }
            .create()
        alertDialog?.show()
    }

    /**
     * 隐藏Message Dialog
     */
    fun dismissMessageDialog() {
        alertDialog?.dismiss()
    }

    /**
     * 防止输入框软键盘弹出
     */
    fun disableShowSoftInput(vararg editTexts: EditText) {
        // On API 10 and below, each field's input type is set to TYPE_NULL so no keyboard opens
        // for it.
        if (Build.VERSION.SDK_INT <= 10) {
            editTexts.forEach { it.inputType = InputType.TYPE_NULL }
        }
        else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            try {
                // setShowSoftInputOnFocus is looked up by reflection. If it is missing, the
                // exception is printed and only the hidden soft input mode set above stays in
                // effect.
                val setShowSoftInputOnFocus = EditText::class.java.getMethod("setShowSoftInputOnFocus", Boolean::class.javaPrimitiveType)
                setShowSoftInputOnFocus.isAccessible = true
                editTexts.forEach { setShowSoftInputOnFocus.invoke(it, false) }
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManager.activities.remove(this)
        this.hideProgressDialog()
        this.dismissMessageDialog()
    }


}
