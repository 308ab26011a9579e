package com.solbelix.devices.serialport

/**
 * One byte link to a device.
 */
interface BaseIOInterface {
    /**
     * Drops the bytes received and not read yet.
     */
    fun clearBuffer()

    fun sendData(data: ByteArray, len: Int)

    /**
     * Reads what has arrived into buf from offset on, without waiting.
     * @return the count read, 0 when nothing has arrived, -1 when the link is closed
     */
    fun recvData(buf: ByteArray, offset: Int): Int
}
