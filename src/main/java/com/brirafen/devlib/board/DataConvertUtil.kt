package com.brirafen.devlib.board

/**
 * Hex text and bytes, as the board and gate frames are written and logged.
 */
object DataConvertUtil {

    fun byte2Hex(b: Byte): String = String.format("%02X", b.toInt() and 0xFF)

    fun hex2Byte(hex: String): Byte = hex.toInt(16).toByte()

    fun byteArrToHex(bytes: ByteArray): String = bytes.joinToString("") { byte2Hex(it) }

    fun hexToByteArr(hex: String): ByteArray {
        // An odd length gets a leading 0, so "A" reads as 0A.
        val text = if (hex.length % 2 == 1) "0$hex" else hex
        return ByteArray(text.length / 2) { hex2Byte(text.substring(it * 2, it * 2 + 2)) }
    }
}
