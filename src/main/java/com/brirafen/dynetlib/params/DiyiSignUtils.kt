package com.brirafen.dynetlib.params

import java.security.MessageDigest
import java.util.Random

/** Request signing. */
object DiyiSignUtils {

    private const val LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    private const val DIGITS = "0123456789"
    private val random = Random()

    /** Lower-case hex MD5 of phone + pwd. */
    fun encodePassword(phone: String, pwd: String): String = md5(phone + pwd)

    /**
     * A copy of params without null values and with "Sign" = upper-case hex MD5 of the other
     * entries as "k=v" in ascending key order joined by "&", then "&key=" + key.
     */
    fun addSignMD5(params: Map<String, Any?>, key: String): Map<String, Any> {
        val signed = HashMap<String, Any>()
        for ((k, v) in params) {
            if (k != "Sign" && v != null) signed[k] = v
        }
        val text = signed.keys.sorted().joinToString("&") { "$it=${signed[it]}" } + "&key=" + key
        signed["Sign"] = md5(text).uppercase()
        return signed
    }

    /** Upper-case hex MD5 of dt + mid + sn + pwd (nulls as ""). */
    fun getSign(dt: String?, mid: String?, sn: String?, pwd: String?): String =
        md5((dt ?: "") + (mid ?: "") + (sn ?: "") + (pwd ?: "")).uppercase()

    /** Upper-case hex MD5 of dt + mid + sn (nulls as ""). */
    fun getSign(dt: String?, mid: String?, sn: String?): String = getSign(dt, mid, sn, "")

    /** A message id: the device name, the time in ms and 5 random digits. */
    fun getMid(deviceName: String): String =
        deviceName + System.currentTimeMillis() + getRandomNumStringByLength(5)

    fun getRandomStringByLength(length: Int): String = randomOf(LETTERS, length)

    fun getRandomNumStringByLength(length: Int): String = randomOf(DIGITS, length)

    private fun randomOf(chars: String, length: Int): String =
        String(CharArray(length) { chars[random.nextInt(chars.length)] })

    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { String.format("%02x", it) }
}
