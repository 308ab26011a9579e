/*
 * Decides whether this is the app's main process by comparing the package name with the name of
 * the process whose pid matches this one.
 */
package com.solbelix.libbasic.util

import android.content.Context
import android.os.Process

/**
 * 判断是否为主程序
 */
fun isMainProcess(context: Context) = context.packageName == currentProcessName(context)

/**
 * 现在的进程名称
 */
private fun currentProcessName(context: Context): String {
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
    for (processInfo in manager.runningAppProcesses) {
        // The pid match picks this process's own entry among the app's running processes.
        if (processInfo.pid == Process.myPid()) return processInfo.processName
    }
    return ""
}
