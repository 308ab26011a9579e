package com.brirafen.devlib.api

/**
 * A code scanner on one serial port. Every scan goes to every registered listener.
 */
interface IScanner {
    /**
     * @return 0 opened, 1 failed
     */
    fun openScanDevice(port: String, baud: Int): Int
    fun closeAndReleaseScan()
    fun registerReceiver(tag: String, l: IScanListener, x: Long)
    fun unRegisterReceiver(tag: String)
}
