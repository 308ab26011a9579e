package com.brirafen.devlib.gate

import com.brirafen.devlib.api.IGateAutoUploadMessageListener
import com.brirafen.devlib.board.DataConvertUtil

/**
 * The gate board's frames. Commands and replies have the same 13 bytes:
 *
 *     0-1   HEAD 7E 80
 *     2     command
 *     3     lock number (devDesk)
 *     4     lock: 00 inside, 01 outside (isOutside)
 *     5     argument; in a reply the result: 01 done, 00 already so / nothing
 *     6-10  data (by command, below), unused bytes 00
 *     11    check: XOR of bytes 2..10
 *     12    END 7E
 *
 * The board answers each command with one frame of the same command (lock and data its own).
 *     01 device info       reply data: inside open, outside open, always open (00/01 each)
 *     02 open door         argument 01 = stay open (always-open mode)
 *     03 close door        also ends always-open mode of that lock
 *     04 pass count        reply data: inside passes, outside passes (2 bytes each, big-endian)
 *     05 clear pass count
 *     06 cancel always-open mode (the locks held open shut)
 *     07 / 08              infrared light trigger on / off for that lock
 *     09 read message      the board keeps its own messages until asked; reply argument 01 and
 *                          data 0 = GateMessageEnum position + 1, lock = the message's lock;
 *                          argument 00 = no message
 */
object GateCmdUtils {
    const val FRAME_SIZE = 13
    const val CMD_DEVICE_INFO = 0x01
    const val CMD_OPEN_DOOR = 0x02
    const val CMD_CLOSE_DOOR = 0x03
    const val CMD_PASS_COUNT = 0x04
    const val CMD_CLEAR_PASS_COUNT = 0x05
    const val CMD_CANCEL_ALWAYS_OPEN = 0x06
    const val CMD_OPEN_INFRARED = 0x07
    const val CMD_CLOSE_INFRARED = 0x08
    const val CMD_READ_MESSAGE = 0x09

    fun formCmd(cmd: Int, devDesk: Int, isOutside: Boolean, arg: Int = 0, data: ByteArray = ByteArray(0)): ByteArray {
        val frame = ByteArray(FRAME_SIZE)
        GateIO.HEAD.copyInto(frame)
        frame[2] = cmd.toByte()
        frame[3] = devDesk.toByte()
        frame[4] = (if (isOutside) 1 else 0).toByte()
        frame[5] = arg.toByte()
        data.copyInto(frame, 6, 0, minOf(data.size, 5))
        frame[11] = check(frame)
        frame[12] = GateIO.END
        return frame
    }

    /**
     * The frame at offset in buf, or null when no whole valid frame starts there. GateIO.recv
     * can return its 30-byte buffer, so the frame is found by position and END, not by the size.
     */
    fun parse(buf: ByteArray?, offset: Int = 0): ByteArray? {
        if (buf == null || buf.size - offset < FRAME_SIZE) return null
        val frame = buf.copyOfRange(offset, offset + FRAME_SIZE)
        if (frame[0] != GateIO.HEAD[0] || frame[1] != GateIO.HEAD[1] || frame[12] != GateIO.END) return null
        return if (frame[11] == check(frame)) frame else null
    }

    private fun check(frame: ByteArray): Byte {
        var x = 0
        for (i in 2..10) x = x xor frame[i].toInt()
        return x.toByte()
    }

    /**
     * Hands a message read by receiveThreadResult (the reply frame's hex) to the listener as
     * (GateMessageEnum type, lock number).
     */
    fun autoUploadMessage(message: String, l: IGateAutoUploadMessageListener?) {
        val frame = parse(DataConvertUtil.hexToByteArr(message)) ?: return
        val type = GateMessageEnum.values().getOrNull(frame[6] - 1) ?: return
        l?.onGateAutoUploadMessage(type.type, "${frame[3].toInt() and 0xFF}")
    }
}
