/*
 * Reads and writes SharedPreferences in private files. The runtime type of the value or the
 * default picks the typed call, and any other type is handled through toString.
 */
package com.solbelix.libbasic.util

import android.content.Context

/**
 * SharedPreferences 工具类：值存在 "sp_util" 文件中
 */
object SPUtil {
    private const val SP_NAME = "sp_util"

    fun put(context: Context, key: String, value: Any) = putSpValue(SP_NAME, context, key, value)

    fun <T> get(context: Context, key: String, default: T): T = getSpValue(SP_NAME, context, key, default)
}

/**
 * 读取 spName 文件中的值，类型由默认值决定（Int/Long/Float/Boolean，其余按 String）
 */
@Suppress("UNCHECKED_CAST")
fun <T> getSpValue(spName: String, context: Context, key: String, default: T): T {
    val sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
    // The default must be an Int, Long, Float, Boolean or String for the result to match T. For
    // example, a default of 0 reads with getInt, so a key stored as a Long throws
    // ClassCastException.
    return when (default) {
        is Int -> sp.getInt(key, default)
        is Long -> sp.getLong(key, default)
        is Float -> sp.getFloat(key, default)
        is Boolean -> sp.getBoolean(key, default)
        else -> sp.getString(key, default?.toString())
    } as T
}

fun <T> putSpValue(spName: String, context: Context, key: String, value: T) {
    val editor = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit()
    when (value) {
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is Float -> editor.putFloat(key, value)
        is Boolean -> editor.putBoolean(key, value)
        else -> editor.putString(key, value?.toString())
    }
    // apply makes the value readable at once and writes the file in the background.
    editor.apply()
}
