/*
 * Shows a short text toast with a custom layout at the bottom of the screen from any thread. show
 * runs the display at once when the caller's thread id matches the application's recorded main
 * thread id, and otherwise posts it to the main handler. One Toast held in the companion is
 * reused, with a fresh view for each message.
 */
package com.solbelix.libbasic.util

import android.os.Handler
import android.os.Process
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.solbelix.libbasic.BaseApplication
import com.solbelix.libbasic.R

/**
 * 自定义的Toast 工具类
 * 放置在主线程队列
 */
class ToastUtils {
    companion object {
        /**
         * 当前的toast
         */
        private var toast: Toast? = null

        /**
         * 判断利用Handle 判断是否在主线程运行
         */
        private val isMainThread: Boolean
            get() = Process.myTid() == BaseApplication.instance.mainThreadId

        /**
         * 获取主线程的Handle
         */
        private val mainHandler: Handler
            get() = BaseApplication.instance.getMainHandle()

        /**
         * 只在主线程运行,若当前在子线程,将此Runnable移交给主线程运行
         */
        private fun post(runnable: Runnable): Boolean {
            return mainHandler.post(runnable)
        }

        /**
         * 提供统一对外调用方法
         */
        fun show(txt: String) {
            // Thread ids are compared, not loopers, so both sides must come from
            // Process.myTid-style ids.
            if (isMainThread)
                showToast(txt)
            else
                post(Runnable { showToast(txt) })
        }

        private fun showToast(txt: String) {
            customShowToast(txt)
        }

        /**
         * 自定义的show Toast
         */
        private fun customShowToast(txt: String) {
            // Created lazily on first show and then kept, so later calls reuse the same Toast
            // object.
            if (toast == null) {
                toast = Toast(BaseApplication.instance)
            }
            // A new view is inflated per call, so the reused Toast shows only the latest text.
            val view = LayoutInflater.from(BaseApplication.instance).inflate(R.layout.layout_toast, null)
            (view.findViewById<View>(R.id.toast) as TextView).text = txt
            toast!!.view = view
            toast?.duration = Toast.LENGTH_SHORT
            toast!!.setGravity(Gravity.BOTTOM, 0, 0)
            toast?.show()
        }
    }
}
