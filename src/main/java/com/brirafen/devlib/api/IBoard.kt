/*
 * Declares the desk-board controller, grouped as: up to three separately opened serial ports, desk
 * and box coding, opening boxes and checking their status, lights and climate switches, goods
 * sensing, a watchdog heartbeat and firmware update calls. BaseBoardService calls them in this
 * order: it opens the ports, then calls setLimitNum and the all-desk light switch, then checks
 * each desk's boxes, then calls the watchdog repeatedly.
 */
package com.brirafen.devlib.api

/**
 * Locker (desk) boards on up to three serial ports. Results: open 0 ok / 1 failed; "-3"/-3 port not
 * open or no reply; "-1"/-1 bad reply; "error:<hex>" bad reply with its raw frame.
 */
interface IBoard {
    fun isDeviceOpened(): Boolean
    /**
     * BaseBoardService treats 0 as opened and any other result as a failure.
     */
    fun openBoardDevice(comPath: String): Int
    /**
     * BaseBoardService passes the desk counts of the first and second ports; desks past their sum
     * are checked on the third port.
     */
    fun setLimitNum(board1: Int, board2: Int)
    fun openBoardDevice2(comPath: String): Int
    fun openBoardDevice3(comPath: String): Int
    fun closeAndReleaseBoard()
    fun initDeskCompile()
    fun deskCompile(deskNo: Int): Int
    fun deskBoxMatch(deskNo: Int): String
    fun setDeskCompileAndMatchTime(timeOut: Long)
    fun deskCompileAndMatch(deskNo: Int): String
    fun deskCompileWithMatch(deskNo: Int): String
    fun initBoxCompile()
    fun boxCompile(deskBoxNo: Int): Int
    fun getBoardUid(deskNo: Int): String
    fun openBox(deskNo: Int, deskBoxNo: Int): Int
    fun checkBoxStatus(deskNo: Int, deskBoxNo: Int): Int
    /**
     * BaseBoardService expects 32 chars, where '1' at index n-1 means box n is open, or else a
     * short code such as "-3".
     */
    fun checkDeskAllBoxStatus(deskNo: Int): String
    fun openDeskLight(deskNo: Int): Int
    fun closeDeskLight(deskNo: Int): Int
    fun openOrCloseAllDeskLight(isOpen: Boolean): Int
    /**
     * aliveTime is in seconds; BaseBoardService sends 60 every 20 seconds and raises an alarm on
     * any nonzero reply.
     */
    fun watchDogAliveHear(aliveTime: Int): Int
    fun openBoxWithMonitor(deskNo: Int, deskBoxNo: Int): String
    fun checkBoxStatusWithMonitor(deskNo: Int, deskBoxNo: Int): String
    fun checkDeskAllBoxStatusWithMonitor(deskNo: Int): String
    fun deskCompileWithMatchWithMonitor(deskNo: Int): String
    fun deskCompileAndMatchWithMonitor(deskNo: Int): String
    fun openOrCloseHeating(isOpen: Boolean, deskNo: Int): String
    fun openOrCloseFanFunction(isOpen: Boolean, deskNo: Int): String
    fun openOrCloseUltraviolet(isOpen: Boolean, deskNo: Int): String
    fun openOrCloseFullLight(isOpen: Boolean): String
    fun openOrCloseTopLight(isOpen: Boolean): String
    fun openOrCloseAdvLight(isOpen: Boolean): String
    fun markOrCancelFailed(isMark: Boolean, functionCode: Int): String
    fun openBoxForMeal(deskNo: Int, deskBoxNo: Int): String
    fun checkBoxStatusForMeal(deskNo: Int, deskBoxNo: Int): String
    fun boxControllerLightColor(deskNo: Int, deskBoxNo: Int, colorCmd: Int): Int
    fun boxControllerFan(deskNo: Int, deskBoxNo: Int, fanCmd: Int): Int
    fun checkBoxGoodsStatusInit()
    fun checkBoxGoodsStatusCoding(deskNo: Int): String
    fun checkBoxGoodsStatus(deskNo: Int, deskBoxNo: Int): String
    fun getBoardBinVersion(deskNo: Int): String
    fun getDownloadBin(deskNo: Int, bin: ByteArray): String
    fun getBinCrc(deskNo: Int): String
    fun getUpdateReboot(deskNo: Int): String
    fun getCleanOtaData(deskNo: Int): String
    fun checkDeskBoardInfos(deskNo: Int): String
}
