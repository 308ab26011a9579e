/*
 * Converts between px, dp and sp and sets view sizes, all through one shared instance.
 * with(context) stores the context in the companion and returns the instance held by
 * GetScreenHelper, which is built on first access. The constructor copies display metrics only
 * when that context is an AppCompatActivity, so the first with call fixes the metrics and later
 * calls change only the context. getScreenHeight, getStatusHeight, dip2px and getDensity read the
 * current context's resources instead.
 */
package com.solbelix.libviewframe.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import kotlin.math.roundToInt

class ScreenHelper {

	/**
	 * Stays an empty DisplayMetrics, with zero fields, when the context is not an
	 * AppCompatActivity.
	 */
	private var metrics: DisplayMetrics? = null
	constructor() {
		try {
			metrics = DisplayMetrics()
			(context as? AppCompatActivity)?.windowManager?.defaultDisplay?.getMetrics(
				metrics!!
			)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}


	companion object {

		private var context: Context? = null


		fun with(context: Context): ScreenHelper {
			this.context = context
			return GetScreenHelper.instance
		}

		object GetScreenHelper {
			val instance = ScreenHelper()
		}
	}

	val scale: Float get() {
		// Width relative to a 480 px baseline: 1080 px gives 2.25, so getBestLength(40) gives 90;
		// a zero width falls back to 1.0.
		var scale = metrics!!.widthPixels / 480.0 * 1.0
		if (scale <= 0) scale = 1.0
		return scale.toFloat()
	}

	val width: Int get() {
		return metrics!!.widthPixels
	}

	val height: Int get() {
		return metrics!!.heightPixels
	}

	fun getBestLength(length: Int): Int {
		return (length * scale).roundToInt()
	}

	/**
	 * 像素单位转dp
	 */
	open fun px2dp(pixValue: Float): Int {
		var pixValue = pixValue
		try {
			val scale = metrics!!.density
			// Adding 0.5 before truncating rounds to the nearest value: 90 px at density 3 gives
			// 30.5, then 30; if this throws, the input is returned truncated.
			pixValue = (pixValue / scale + 0.5f)
		} catch (ex: Exception) {
		}

		return pixValue.toInt()
	}

	open fun dp2px(dipValue: Int): Int {
		var dipValue = dipValue
		try {
			val scale = metrics!!.density
			dipValue = (scale * dipValue + 0.5f).toInt()
		} catch (ex: Exception) {
		}

		return dipValue
	}

	open fun px2sp(pxValue: Float): Int {
		val fontScale = metrics!!.scaledDensity
		return (pxValue / fontScale + 0.5f).toInt()
	}

	open fun getScreenHeight(): Int {
		return context?.resources?.displayMetrics?.heightPixels!!
	}






	fun sp2px(spValue: Float): Int {
		return try {
			val fontScale = metrics!!.scaledDensity
			(spValue * fontScale + 0.5f).toInt()
		} catch (ex: Exception) {
			// If the stored metrics cannot be read, the sp value is returned unconverted.
			spValue.toInt()
		}

	}


	fun setViewHeight(view: View, height: Int) {
		val vto = view.viewTreeObserver
		// Applies the height on the next pre-draw pass and then removes itself so it runs once;
		// the view must have layout params by then.
		vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
			override fun onPreDraw(): Boolean {
				view.viewTreeObserver.removeOnPreDrawListener(this)
				val lp = view.layoutParams
				lp.height = height
				view.layoutParams = lp
				return true
			}
		})
	}


	fun setViewWidth(view: View, w: Int) {
		val vto = view.viewTreeObserver
		vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
			override fun onPreDraw(): Boolean {
				view.viewTreeObserver.removeOnPreDrawListener(this)
				val lp = view.layoutParams
				lp.width = w
				view.layoutParams = lp
				return true
			}
		})
	}


	fun getViewHeightOrWidth(view: View?, isHeight: Boolean): Int {
		if (view == null) {
			return 0
		} else {
			if (isHeight) {
				// UNSPECIFIED in both directions measures the size the view wants, with no parent
				// limits.
				val w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
				val h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
				view.measure(w, h)
				return view.measuredHeight
			} else {
				val w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
				view.measure(w, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
				return view.measuredWidth
			}
		}
	}


	fun getStatusHeight(): Int {
		var statusHeight = -1
		try {
			// Looks up the system status_bar_height resource id by reflection; -1 is returned if
			// any step throws.
			val dimenClass = Class.forName("com.android.internal.R\$dimen")
			val dimenInstance = dimenClass.newInstance()
			val heightField = dimenClass.getField("status_bar_height")
			val resId = Integer.parseInt(heightField.get(dimenInstance).toString())
			statusHeight = context?.resources?.getDimensionPixelSize(resId)!!
		} catch (e: Exception) {
			e.printStackTrace()
		}

		return statusHeight
	}

	//根据手机的分辨率从 dp 的单位 转成为 px(像素)
	fun dip2px(dpValue: Float): Int {
		// Uses the current context's density, not the metrics stored at construction.
		val scale = context?.resources?.displayMetrics?.density
		return (dpValue * scale!! + 0.5f).toInt()
	}


	fun getDensity():Float{
		val scale = context?.resources?.displayMetrics?.density
		return scale!!
	}

}
