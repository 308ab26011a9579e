/*
 * Lays an activity's content out under the status bar, tints the bar and switches its icons
 * between dark and light. The four-argument darkMode sets the window flags and colour and then
 * calls the two-argument darkMode for the icons. setPaddingSmart then moves a title bar down by
 * the height that getStatusBarHeight reads from the system dimension, so the bar does not cover
 * it.
 */
package com.solbelix.libviewframe.common

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/**
 * 沉浸式状态栏：内容画到状态栏下方，标题栏用 setPaddingSmart 让出状态栏高度
 */
object StatusBarUtil {

    /**
     * dark 为 true 时状态栏文字为深色（用于浅色标题栏）
     */
    fun darkMode(activity: Activity, dark: Boolean) {
        val decor = activity.window.decorView
        val light = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Only the light-status-bar bit changes; any other system UI flags on the decor view are
        // kept.
        decor.systemUiVisibility = if (dark) decor.systemUiVisibility or light else decor.systemUiVisibility and light.inv()
    }

    /**
     * 状态栏颜色为 color，其不透明度乘以 alpha（0 为全透明）
     */
    fun darkMode(activity: Activity, dark: Boolean, color: Int, alpha: Float) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // For example, colour 0xFF336699 with alpha 0.5 gives opacity 255 × 0.5 = 127.5, truncated
        // to 127, with the same red, green and blue.
        window.statusBarColor = Color.argb((Color.alpha(color) * alpha).toInt(), Color.red(color), Color.green(color), Color.blue(color))
        darkMode(activity, dark)
    }

    /**
     * 给 view 增加状态栏高度的顶部内边距（固定高度时高度也相应增加）
     */
    fun setPaddingSmart(context: Context, view: View) {
        val height = getStatusBarHeight(context)
        val lp = view.layoutParams
        // A fixed positive height must grow with the padding or the content would shrink;
        // MATCH_PARENT and WRAP_CONTENT are negative, and 0 is skipped.
        if (lp != null && lp.height > 0) {
            lp.height += height
            view.layoutParams = lp
        }
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // Gives 0 when the system dimension is not found.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
