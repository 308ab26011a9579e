/*
 * Drives the gate board over one serial port at 19200 baud through a single GateIO, which both the
 * door calls and the message poller use. openBoardDevice closes any earlier port first and then
 * hands the new one to GateIO; it returns 0, or 1 when opening throws. Door calls answer "-3"
 * without reaching GateIO only when no port is open and DyControlCenter is not in auto mode.
 */
package com.brirafen.devlib.gate

import com.brirafen.devlib.api.IGate
import com.brirafen.devlib.api.IGateAutoUploadMessageListener
import com.brirafen.devlib.entrance.DyControlCenter
import com.solbelix.devices.serialport.IOReadSeriaPort
import java.io.File

/**
 * The gate board over GateIO. "-3" when the port is not open (outside auto mode).
 */
class GateControl : IGate {
    private var iOReadSeriaPort: IOReadSeriaPort? = null
    // One GateIO for the life of this object, so at most one message poller runs for it.
    private val gateIO = GateIO(null)

    override val isDeviceOpened: Boolean
        get() = iOReadSeriaPort != null

    override fun openBoardDevice(comPath: String): Int {
        return try {
            closeAndReleaseBoard()
            iOReadSeriaPort = IOReadSeriaPort(File(comPath), 19200, 0, 8, 1, 'N'.code)
            gateIO.ioTool = iOReadSeriaPort
            0
        } catch (e: Exception) {
            e.printStackTrace()
            1
        }
    }

    override fun closeAndReleaseBoard() {
        gateIO.ioTool = null
        iOReadSeriaPort?.closeDevice()
        iOReadSeriaPort = null
    }

    override fun openDoor(devDesk: Int, isOutside: Boolean, isAlwaysOpen: Boolean): String {
        if (!isDeviceOpened && !DyControlCenter.getInstance().isAuto) return "-3"
        return gateIO.openDoor(devDesk, isOutside, isAlwaysOpen)
    }

    override fun closeDoor(devDesk: Int, isOutside: Boolean): String {
        if (!isDeviceOpened && !DyControlCenter.getInstance().isAuto) return "-3"
        return gateIO.closeDoor(devDesk, isOutside)
    }

    override fun setGateAutoUploadMessageListener(l: IGateAutoUploadMessageListener?) {
        gateIO.setGateAutoUploadMessageListener(l)
        // A non-null listener also starts GateIO's receiveThread; passing null only clears the
        // listener and starts nothing.
        if (l != null) gateIO.receiveThread()
    }
}
