/*
 * Reads a scanner's serial port on one daemon thread and hands each completed line to every
 * registered listener. Opening closes any earlier port and starts readScans on the new one;
 * closing clears readThread and closes the port. The listener map is concurrent, so tags may be
 * registered or removed while the reader iterates it.
 */
package com.brirafen.devlib.gate

import com.brirafen.devlib.api.IScanListener
import com.brirafen.devlib.api.IScanner
import com.solbelix.devices.serialport.IOReadSeriaPort
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * A code scanner on a serial port: it sends each code followed by \r\n (a bare \r\n is a failed
 * scan, delivered as ""). Listeners stay registered across close and reopen.
 */
class ScanControl : IScanner {
    private val receivers = ConcurrentHashMap<String, IScanListener>()
    private var iOReadSeriaPort: IOReadSeriaPort? = null
    @Volatile
    private var readThread: Thread? = null

    override fun openScanDevice(port: String, baud: Int): Int {
        return try {
            closeAndReleaseScan()
            val serialPort = IOReadSeriaPort(File(port), baud, 0, 8, 1, 'N'.code)
            iOReadSeriaPort = serialPort
            readThread = Thread { readScans(serialPort) }.apply {
                isDaemon = true
            }
            readThread?.start()
            0
        } catch (e: Exception) {
            e.printStackTrace()
            1
        }
    }

    override fun closeAndReleaseScan() {
        // The loop compares readThread with itself, so once this field is cleared, or replaced by
        // a reopen, the old thread stops at its next pass.
        readThread = null
        iOReadSeriaPort?.closeDevice()
        iOReadSeriaPort = null
    }

    /**
     * @param x unused (callers pass 0)
     */
    override fun registerReceiver(tag: String, l: IScanListener, x: Long) {
        receivers[tag] = l
    }

    override fun unRegisterReceiver(tag: String) {
        receivers.remove(tag)
    }

    private fun readScans(serialPort: IOReadSeriaPort) {
        val buf = ByteArray(256)
        val line = ByteArrayOutputStream()
        while (readThread === Thread.currentThread()) {
            val size = serialPort.recvData(buf, 0)
            if (size < 0) break
            if (size == 0) {
                Thread.sleep(20)
                continue
            }
            for (i in 0 until size) {
                // \r is dropped and \n ends a line. Bytes are gathered raw and decoded as UTF-8
                // only at the line end, so a multi-byte character split across two reads stays
                // whole.
                when (buf[i]) {
                    '\r'.code.toByte() -> {}
                    '\n'.code.toByte() -> {
                        val code = line.toString(Charsets.UTF_8.name())
                        line.reset()
                        for (l in receivers.values) {
                            // A throwing listener is logged and skipped, and the others still get
                            // the code.
                            try {
                                l.onScanResultCallback(code)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    else -> line.write(buf[i].toInt())
                }
            }
        }
    }
}
