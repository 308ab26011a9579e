package com.lanbezo.stubs.device

import com.brirafen.devlib.board.BoardUtils
import com.brirafen.devlib.board.CmdUtils
import com.brirafen.devlib.board.DataConvertUtil
import com.brirafen.devlib.board2.NewCmdUtils
import java.io.ByteArrayOutputStream

/**
 * Stand-in for the locker (desk) boards on a serial line: reads request frames on stdin and
 * writes reply frames on stdout, in the frame format of CmdUtils / NewCmdUtils (checked with
 * BoardUtils.checkCRC). It keeps each board's boxes, lights, fans and switches, and takes a
 * firmware download (version, CRC, reboot). Frames with a bad CRC are dropped unanswered.
 * Run on a pseudo-terminal:
 *   CLASSPATH=<classes> socat pty,raw,echo=0,link=/tmp/board0 EXEC:"java com.lanbezo.stubs.device.BoardSimulator [major.minor]"
 */
class BoardSimulator(version: String = "1.0") {
    private val heads = listOf("408096", "88309D", NewCmdUtils.HEAD).map { it to DataConvertUtil.hexToByteArr(it) }
    private val pending = ByteArrayOutputStream()
    /** Open boxes of each board (board byte = desk - 1), bit n-1 = box n. */
    val open = HashMap<Int, Long>()
    /** Switch state by name (deskLight.<board>, colour.<board>.<box>, fan.<board>.<box>, uv, ...). */
    val switches = HashMap<String, Int>()
    private var major = version.substringBefore('.').toInt()
    private var minor = version.substringAfter('.', "0").toInt()
    private val image = java.util.TreeMap<Int, ByteArray>()

    /** Takes bytes from the line; returns the reply bytes to write back. */
    fun feed(data: ByteArray): ByteArray {
        pending.write(data)
        val out = ByteArrayOutputStream()
        while (true) {
            val buf = pending.toByteArray()
            val found = heads.map { (h, b) -> h to BoardUtils.checkIndexOf(buf, b) }.filter { it.second >= 0 }
                .minByOrNull { it.second } ?: break
            val (head, at) = found
            val lenAt = at + head.length / 2
            if (buf.size <= lenAt) break
            val total = (buf[lenAt].toInt() and 0xFF) + 6
            if (buf.size < at + total) break
            val frame = DataConvertUtil.byteArrToHex(buf.copyOfRange(at, at + total))
            val checked = BoardUtils.checkCRC(frame, head)
            pending.reset()
            if (checked == null) {
                System.err.println("board sim: bad CRC, dropped $frame")
                pending.write(buf, at + 1, buf.size - at - 1)
                continue
            }
            pending.write(buf, at + total, buf.size - at - total)
            val payload = checked.substring(head.length + 2, checked.length - 4)
            val reply = if (head == NewCmdUtils.HEAD) board2(payload) else board(head, payload)
            System.err.println("board sim: $checked -> ${reply ?: "-"}")
            if (reply != null) out.write(DataConvertUtil.hexToByteArr(reply))
        }
        return out.toByteArray()
    }

    private fun hex(vararg v: Int) = v.joinToString("") { DataConvertUtil.byte2Hex(it.toByte()) }

    private fun flags(b: Int): String = String.format("%08X", open[b] ?: 0L)

    private fun board(head: String, payload: String): String? {
        val p = DataConvertUtil.hexToByteArr(payload).map { it.toInt() and 0xFF }
        val cmd = p[0]
        val b = p.getOrElse(1) { 0 }
        val box = p.getOrElse(2) { 0 }
        val broadcast = b >= 0xDE
        fun reply(vararg v: Int) = CmdUtils.frame(head, hex(*v))
        if (head == "88309D") return when (cmd) {
            0x5B -> reply(cmd, b, 0)
            0x2B -> reply(cmd, b, box, switches["goods.$b.$box"] ?: 0)
            else -> null
        }
        return when (cmd) {
            0x01 -> if (box in 1..32) {
                open[b] = (open[b] ?: 0L) or (1L shl (box - 1)); reply(cmd, b, box, 0)
            } else reply(cmd, b, box, 1)
            0x02, 0x0B -> CmdUtils.frame(head, hex(cmd, b) + flags(b))
            0x03 -> reply(cmd, b, box, if (box in 1..32 && (open[b] ?: 0L) shr (box - 1) and 1L == 1L) 1 else 0)
            0x04 -> reply(cmd, b, box, 0)
            0x05 -> reply(cmd, b, 0)
            0x08 -> reply(cmd, 0xFF, p[2], p[3], 0)
            0x09, 0x0A -> {
                val on = if (cmd == 0x09) 1 else 0
                if (broadcast) { (0 until 0xDE).forEach { switches["deskLight.$it"] = on }; null }
                else { switches["deskLight.$b"] = on; reply(cmd, b, box) }
            }
            0x0C -> reply(cmd, b, 0x53, 0x49, 0x4D, b, 1, 2, 3, 4, 5, 6, 7, 8)
            0x10 -> { switches["colour.$b.$box"] = p[3]; if (b >= 0xFF) null else reply(cmd, b, box) }
            0x11 -> if (p.size == 4) {
                switches["fan.$b.$box"] = p[3]; if (b >= 0xFF) null else reply(cmd, b, box)
            } else { switches["fanFunction.$b"] = 1; null }
            else -> { switches["switch.%02X.$b.$box".format(cmd)] = 1; null }
        }
    }

    private fun board2(payload: String): String? {
        val p = DataConvertUtil.hexToByteArr(payload)
        val cmd = p[0].toInt() and 0xFF
        val b = p[1].toInt() and 0xFF
        fun reply(data: String) = NewCmdUtils.form(DataConvertUtil.byte2Hex(cmd.toByte()), b + 1, data)
        return when (cmd) {
            0x90 -> reply(hex(major, minor))
            0x91 -> { image[((p[2].toInt() and 0xFF) shl 8) or (p[3].toInt() and 0xFF)] = p.copyOfRange(4, p.size); null }
            0x92 -> reply(String.format("%04X", CmdUtils.crc16(bin())))
            // On 0x93 this stub does not check or keep the image: if any blocks were received, it
            // clears them and adds one to the minor version that 0x90 reports; with no blocks it
            // replies 01. Unlike a real board, it does not reboot into the downloaded firmware.
            0x93 -> if (image.isEmpty()) reply("01") else { minor++; image.clear(); reply("00") }
            0x94 -> { image.clear(); reply("00") }
            else -> null
        }
    }

    private fun bin(): ByteArray = image.values.fold(ByteArray(0)) { a, b -> a + b }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val sim = BoardSimulator(args.firstOrNull { it.isNotEmpty() } ?: "1.0")
            SimPty.serve("board sim", sim::feed)
        }
    }
}
