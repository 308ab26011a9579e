package com.brirafen.devlib.board2

import com.brirafen.devlib.board.BoardUtils

/**
 * Reading the firmware (OTA) replies laid out in NewCmdUtils: command, board, data.
 */
object Board2ResultUtils {

    fun checkCRC(hex: String): String? = BoardUtils.checkCRC(hex, NewCmdUtils.HEAD)

    /** The data hex after command and board when the reply's command is [cmd], else null. */
    private fun data(cmd: String, crc: String): String? {
        if (crc.length < 14 || !crc.substring(6, 8).equals(cmd, true)) return null
        return crc.substring(10, crc.length - 4)
    }

    /** 90: major, minor -> "major.minor". */
    fun parseBoardVerResult(crc: String): String {
        val d = data("90", crc)
        if (d == null || d.length != 4) return "-1"
        return "${d.substring(0, 2).toInt(16)}.${d.substring(2, 4).toInt(16)}"
    }

    /** 92: the CRC16 of the received bin, 4 hex chars. */
    fun parseBinCrcResult(crc: String): String {
        val d = data("92", crc)
        if (d == null || d.length != 4) return "-1"
        return d
    }

    /** 93 / 94: status, "0" = done. */
    fun parseCompileResult(code: String, crc: String): String {
        val d = data(code, crc)
        if (d == null || d.length != 2) return "-1"
        return d.toInt(16).toString()
    }
}
