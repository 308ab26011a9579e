package com.brirafen.dynetlib.tool

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import android.os.StatFs
import java.io.File

/** Device figures for the status messages. */
object DeviceInfoManager {

    /** Busy share of all cpu time since boot in percent (from /proc/stat), 0 when unreadable. */
    fun getTotalCpuRate(): Float =
        try {
            val fields = File("/proc/stat").readLines().first().trim().split(Regex("\\s+")).drop(1).map { it.toLong() }
            val total = fields.sum()
            if (total == 0L) 0f else (total - fields[3]) * 100f / total
        } catch (e: Exception) {
            0f
        }

    /** Memory this app may still take, in MB. */
    fun getAppAvailableMemory(context: Context?): Long {
        val runtime = Runtime.getRuntime()
        return (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / (1024 * 1024)
    }

    /** The device's available memory in MB, 0 without a context. */
    fun getDeviceAvailableMemory(context: Context?): Long {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return 0
        val info = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(info)
        return info.availMem / (1024 * 1024)
    }

    /** Free space of the external storage in MB, 0 when unreadable. */
    fun getSdCardMemory(): Long =
        try {
            StatFs(Environment.getExternalStorageDirectory().path).availableBytes / (1024 * 1024)
        } catch (e: Exception) {
            0
        }
}
