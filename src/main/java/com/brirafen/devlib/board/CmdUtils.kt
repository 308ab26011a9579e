package com.brirafen.devlib.board

/**
 * Builds the request frames of the desk boards. The frame layout, shared by every head:
 * HEAD | LEN | payload | CRC16, LEN + 6 bytes in all (LEN = payload size with a 3-byte head).
 * Payload: command, board (desk number - 1; 0xDE and above are broadcasts sent as they are),
 * box, and an optional extra byte. Numbers over a byte (0x100, "no box") are sent as 0xFF.
 * The check value is CRC-16/MODBUS over every byte before it, low byte first.
 */
object CmdUtils {

    fun crc16(data: ByteArray, len: Int = data.size): Int {
        var crc = 0xFFFF
        for (i in 0 until len) {
            crc = crc xor (data[i].toInt() and 0xFF)
            for (b in 0 until 8) {
                crc = if (crc and 1 != 0) (crc ushr 1) xor 0xA001 else crc ushr 1
            }
        }
        return crc
    }

    /** HEAD + LEN + payload + CRC, as hex; LEN is the frame size - 6, whatever the head size. */
    fun frame(head: String, payload: String): String {
        val len = (head.length + payload.length) / 2 + 3 - 6
        val body = head + DataConvertUtil.byte2Hex(len.toByte()) + payload
        val crc = crc16(DataConvertUtil.hexToByteArr(body))
        return body + DataConvertUtil.byte2Hex(crc.toByte()) + DataConvertUtil.byte2Hex((crc shr 8).toByte())
    }

    fun boardByte(board: Int): String =
        DataConvertUtil.byte2Hex((if (board >= 0xDE) minOf(board, 0xFF) else board - 1).toByte())

    fun boxByte(box: Int): String = DataConvertUtil.byte2Hex(minOf(box, 0xFF).toByte())

    fun formCmd(cmd: String, board: Int, box: Int): String = formCmd("408096", cmd, board, box)

    fun formCmd(cmd: String, board: Int, box: Int, extra: Int): String =
        frame("408096", cmd + boardByte(board) + boxByte(box) + boxByte(extra))

    fun formCmd(head: String, cmd: String, board: Int, box: Int): String =
        frame(head, cmd + boardByte(board) + boxByte(box))

    fun forUidCmdNew(cmd: String, board: Int): String = frame("408096", cmd + boardByte(board))

    /** Watchdog: command 08 to all boards (FF) with the alive time in seconds, 2 bytes. */
    fun formWatchDogCmd(aliveTime: Int): String =
        frame("408096", "08FF" + String.format("%04X", aliveTime and 0xFFFF))

    /** A reply that failed checkCRC is not used: every parser reads "" as a bad reply. */
    fun checkErrorCRC(hex: String): String = ""
}
