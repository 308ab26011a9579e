package com.brirafen.devlib.board

/**
 * Frames of the driverless-car cabinets: HEAD | serial | command | board | fields | CRC16 (as in
 * CmdUtils), no length byte. AFFAAA frames for the first kind, AFFA frames for the yiKa kind.
 */
object CarsCmdUtils {

    private fun b(v: Int): String = DataConvertUtil.byte2Hex(v.toByte())

    private fun w(v: Int): String = String.format("%04X", v and 0xFFFF)

    private fun frame(head: String, body: String): String {
        val crc = CmdUtils.crc16(DataConvertUtil.hexToByteArr(head + body))
        return head + body + b(crc) + b(crc shr 8)
    }

    fun formOpenCmdCars(serial: Int, cmd: String, board: Int, isBatch: Boolean): String =
        frame("AFFAAA", b(serial) + cmd + b(board) + b(if (isBatch) 1 else 0))

    fun formSetOrCheckCmdCars(serial: Int, cmd: String, board: Int, count: Int, length: Int, wide: Int,
                              height: Int, level01: Int, level02: Int): String =
        frame("AFFAAA", b(serial) + cmd + b(board) + b(count) + w(length) + w(wide) + w(height) + b(level01) + b(level02))

    fun ykFormOpenCmdCars(serial: Int, cmd: String, board: Int, isBatch: Boolean): String =
        frame("AFFA", b(serial) + cmd + b(board) + b(if (isBatch) 1 else 0))

    fun ykFormSetOrCheckCmdCars(serial: Int, cmd: String, board: Int, count: Int, length: Int, wide: Int,
                                height: Int, level01: Int, level02: Int, pillarNum: Int): String =
        frame("AFFA", b(serial) + cmd + b(board) + b(count) + w(length) + w(wide) + w(height) + b(level01) + b(level02) + b(pillarNum))
}
