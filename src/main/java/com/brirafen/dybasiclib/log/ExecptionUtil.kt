/*
 * Builds a plain-text crash report from a Throwable: device model, OS release, time of the call,
 * exception class, message and stack trace, each under a Chinese heading and separated by blank
 * lines.
 */
package com.brirafen.dybasiclib.log

import android.annotation.SuppressLint
import android.os.Build

import java.io.PrintWriter
import java.io.StringWriter
import java.io.Writer
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

object ExecptionUtil {
    @SuppressLint("SimpleDateFormat")
    private val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
    fun getCrashInfo(e: Throwable): String {
        val sb = StringBuilder()
        sb.append("手机型号：\n").append(Build.MODEL).append("\n\n")
        sb.append("系统版本：\n").append(Build.VERSION.RELEASE).append("\n\n")
        // SimpleDateFormat is not thread-safe, so the shared formatter is locked for each format
        // call.
        sb.append("异常时间：\n").append(synchronized(formatter) { formatter.format(Date()) }).append("\n\n")
        sb.append("异常类型：\n").append(e.javaClass.name).append("\n\n")
        // A null message is appended as the text null.
        sb.append("异常信息：\n").append(e.message).append("\n\n")
        sb.append("异常堆栈：\n")
        val writer: Writer = StringWriter()
        val pw = PrintWriter(writer)
        e.printStackTrace(pw)
        var cause: Throwable? = e.cause
        while (cause != null) {
            cause.printStackTrace(pw)
            cause = cause.cause
        }
        pw.close()
        sb.append(writer.toString())
        return sb.toString()
    }
}
