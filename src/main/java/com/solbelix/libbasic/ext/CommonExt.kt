/*
 * Checks a String against an eleven-digit mobile number pattern; empty input gives false.
 */
package com.solbelix.libbasic.ext

import android.text.TextUtils

//判断手机号码
fun String.isMobile(): Boolean {
    if (TextUtils.isEmpty(this)) {
        return false
    }

    //使用kotlin来进行正则表达式的匹配
    //(1)第一位为1 (2)第二位为2-9任意一位 (3)第三位到第十一位为0-9任意一位
    return "^[1]([2-9])[0-9]{9}$".toRegex().matches(this)
}
