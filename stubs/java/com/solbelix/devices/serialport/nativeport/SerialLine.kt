// Stand-in for the native serial-port library (JNI, termios line setup: baud rate, data bits,
// stop bits, parity), which is not in the first commit. Here it only checks that the device file
// exists and can be read and written; the simulators' pseudo-terminals need no line setup.
package com.solbelix.devices.serialport.nativeport

import java.io.File

object SerialLine {
    /**
     * @return 0 when the line is ready, -1 when the device is missing or not accessible
     */
    @JvmStatic
    fun open(path: String, baud: Int, flags: Int, dataBits: Int, stopBits: Int, parity: Int): Int {
        val device = File(path)
        return if (device.exists() && device.canRead() && device.canWrite()) 0 else -1
    }
}
