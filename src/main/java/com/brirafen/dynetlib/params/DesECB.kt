/*
 * Encrypts strings with DES in ECB mode with PKCS5 padding into Base64 text, and reverses it. The
 * string overloads call the byte overloads, which build the key from the key string's UTF-8 bytes
 * on each call. Failures are swallowed and yield an empty string or empty array instead of an
 * exception.
 */
package com.brirafen.dynetlib.params

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

// 加密
object DesECB {
    const val ALGORITHM_DES = "DES/ECB/PKCS5Padding"
    fun encode(key: String, data: String): String {
        try {
            return encode(key, data.toByteArray())
        } catch (e: Exception) {
        }
        return ""
    }

    @Throws(Exception::class)
    fun encode(key: String, data: ByteArray): String {
        try {
            // DESKeySpec needs at least 8 key bytes and uses only the first 8; a shorter key
            // throws, and encode returns an empty string.
            val dks = DESKeySpec(key.toByteArray())
            val keyFactory = SecretKeyFactory.getInstance("DES")
            val securekey: SecretKey = keyFactory.generateSecret(dks)
            val cipher: Cipher = Cipher.getInstance(ALGORITHM_DES)
            cipher.init(Cipher.ENCRYPT_MODE, securekey)
            // Base64.DEFAULT breaks lines every 76 characters; stripping them and trailing
            // whitespace gives one-line output.
            return Base64.encodeToString(cipher.doFinal(data), Base64.DEFAULT).replace("\n", "").trim { it <= ' ' }
        } catch (e: Exception) {
        }
        return ""
    }

    fun decode(key: String, data: String?): String {
        try {
            val decodeBase64 = if (System.getProperty("os.name") != null && (System.getProperty("os.name").equals("sunos", ignoreCase = true) || System.getProperty("os.name").equals("linux", ignoreCase = true))) decode(key, Base64.decode(data, Base64.DEFAULT)) else decode(key, Base64.decode(data, Base64.DEFAULT))
            // Decrypted bytes are read as UTF-8, matching toByteArray on the encode side; bad
            // Base64, a wrong key or bad padding all end as an empty string.
            return String(decodeBase64)
        } catch (e: Exception) {
        }
        return ""
    }


    @Throws(Exception::class)
    fun decode(key: String, data: ByteArray): ByteArray {
        return try {
            val dks = DESKeySpec(key.toByteArray())
            val keyFactory: SecretKeyFactory = SecretKeyFactory.getInstance("DES")
            val securekey: SecretKey = keyFactory.generateSecret(dks)
            val cipher: Cipher = Cipher.getInstance(ALGORITHM_DES)
            cipher.init(Cipher.DECRYPT_MODE, securekey)
            cipher.doFinal(data)
        } catch (e: Exception) {
            return ByteArray(0)
        }
    }
}
