package com.brirafen.devlib.board

/**
 * Reading the boards' reply frames.
 */
object BoardUtils {

    /**
     * Index of the first occurrence of [head] in [buf], or -1 when it is absent.
     */
    fun checkIndexOf(buf: ByteArray, head: ByteArray): Int {
        if (head.isEmpty()) return -1
        for (i in 0..buf.size - head.size) {
            if ((head.indices).all { buf[i + it] == head[it] }) return i
        }
        return -1
    }

    fun checkCRC(hex: String): String? = checkCRC(hex, "408096")

    /**
     * The frame starting with [head] trimmed to LEN + 6 bytes, as hex, when its CRC16 (see
     * CmdUtils) is right; null otherwise.
     */
    fun checkCRC(hex: String, head: String): String? {
        val buf = DataConvertUtil.hexToByteArr(hex)
        val headAry = DataConvertUtil.hexToByteArr(head)
        val start = checkIndexOf(buf, headAry)
        if (start < 0 || buf.size <= start + headAry.size) return null
        val total = (buf[start + headAry.size].toInt() and 0xFF) + 6
        if (buf.size < start + total) return null
        val frame = buf.copyOfRange(start, start + total)
        val crc = CmdUtils.crc16(frame, total - 2)
        if ((frame[total - 2].toInt() and 0xFF) != (crc and 0xFF) ||
            (frame[total - 1].toInt() and 0xFF) != (crc shr 8)) return null
        return DataConvertUtil.byteArrToHex(frame)
    }

    /** Payload byte [index] (0 = command) of a checked desk-board frame, or -1. */
    private fun byteAt(crc: String, index: Int): Int {
        val pos = 8 + index * 2
        if (crc.length < pos + 6) return -1
        return crc.substring(pos, pos + 2).toInt(16)
    }

    /** The reply's command and board match; its status byte at [index], or -1. */
    private fun status(cmd: Int, desk: Int, crc: String, index: Int): Int {
        if (byteAt(crc, 0) != cmd || byteAt(crc, 1) != desk - 1) return -1
        return byteAt(crc, index)
    }

    /** The 4 flag bytes after command and board, as 32 chars: box n at n-1, '1' = open. */
    private fun boxFlags(cmd: Int, desk: Int, crc: String): String {
        if (crc.length != 24 || byteAt(crc, 0) != cmd || byteAt(crc, 1) != desk - 1) return "-1"
        val bits = crc.substring(12, 20).toLong(16)
        return (0 until 32).joinToString("") { if (bits shr it and 1L == 1L) "1" else "0" }
    }

    /** 05: command, board, status (0 = coded). */
    fun parseDeskCompileResultOld(desk: Int, crc: String): Int = status(0x05, desk, crc, 2)

    /** 0B: coded with match, the boxes found. */
    fun parseDeskCompileResult(desk: Int, crc: String): String = boxFlags(0x0B, desk, crc)

    /** 02 after pulsing every lock: the boxes that opened. */
    fun parseDeskBoxMatchResult(desk: Int, crc: String): String = boxFlags(0x02, desk, crc)

    /** 04: command, FF, box, status (0 = coded). */
    fun parseBoxCompileResult(box: Int, crc: String): Int {
        if (byteAt(crc, 0) != 0x04 || byteAt(crc, 2) != box) return -1
        return byteAt(crc, 3)
    }

    /** 01: command, board, box, status (0 = opened, 1 = did not open). */
    fun parseBoxOpenResult(desk: Int, box: Int, crc: String): Int {
        if (byteAt(crc, 2) != box) return -1
        return status(0x01, desk, crc, 3)
    }

    /** 03: command, board, box, state (1 = open, 0 = shut). */
    fun parseBoxCheckResult(desk: Int, box: Int, crc: String): Int {
        if (byteAt(crc, 2) != box) return -1
        return status(0x03, desk, crc, 3)
    }

    fun parseBoxCheckResultForMeal(desk: Int, box: Int, crc: String): Int = parseBoxCheckResult(desk, box, crc)

    /** 02: every box's state. */
    fun parseDeskStatusCheckResult(desk: Int, crc: String): String = boxFlags(0x02, desk, crc)

    /** 88309D 2B: command, board, box, goods state (0 = empty, 1 = goods). */
    fun parseGoodsStatusCheckResult(desk: Int, crc: String): String {
        val res = status(0x2B, desk, crc, 3)
        return res.toString()
    }
}
