package com.solbelix.devices.inter

/**
 * Result of opening a device: 0 opened, anything else failed.
 */
fun interface DeviceOpenListener {
    fun onOpenFinish(result: Int)
}
