/*
 * Extension helpers that convert dp and sp to pixels with the system display metrics, match a
 * digit pattern and format values through DecimalFormat.
 */
package com.solbelix.libbasic.view.keyboardview.utils

import android.content.res.Resources
import android.util.TypedValue

import java.text.DecimalFormat
import java.util.regex.Pattern

fun Float.dp2Px() = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP, this,
    Resources.getSystem().displayMetrics
)

fun Float.sp2Px() = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_SP, this,
    Resources.getSystem().displayMetrics
)

/**
 * Whole string must match: 11 digits, first 1, second 3 to 9.
 */
fun String.isMobile(): Boolean = Pattern.matches("[1][3-9]\\d{9}", this)

/**
 * Formats the receiver with the given DecimalFormat pattern.
 */
fun Any.keepDigit(formatTemplate: String = "0.00"): String =
    DecimalFormat(formatTemplate).format(this) ?: ""
