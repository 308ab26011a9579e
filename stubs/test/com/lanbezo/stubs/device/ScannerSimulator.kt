// Stand-in for a code scanner on a serial port. Run under socat on a pseudo-terminal
// (stubs/devices-sim.sh) with one argument, a codes file: every line appended to that file after
// the start is sent on stdout as a scan (the code followed by \r\n; an empty line is a failed
// scan). Each code sent is logged on stderr. Ends when stdin closes.
package com.lanbezo.stubs.device

import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.RandomAccessFile
import kotlin.concurrent.thread
import kotlin.system.exitProcess

object ScannerSimulator {
    @JvmStatic
    fun main(args: Array<String>) {
        val codes = File(args[0])
        codes.createNewFile()
        val out = FileOutputStream(FileDescriptor.out)
        thread(isDaemon = true) {
            while (System.`in`.read() >= 0) {
            }
            exitProcess(0)
        }
        var pos = codes.length()
        System.err.println("[scanner-sim] ready, codes from ${codes.path}")
        System.err.flush()
        while (true) {
            Thread.sleep(100)
            val len = codes.length()
            if (len < pos) pos = 0
            if (len == pos) continue
            val bytes = ByteArray((len - pos).toInt())
            RandomAccessFile(codes, "r").use {
                it.seek(pos)
                it.readFully(bytes)
            }
            val end = bytes.lastIndexOf('\n'.code.toByte())
            if (end < 0) continue
            pos += end + 1
            for (line in String(bytes, 0, end, Charsets.UTF_8).split('\n')) {
                val code = line.trimEnd('\r')
                out.write("$code\r\n".toByteArray(Charsets.UTF_8))
                out.flush()
                System.err.println("[scanner-sim] sent '${code}'")
                System.err.flush()
            }
        }
    }
}
