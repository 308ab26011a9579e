package com.brirafen.dynetlib.tool

import android.util.Base64

/** Base64 of UTF-8 text, without line breaks. */
object Base64Util {
    fun encode(text: String): String = Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    fun decode(text: String): String = String(Base64.decode(text, Base64.NO_WRAP), Charsets.UTF_8)
}
