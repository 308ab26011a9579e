/*
 * Serial port exposed as a BaseIOInterface: the native SerialLine sets up the line, and then plain
 * file streams read and write the device. recvData and clearBuffer read only what available()
 * reports, so neither one blocks. After closeDevice both streams are null, so recvData returns -1
 * and sendData and clearBuffer do nothing.
 */
package com.solbelix.devices.serialport

import com.solbelix.devices.serialport.nativeport.SerialLine
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * A serial device file. The line (baud, data bits, stop bits, parity) is set up by the native
 * part first; the constructor throws when the device cannot be opened.
 */
class IOReadSeriaPort(device: File, baud: Int, flags: Int, dataBits: Int, stopBits: Int, parity: Int) : BaseIOInterface {
    private var mFileInputStream: FileInputStream? = null
    private var mFileOutputStream: FileOutputStream? = null

    init {
        // Any non-zero result aborts construction before either stream is opened.
        if (SerialLine.open(device.path, baud, flags, dataBits, stopBits, parity) != 0) {
            throw IOException("cannot open serial port ${device.path}")
        }
        mFileInputStream = FileInputStream(device)
        mFileOutputStream = FileOutputStream(device)
    }

    override fun clearBuffer() {
        try {
            val input = mFileInputStream ?: return
            val buf = ByteArray(64)
            // Drops data in 64-byte chunks until available() reports 0; bytes that arrive during
            // the loop are dropped too.
            while (input.available() > 0) {
                input.read(buf)
            }
        } catch (e: IOException) {
        }
    }

    override fun sendData(data: ByteArray, len: Int) {
        try {
            mFileOutputStream?.write(data, 0, len)
            mFileOutputStream?.flush()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun recvData(buf: ByteArray, offset: Int): Int {
        return try {
            val input = mFileInputStream ?: return -1
            // The size is capped to the room left after offset: with 100 bytes available, a
            // 64-byte buffer and offset 60, only 4 are read. A full buffer returns 0, the same as
            // when no data has arrived.
            val size = minOf(input.available(), buf.size - offset)
            if (size <= 0) 0 else input.read(buf, offset, size)
        } catch (e: IOException) {
            -1
        }
    }

    fun closeDevice() {
        try {
            mFileInputStream?.close()
            mFileOutputStream?.close()
        } catch (e: IOException) {
        }
        mFileInputStream = null
        mFileOutputStream = null
    }
}
