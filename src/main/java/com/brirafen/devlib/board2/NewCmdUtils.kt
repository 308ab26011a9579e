package com.brirafen.devlib.board2

import com.brirafen.devlib.board.CmdUtils
import com.brirafen.devlib.board.DataConvertUtil

/**
 * Firmware (OTA) frames: 5AA5 | LEN | command | board | LEN - 1 data bytes | CRC16, LEN + 6 bytes,
 * CRC as in CmdUtils. Commands: 90 version, 91 bin packet (2-byte packet number, up to
 * PACK_SIZE bytes), 92 bin CRC, 93 reboot into the new bin, 94 clean the OTA data.
 */
object NewCmdUtils {
    const val HEAD = "5AA5"
    const val PACK_SIZE = 128

    fun form(cmd: String, desk: Int, data: String = ""): String =
        CmdUtils.frame(HEAD, cmd + CmdUtils.boardByte(desk) + data)

    fun getBoardVersionCmd(desk: Int): String = form("90", desk)

    fun getBinPackCmd(desk: Int, bin: ByteArray): Iterable<String> =
        bin.toList().chunked(PACK_SIZE).mapIndexed { i, pack ->
            form("91", desk, String.format("%04X", i) + DataConvertUtil.byteArrToHex(pack.toByteArray()))
        }

    fun getBinCrcCmd(desk: Int): String = form("92", desk)

    fun getUpdateRebootCmd(desk: Int): String = form("93", desk)

    fun getCleanOtaDataCmd(desk: Int): String = form("94", desk)

    fun checkErrorCRC(hex: String): String = ""
}
