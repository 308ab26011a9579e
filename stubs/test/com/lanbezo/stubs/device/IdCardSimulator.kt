package com.lanbezo.stubs.device

import com.brirafen.devlib.bean.IDCard
import com.brirafen.devlib.board.BoardUtils
import com.brirafen.devlib.idcard.IdCardIOProtocol
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Properties

/**
 * Stand-in for the ID-card reader on a serial line: answers each read request (IdCardIOProtocol
 * frames on stdin) with the card placed on it, read afresh from [cardFile] (a UTF-8 properties
 * file: name, number, photo = file of the photo bytes, relative to the card file), and with
 * "no card" when that file is absent or empty. Run on a pseudo-terminal:
 *   CLASSPATH=<classes> socat pty,raw,echo=0,link=/tmp/idcard0 EXEC:"java com.lanbezo.stubs.device.IdCardSimulator stubs/device/idcard.properties"
 */
class IdCardSimulator(private val cardFile: File) {
    private val pending = ByteArrayOutputStream()

    fun card(): IDCard? {
        if (!cardFile.isFile || cardFile.length() == 0L) return null
        val p = Properties()
        cardFile.reader(Charsets.UTF_8).use { p.load(it) }
        val photo = p.getProperty("photo")?.let { File(cardFile.absoluteFile.parentFile, it) }
        return IDCard(p.getProperty("name", ""), p.getProperty("number", ""),
            if (photo != null && photo.isFile) photo.readBytes() else null)
    }

    fun feed(data: ByteArray): ByteArray {
        pending.write(data)
        val out = ByteArrayOutputStream()
        while (true) {
            val buf = pending.toByteArray()
            val at = BoardUtils.checkIndexOf(buf, IdCardIOProtocol.HEAD)
            val h = IdCardIOProtocol.HEAD.size
            if (at < 0 || buf.size < at + h + 2) break
            val total = h + 2 + (((buf[at + h].toInt() and 0xFF) shl 8) or (buf[at + h + 1].toInt() and 0xFF)) + 2
            if (buf.size < at + total) break
            pending.reset()
            pending.write(buf, at + total, buf.size - at - total)
            val req = IdCardIOProtocol.parse(buf.copyOfRange(at, at + total))
            if (req == null || req.first != IdCardIOProtocol.CMD_READ) {
                System.err.println("idcard sim: bad request dropped")
                continue
            }
            val card = card()
            System.err.println("idcard sim: read -> ${card?.let { it.name + " " + it.idCardNo } ?: "no card"}")
            out.write(if (card == null) IdCardIOProtocol.frame(req.first, IdCardIOProtocol.STATUS_NO_CARD, ByteArray(0))
            else IdCardIOProtocol.frame(req.first, IdCardIOProtocol.STATUS_OK, IdCardIOProtocol.cardData(card)))
        }
        return out.toByteArray()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val sim = IdCardSimulator(File(args.firstOrNull { it.isNotEmpty() } ?: "stubs/device/idcard.properties"))
            SimPty.serve("idcard sim", sim::feed)
        }
    }
}
