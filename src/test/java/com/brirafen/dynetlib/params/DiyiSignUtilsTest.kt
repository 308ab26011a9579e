/*
 * Checks DiyiSignUtils signing and password encoding against fixed MD5 digests.
 */
package com.brirafen.dynetlib.params

import org.junit.Assert.assertEquals
import org.junit.Test

class DiyiSignUtilsTest {

    @Test
    fun signsSortedNonNullParamsWithKeyAndReplacesOldSign() {
        // Includes an old Sign and a null-valued entry, so the test shows that both are left out
        // of the signed string.
        val params = hashMapOf<String, Any?>(
            "Phone" to "13800000000", "Password" to "x", "Timestamp" to 1700000000L,
            "Nonce" to "abc", "Sign" to "old", "Empty" to null
        )
        // The expected digest is uppercase hex, while encodePassword below gives lowercase.
        val signed = DiyiSignUtils.addSignMD5(params, "tok")
        // md5("Nonce=abc&Password=x&Phone=13800000000&Timestamp=1700000000&key=tok")
        assertEquals("56ACE1D7CB570FF1B1C6A9E06458D5CB", signed["Sign"])
        // Empty is dropped from the result because its value is null. Sign stays, holding the new
        // digest.
        assertEquals(setOf("Phone", "Password", "Timestamp", "Nonce", "Sign"), signed.keys)
    }

    @Test
    fun encodesPasswordAsLowerHexMd5OfPhoneAndPassword() {
        // Digest of the phone and password together, in lowercase hex.
        assertEquals("c7555fe29a92d16083911e10f5f7d6b7", DiyiSignUtils.encodePassword("13800000000", "secret"))
    }
}
