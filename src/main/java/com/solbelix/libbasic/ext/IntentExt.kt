/*
 * Copies key/value pairs into an Intent, choosing the putExtra overload by each value's runtime
 * type. The branches are tried in order, so the first matching type wins. A value matching none of
 * them, including null, is skipped without error.
 */
package com.solbelix.libbasic.ext

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import java.io.Serializable

@Suppress("UNCHECKED_CAST")
fun Intent.putExtras(vararg extras: Pair<String, Any?>) {
    if (extras.isEmpty()) return
    extras.forEach {
        val value = it.second
        // Order matters: String is tested before CharSequence, so a String is stored as a String
        // extra rather than a CharSequence.
        when(value) {
            is Int -> putExtra(it.first, value)
            is Byte -> putExtra(it.first, value)
            is Char -> putExtra(it.first, value)
            is Long -> putExtra(it.first, value)
            is Float -> putExtra(it.first, value)
            is Short -> putExtra(it.first, value)
            is Double -> putExtra(it.first, value)
            is Boolean -> putExtra(it.first, value)
            is Bundle -> putExtra(it.first, value)
            is String -> putExtra(it.first, value)
            is IntArray -> putExtra(it.first, value)
            is ByteArray -> putExtra(it.first, value)
            is CharArray -> putExtra(it.first, value)
            is LongArray -> putExtra(it.first, value)
            is FloatArray -> putExtra(it.first, value)
            is ShortArray -> putExtra(it.first, value)
            is DoubleArray -> putExtra(it.first, value)
            is BooleanArray -> putExtra(it.first, value)
            is CharSequence -> putExtra(it.first, value)
            is Parcelable -> putExtra(it.first, value)
            is Array<*> -> {
                // isArrayOf checks the array's element type, so an Array<String> goes to the
                // String-array overload, while an Array<Any> that holds strings falls through to
                // Serializable.
                if (value.isArrayOf<String>())
                    putExtra(it.first, value as Array<String?>)
                else if (value.isArrayOf<Parcelable>())
                    putExtra(it.first, value as Array<Parcelable?>)
                else if (value.isArrayOf<CharSequence>())
                    putExtra(it.first, value as Array<CharSequence?>)
                else putExtra(it.first, value as Serializable)
            }
        }
    }
}
