/*
 * Context helpers for the clipboard, short toasts and density conversions. The toasts use the
 * BaseApplication singleton, so they need no Activity context but only work after that
 * application's onCreate.
 */
package com.solbelix.libbasic.ext

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.TypedValue
import android.widget.Toast

import com.solbelix.libbasic.BaseApplication

/**
 * 把指定文本copy到粘贴板
 */
fun Context.copyTextIntoClipboard(text: CharSequence?, label: String = "") {
    // Null or empty text leaves the clipboard unchanged.
    if (text.isNullOrEmpty()) return
    // A missing service, or one that is not a ClipboardManager, makes the copy a silent no-op.
    applicationContext.getSystemService(Context.CLIPBOARD_SERVICE)?.let { service ->
        service as? ClipboardManager
    }?.apply {
        setPrimaryClip(ClipData.newPlainText(label, text))
    }
}

fun showToast(message: CharSequence) {
    Toast.makeText(BaseApplication.getInstance(), message, Toast.LENGTH_SHORT).show()
}

fun showToast(message: Int) {
    Toast.makeText(BaseApplication.getInstance(), message, Toast.LENGTH_SHORT).show()
}

/**
 * Scales by display density; for example, 16 dp at density 2.0 gives 32 px.
 */
fun Context.dp2px(dp: Float): Float {
    val metrics = this.resources.displayMetrics
    //第一个参数是dp转换成px, 第二个参数是相应的数值
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,metrics)
}

/**
 * The result follows the font scale.
 */
fun Context.sp2px(sp: Float): Float {
    val metrics = this.resources.displayMetrics
    //第一个参数是sp转换成px, 第二个参数是相应的数值
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,sp,metrics)
}
