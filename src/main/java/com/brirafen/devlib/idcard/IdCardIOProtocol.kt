/*
 * Reads an ID card over a serial port with one request frame and one reply frame. getIDCard clears
 * the input, sends the read command, waits up to TIME_OUT ms for a whole frame, checks it with
 * parse and decodes it with readCard. The companion's frame and cardData build the same format
 * that parse and readCard read. Each step gives null on failure, so a timeout, a bad CRC, "no
 * card" and short data all look the same to the caller.
 */
package com.brirafen.devlib.idcard

import com.brirafen.devlib.bean.IDCard
import com.brirafen.devlib.board.BoardUtils
import com.brirafen.devlib.board.CmdUtils
import com.brirafen.devlib.board.DataConvertUtil
import com.solbelix.devices.serialport.IOReadSeriaPort

/**
 * Frames of the ID-card reader: HEAD AAAAAA9669 | LEN (2 bytes, big-endian) | command | status |
 * data | CRC16 (as in CmdUtils, over every byte before it). Request: command 30 (read card),
 * status 00, no data. Reply: 30, status 00 with data, or status 80 (no card) with none.
 * Data: name length (1) + name (UTF-8), number length (1) + number, photo length (2) + photo.
 */
class IdCardIOProtocol(private val ioTool: IOReadSeriaPort) {

    fun getIDCard(): IDCard? {
        // Clearing first drops bytes left from an earlier exchange, which recv would otherwise
        // search for the header.
        ioTool.clearBuffer()
        val cmd = frame(CMD_READ, STATUS_OK, ByteArray(0))
        ioTool.sendData(cmd, cmd.size)
        val reply = recv(TIME_OUT) ?: return null
        val data = parse(reply) ?: return null
        return readCard(data)
    }

    private fun recv(timeOut: Long): ByteArray? {
        val buf = ByteArray(MAX_FRAME)
        var len = 0
        val start = System.currentTimeMillis()
        while (System.currentTimeMillis() - start < timeOut) {
            // Bytes are appended at offset len. When n <= 0 nothing has arrived yet, and an
            // interrupt during the 10 ms wait gives up at once.
            val n = ioTool.recvData(buf, len)
            if (n <= 0) {
                try {
                    Thread.sleep(10)
                } catch (e: InterruptedException) {
                    return null
                }
                continue
            }
            len += n
            // The header is searched again after every read, so junk before it is skipped.
            // Example: a header at 0 with length bytes 00 04 needs 5 + 2 + 4 + 2 = 13 bytes before
            // the frame is cut out.
            val at = BoardUtils.checkIndexOf(buf.copyOf(len), HEAD)
            if (at >= 0 && len >= at + HEAD.size + 2) {
                val total = HEAD.size + 2 + lenAt(buf, at + HEAD.size) + 2
                if (len >= at + total) return buf.copyOfRange(at, at + total)
            }
        }
        return null
    }

    companion object {
        val HEAD: ByteArray = DataConvertUtil.hexToByteArr("AAAAAA9669")
        const val CMD_READ = 0x30
        const val STATUS_OK = 0x00
        const val STATUS_NO_CARD = 0x80
        const val TIME_OUT = 500L
        const val MAX_FRAME = 4096

        private fun lenAt(buf: ByteArray, i: Int): Int =
            ((buf[i].toInt() and 0xFF) shl 8) or (buf[i + 1].toInt() and 0xFF)

        fun frame(cmd: Int, status: Int, data: ByteArray): ByteArray {
            // LEN covers command, status and data, hence data.size + 2; the CRC is written low
            // byte first, as parse expects.
            val len = data.size + 2
            val body = HEAD + byteArrayOf((len shr 8).toByte(), len.toByte(), cmd.toByte(), status.toByte()) + data
            val crc = CmdUtils.crc16(body)
            return body + byteArrayOf(crc.toByte(), (crc shr 8).toByte())
        }

        /** Command, status and data of a whole frame whose CRC is right, else null. */
        fun parse(frame: ByteArray): Triple<Int, Int, ByteArray>? {
            // HEAD.size + 6 is the smallest frame: header, LEN, command, status and CRC, with no
            // data.
            if (frame.size < HEAD.size + 6 || BoardUtils.checkIndexOf(frame, HEAD) != 0) return null
            val len = lenAt(frame, HEAD.size)
            if (frame.size != HEAD.size + 2 + len + 2) return null
            val crc = CmdUtils.crc16(frame, frame.size - 2)
            if ((frame[frame.size - 2].toInt() and 0xFF) != (crc and 0xFF) ||
                (frame[frame.size - 1].toInt() and 0xFF) != (crc shr 8)) return null
            val p = HEAD.size + 2
            return Triple(frame[p].toInt() and 0xFF, frame[p + 1].toInt() and 0xFF, frame.copyOfRange(p + 2, frame.size - 2))
        }

        fun cardData(card: IDCard): ByteArray {
            val name = card.name.toByteArray(Charsets.UTF_8)
            val no = card.idCardNo.toByteArray(Charsets.UTF_8)
            val wlt = card.wlt ?: ByteArray(0)
            return byteArrayOf(name.size.toByte()) + name + byteArrayOf(no.size.toByte()) + no +
                    byteArrayOf((wlt.size shr 8).toByte(), wlt.size.toByte()) + wlt
        }

        /** The card of a read reply, null for "no card" or any other reply. */
        fun readCard(reply: Triple<Int, Int, ByteArray>): IDCard? {
            val (cmd, status, d) = reply
            if (cmd != CMD_READ || status != STATUS_OK) return null
            return try {
                // A length reaching past the end of the data makes String, lenAt or copyOfRange
                // throw, which gives null. Example: d = 02 41 42 01 31 00 00 reads name "AB",
                // number "1" and an empty photo.
                var i = 0
                val nameLen = d[i++].toInt() and 0xFF
                val name = String(d, i, nameLen, Charsets.UTF_8); i += nameLen
                val noLen = d[i++].toInt() and 0xFF
                val no = String(d, i, noLen, Charsets.UTF_8); i += noLen
                val wltLen = lenAt(d, i); i += 2
                IDCard(name, no, d.copyOfRange(i, i + wltLen))
            } catch (e: RuntimeException) {
                null
            }
        }
    }
}
