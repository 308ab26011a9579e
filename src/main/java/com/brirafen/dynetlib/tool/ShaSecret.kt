/*
 * Computes an HMAC-SHA256 over UTF-8 text.
 */
package com.brirafen.dynetlib.tool

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object ShaSecret {
    /** Lower-case hex HMAC-SHA256 of data with key. */
    fun hmacSha256(key: String, data: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        // %02x turns each signed byte into two lower-case hex digits (for example, -1 gives ff),
        // so the result is 64 characters long.
        return mac.doFinal(data.toByteArray(Charsets.UTF_8)).joinToString("") { String.format("%02x", it) }
    }
}
