/*
 * Abstract MultiDex application that publishes itself as a process-wide singleton. In onCreate it
 * records the main thread id and a main-looper Handler, then calls the subclass's init. The
 * accessors read companion state, so they fail until onCreate has run. It also carries mutable
 * device token, serial and password fields.
 */
package com.solbelix.libbasic

import android.os.Handler
import android.os.Looper
import android.os.Process

import androidx.multidex.MultiDexApplication

abstract class BaseApplication : MultiDexApplication() {

    companion object{
        @Volatile
        private var mInstance: BaseApplication? = null

        val instance: BaseApplication
            @JvmName("instance") get() = getInstance()

        private var mainHandle: Handler? = null
        private var mainThreadId = -1 //主线程id
        fun getInstance(): BaseApplication {
            return mInstance ?: throw IllegalAccessException("BaseApplication is null")
        }
    }

    val mainThreadId: Int
        get() = Companion.mainThreadId

    fun getMainHandle(): Handler {
        return mainHandle!!
    }

    override fun onCreate() {
        super.onCreate()
        mInstance = this
        Companion.mainThreadId = Process.myTid()
        mainHandle = Handler(Looper.getMainLooper())
        // init runs last so subclasses can already use instance, mainThreadId and getMainHandle.
        init()
    }

    abstract fun init()

    var deviceToken: String = ""
    var deviceSn: String = ""
    var devicePwd: String = "111111"
}
