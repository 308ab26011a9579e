package com.brirafen.devlib.api

/**
 * A gate board on one serial port. openDoor/closeDoor: "1" done, "0" already so, "-1" no valid
 * reply, "-3" port not open.
 */
interface IGate {
    val isDeviceOpened: Boolean
    fun openBoardDevice(comPath: String): Int
    fun closeAndReleaseBoard()
    fun openDoor(devDesk: Int, isOutside: Boolean, isAlwaysOpen: Boolean): String
    fun closeDoor(devDesk: Int, isOutside: Boolean): String

    /**
     * The gate's own messages (passes, timeouts, wrong way, ...) go to [l]; a non-null listener
     * starts polling the board for them.
     */
    fun setGateAutoUploadMessageListener(l: IGateAutoUploadMessageListener?)
}
