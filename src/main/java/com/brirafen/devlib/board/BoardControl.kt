/*
 * Drives up to three serial-connected control boards: each board slot holds a serial port and a
 * BoardIOProtocol built on it, and every IBoard command is forwarded to one of those protocols. An
 * open call for a slot closes that slot's earlier port and opens the given device path. It then
 * builds a new protocol and returns 0, or returns 1 if anything throws. Desk-based commands choose
 * a board by desk number: up to num1 goes to the first board, num1+1 to num2 to the second, and
 * anything above num2 to the third. Many other commands only ever reach the first board, and the
 * goods-status commands only reach the second. A slot with no protocol makes its commands return
 * -3, or "-3" for String results.
 */
package com.brirafen.devlib.board

import com.brirafen.devlib.api.IBoard
import com.solbelix.devices.serialport.IOReadSeriaPort
import java.io.File

/**
 * 对外主要的控制执行类
 */
class BoardControl : IBoard {
    /**
     * Port of the first board; it is replaced on each openBoardDevice call and closed by
     * closeAndReleaseBoard.
     */
    private var iOReadSeriaPort: IOReadSeriaPort? = null
    /**
     * Protocol of the first board; a null value is what the commands check for when they return -3
     * or "-3".
     */
    private var ioProtocol: BoardIOProtocol? = null

    /**
     * Port of the second board, set by openBoardDevice2.
     */
    private var iOReadSeriaPort2: IOReadSeriaPort? = null
    /**
     * Second board's protocol: desks num1+1..num2 are routed here, and the goods-status queries
     * only ever use this slot.
     */
    private var ioProtocol2: BoardIOProtocol? = null

    /**
     * Port of the third board, set by openBoardDevice3.
     */
    private var iOReadSeriaPort3: IOReadSeriaPort? = null
    /**
     * Third board's protocol: any desk number above num2 is sent here, provided this slot is
     * opened.
     */
    private var ioProtocol3: BoardIOProtocol? = null

    //三控制板模式隔开标识;
    private var num1 = 20
    /**
     * Cumulative upper desk limit of the second board; setLimitNum(20, 15) gives num1=20 and
     * num2=35, so desk 20 goes to board one, 21..35 go to board two and 36 goes to board three.
     * With the defaults 20/20 the second board gets no desk range at all, and every desk above 20
     * goes to board three.
     */
    private var num2 = 20

    /**
     * Set only by openBoardDevice; isDeviceOpened also needs ioProtocol non-null, so it reports
     * false after closeAndReleaseBoard even though this flag stays true.
     */
    private var isDevOpened = false
    /**
     * Records whether the last openBoardDevice2 call succeeded.
     */
    private var isDevOpened2 = false
    /**
     * Records whether the last openBoardDevice3 call succeeded.
     */
    private var isDevOpened3 = false

    /*********************************************通用执行指令型*************************************************************/

    /**
     * 判断当前执行该串口指令类是否可以进行操作标识
     */
    override fun isDeviceOpened(): Boolean {
        // Both conditions are needed: the flag alone is not cleared when the ports are released,
        // but the protocol is.
        return this.isDevOpened && this.ioProtocol != null
    }

    /**
     * 初始化板子
     * return 0:成功
     * return 1:失败
     */
    override fun openBoardDevice(comPath: String): Int {
        // Any exception while creating the port or protocol is caught here, and the method reports
        // 1 with the flag cleared.
        try {
            // The previous port of this slot is closed first, so a repeated open call releases the
            // old device before a new one is opened.
            iOReadSeriaPort?.closeDevice()
            iOReadSeriaPort = null
            // Both references are cleared before the new port is built, so a failed open leaves
            // the slot empty; its commands then return -3 instead of using a closed port.
            ioProtocol = null
            iOReadSeriaPort =
                IOReadSeriaPort(File(comPath), 19200, 0, 8, 1, 'N'.toInt())
            ioProtocol = BoardIOProtocol(iOReadSeriaPort!!)
            this.isDevOpened = true
            return 0
        } catch (e: Exception) {
            e.printStackTrace()
            this.isDevOpened = false
            return 1
        }


    }

    /**
     * 设置二控制板模式隔开后标识
     */
    override fun setLimitNum(board1: Int, board2: Int) {
        // board1 is the number of desks on the first board; board2 is a count added on top of it,
        // not an absolute limit.
        num1 = board1
        // Example: setLimitNum(10, 8) gives num2=18, so desks 11..18 belong to the second board.
        // The limits are read on every routed call, so they apply immediately.
        num2 = num1 + board2
    }

    /**
     * 如果控制板是二个的时候，初始化另外一块控制板
     */
    override fun openBoardDevice2(comPath: String): Int {
        // Same close, clear, reopen sequence as openBoardDevice, applied to the second slot;
        // returns 0 or 1 the same way.
        try {
            iOReadSeriaPort2?.closeDevice()
            iOReadSeriaPort2 = null
            ioProtocol2 = null
            iOReadSeriaPort2 =
                IOReadSeriaPort(File(comPath), 19200, 0, 8, 1, 'N'.toInt())
            ioProtocol2 = BoardIOProtocol(iOReadSeriaPort2!!)
            this.isDevOpened2 = true
            return 0
        } catch (e: Exception) {
            e.printStackTrace()
            this.isDevOpened2 = false
            return 1
        }


    }


    /**
     * 初始化另外一块控制板
     */
    override fun openBoardDevice3(comPath: String): Int {
        // Same sequence for the third slot; its protocol receives every desk above num2.
        try {
            iOReadSeriaPort3?.closeDevice()
            iOReadSeriaPort3 = null
            ioProtocol3 = null
            iOReadSeriaPort3 =
                IOReadSeriaPort(File(comPath), 19200, 0, 8, 1, 'N'.toInt())
            ioProtocol3 = BoardIOProtocol(iOReadSeriaPort3!!)
            isDevOpened3 = true
            return 0
        } catch (e: Exception) {
            e.printStackTrace()
            isDevOpened3 = false
            return 1
        }


    }

    /**
     * 关闭所有板子串口
     */
    override fun closeAndReleaseBoard() {
        // Ports are closed and protocols dropped, but the port references are kept; a later open
        // call on a slot closes and replaces its port.
        iOReadSeriaPort?.closeDevice()
        ioProtocol = null

        iOReadSeriaPort2?.closeDevice()
        ioProtocol2 = null

        iOReadSeriaPort3?.closeDevice()
        ioProtocol3 = null
    }

    /***************************************************运行类自发型***********************************************************/

    /**
     * 初始化所有控制板的桌号编码
     */
    override fun initDeskCompile() {
        // Each opened board is initialized in turn; slots without a protocol are skipped silently.
        ioProtocol?.initDeskCompile()
        ioProtocol2?.initDeskCompile()
        ioProtocol3?.initDeskCompile()
    }

    /**
     * 桌号编码
     * return -3:串口未打开
     */
    override fun deskCompile(deskNo: Int): Int {
        // Only the first board is used here, whatever desk number is passed.
        if (ioProtocol == null) {
            return -3
        }
        return ioProtocol!!.deskCompile(deskNo)
    }

    /**
     * 桌号与格口匹配，按桌号分发到对应控制板
     */
    override fun deskBoxMatch(deskNo: Int): String {
        // Routing shared by the desk-based commands: desks up to num1, including zero and negative
        // numbers, go to the first board.
        if (deskNo <= num1) {
            return ioProtocol?.deskBoxMatch(deskNo) ?: "-3"
        }

        // Desks in the second board's range go there; if that board is not opened the result is
        // "-3" rather than a fall-through to board three.
        if (deskNo <= num2 && num1 + 1 <= deskNo) {
            return ioProtocol2?.deskBoxMatch(deskNo) ?: "-3"
        }

        // Everything above num2 is sent to the third board with its original desk number.
        if (ioProtocol3 != null) {
            return ioProtocol3!!.deskBoxMatch(deskNo) ?: "-3"
        }

        return "-3"
    }

    /**
     * 自定義桌號編碼和後續校驗動作的單次通訊超時時間
     */
    override fun setDeskCompileAndMatchTime(timeOut: Long) {
        // The timeout is only stored on boards that are already opened, so this must be called
        // after the openBoardDevice calls to affect every board.
        ioProtocol?.deskCompileWithMatchTimeOut = timeOut
        ioProtocol2?.deskCompileWithMatchTimeOut = timeOut
        ioProtocol3?.deskCompileWithMatchTimeOut = timeOut
    }

    /**
     * 桌号编码并匹配（仅第一块控制板）
     */
    override fun deskCompileAndMatch(deskNo: Int): String {
        // Unlike deskCompileWithMatch, this is not routed by desk number and always uses the first
        // board.
        if (ioProtocol != null) {
            return ioProtocol!!.deskCompileAndMatch(deskNo) ?: "-3"
        }
        return "-3"
    }

    /**
     * 桌号编码并校验，按桌号分发到对应控制板
     */
    override fun deskCompileWithMatch(deskNo: Int): String {
        // Routed by the same num1/num2 ranges as deskBoxMatch.
        if (deskNo <= num1) {
            return ioProtocol?.deskCompileWithMatch(deskNo) ?: "-3"
        }

        if (deskNo <= num2 && num1 + 1 <= deskNo) {
            return ioProtocol2?.deskCompileWithMatch(deskNo) ?: "-3"
        }

        if (ioProtocol3 != null) {
            return ioProtocol3!!.deskCompileWithMatch(deskNo) ?: "-3"
        }

        return "-3"
    }

    /**
     * 初始化格口编码
     */
    override fun initBoxCompile() {
        // Only the first board gets its box coding initialized.
        ioProtocol?.initBoxCompile()
    }

    /**
     * 格口编码
     * return -3:串口未打开
     */
    override fun boxCompile(deskBoxNo: Int): Int {
        if (ioProtocol == null) {
            return -3
        }
        return ioProtocol!!.boxCompile(deskBoxNo)
    }

    /**
     * 获取桌号对应控制板的BoardUid值
     * return -3:串口未打开
     */
    override fun getBoardUid(deskNo: Int): String {
        // The desk number is passed through, but only the first board is asked.
        if (ioProtocol == null) {
            return "-3"
        }
        return ioProtocol!!.getBoardUid(deskNo) ?: "-3"
    }

    /**
     * 开箱
     * deskNo 桌号
     * deskBoxNo 格口号
     */
    override fun openBox(deskNo: Int, deskBoxNo: Int): Int {
        if (deskNo <= num1) {
            return ioProtocol?.openBox(deskNo, deskBoxNo) ?: -3
        }

        if (deskNo <= num2 && num1 + 1 <= deskNo) {
            return ioProtocol2?.openBox(deskNo, deskBoxNo) ?: -3
        }

        if (ioProtocol3 != null) {
            // The Int result is returned directly; -3 is used only when this slot has no protocol.
            return ioProtocol3!!.openBox(deskNo, deskBoxNo)
        }
        return -3
    }

    /**
     * 查询[一个]格口的状态
     * return =-3:串口未打开
     */
    override fun checkBoxStatus(deskNo: Int, deskBoxNo: Int): Int {
        if (deskNo <= num1) {
            // Desks are routed by range, and each board receives the global desk number rather
            // than a board-relative one.
            return ioProtocol?.checkBoxStatus(deskNo, deskBoxNo) ?: -3
        }

        if (deskNo <= num2 && num1 + 1 <= deskNo) {
            return ioProtocol2?.checkBoxStatus(deskNo, deskBoxNo) ?: -3
        }

        if (ioProtocol3 != null) {
            return ioProtocol3!!.checkBoxStatus(deskNo, deskBoxNo)
        }

        return -3
    }

    /**
     * 查询一桌格口的状态
     * return =-3:串口未打开
     */
    override fun checkDeskAllBoxStatus(deskNo: Int): String {
        if (deskNo <= num1) {
            // Same three-way routing as checkBoxStatus, returning the board's String result.
            return ioProtocol?.checkDeskAllBoxStatus(deskNo) ?: "-3"
        }

        if (deskNo <= num2 && num1 + 1 <= deskNo) {
            return ioProtocol2?.checkDeskAllBoxStatus(deskNo) ?: "-3"
        }

        if (ioProtocol3 != null) {
            return ioProtocol3!!.checkDeskAllBoxStatus(deskNo) ?: "-3"
        }

        return "-3"
    }

    /**
     * 打开【一排或】桌台的灯
     * return  =-3:串口未打开
     */
    override fun openDeskLight(deskNo: Int): Int {
        if (deskNo <= num1) {
            // Routed by desk range like openBox; the Int result comes straight from the chosen
            // board.
            return ioProtocol?.openDeskLight(deskNo) ?: -3
        }

        if (deskNo <= num2 && num1 + 1 <= deskNo) {
            return ioProtocol2?.openDeskLight(deskNo) ?: -3
        }

        if (ioProtocol3 != null) {
            return ioProtocol3!!.openDeskLight(deskNo)
        }

        return -3
    }

    /**
     * 关闭【一排或】桌台的灯
     * return  =-3:串口未打开
     */
    override fun closeDeskLight(deskNo: Int): Int {
        if (deskNo <= num1) {
            // Same routing as openDeskLight.
            return ioProtocol?.closeDeskLight(deskNo) ?: -3
        }

        if (deskNo <= num2 && num1 + 1 <= deskNo) {
            return ioProtocol2?.closeDeskLight(deskNo) ?: -3
        }

        if (ioProtocol3 != null) {
            return ioProtocol3!!.closeDeskLight(deskNo)
        }

        return -3
    }

    /**
     * 操作【所有】桌台的照明灯，返回第一块控制板的结果
     */
    override fun openOrCloseAllDeskLight(isOpen: Boolean): Int {
        // The second and third boards are switched first, and their results are discarded.
        if (ioProtocol2 != null) {
            ioProtocol2!!.openOrCloseAllDeskLight(isOpen)
        }

        if (ioProtocol3 != null) {
            ioProtocol3!!.openOrCloseAllDeskLight(isOpen)
        }

        // Only the first board's result is returned, so if it is not opened the caller gets -3
        // even when the other boards were switched.
        if (ioProtocol != null) {
            return ioProtocol!!.openOrCloseAllDeskLight(isOpen)
        }

        return -3
    }

    /**
     * 控制板心跳狗控制时间设置指令
     * return = -3:串口未打开
     */
    override fun watchDogAliveHear(aliveTime: Int): Int {
        // The watchdog time is sent only to the first board.
        return if (ioProtocol != null) {
            ioProtocol!!.watchDogAliveHear(aliveTime)
        } else {
            -3
        }
    }

    /**************************************************带电机编码状态监测的指令*******************************************************/

    /**
     * 开箱命令
     * deskNo: 桌号
     * deskBoxNo: 格口号
     */
    override fun openBoxWithMonitor(deskNo: Int, deskBoxNo: Int): String {
        // Monitored commands use the same range routing, and each board receives the global desk
        // number.
        if (deskNo <= num1) {
            return ioProtocol?.openBoxWithMonitor(deskNo, deskBoxNo) ?: "-3"
        }

        if (deskNo <= num2 && num1 + 1 <= deskNo) {
            return ioProtocol2?.openBoxWithMonitor(deskNo, deskBoxNo)
                ?: "-3"
        }

        if (ioProtocol3 != null) {
            return ioProtocol3!!.openBoxWithMonitor(deskNo, deskBoxNo) ?: "-3"
        }

        return "-3"
    }

    /**
     * 查询[一个]格口的状态
     * return =-3:串口未打开
     */
    override fun checkBoxStatusWithMonitor(deskNo: Int, deskBoxNo: Int): String {
        // Same range routing as openBoxWithMonitor.
        if (deskNo <= num1) {
            return ioProtocol?.checkBoxStatusWithMonitor(deskNo, deskBoxNo)
                ?: "-3"
        }

        if (deskNo <= num2 && num1 + 1 <= deskNo) {
            return ioProtocol2?.checkBoxStatusWithMonitor(deskNo, deskBoxNo)
                ?: "-3"
        }

        if (ioProtocol3 != null) {
            return ioProtocol3!!.checkBoxStatusWithMonitor(deskNo, deskBoxNo)
                ?: "-3"
        }

        return "-3"
    }

    /**
     * 查询一桌格口的状态
     * return =-3:串口未打开
     */
    override fun checkDeskAllBoxStatusWithMonitor(deskNo: Int): String {
        // Same range routing as openBoxWithMonitor.
        if (deskNo <= num1) {
            return ioProtocol?.checkDeskAllBoxStatusWithMonitor(deskNo)
                ?: "-3"
        }

        if (deskNo <= num2 && num1 + 1 <= deskNo) {
            return ioProtocol2?.checkDeskAllBoxStatusWithMonitor(deskNo)
                ?: "-3"
        }

        if (ioProtocol3 != null) {
            return ioProtocol3!!.checkDeskAllBoxStatusWithMonitor(deskNo)
                ?: "-3"
        }

        return "-3"
    }

    /**
     * 桌号编码并校验
     * return =-3:串口未打开
     */
    override fun deskCompileWithMatchWithMonitor(deskNo: Int): String {
        // Same range routing as openBoxWithMonitor.
        if (deskNo <= num1) {
            return ioProtocol?.deskCompileWithMatchWithMonitor(deskNo)
                ?: "-3"
        }

        if (deskNo <= num2 && num1 + 1 <= deskNo) {
            return ioProtocol2?.deskCompileWithMatchWithMonitor(deskNo)
                ?: "-3"
        }

        if (ioProtocol3 != null) {
            return ioProtocol3!!.deskCompileWithMatchWithMonitor(deskNo)
                ?: "-3"
        }

        return "-3"
    }

    /**
     * 桌号编码并匹配
     * return =-3:串口未打开
     */
    override fun deskCompileAndMatchWithMonitor(deskNo: Int): String {
        // Routed by desk range here, unlike deskCompileAndMatch, which always uses the first
        // board.
        if (deskNo <= num1) {
            return ioProtocol?.deskCompileAndMatchWithMonitor(deskNo)
                ?: "-3"
        }

        if (deskNo <= num2 && num1 + 1 <= deskNo) {
            return ioProtocol2?.deskCompileAndMatchWithMonitor(deskNo)
                ?: "-3"
        }

        if (ioProtocol3 != null) {
            return ioProtocol3!!.deskCompileAndMatchWithMonitor(deskNo)
                ?: "-3"
        }

        return "-3"
    }

    /**************************************************更多扩展指令*******************************************************/

    /**
     * 进行打开关闭加热操作
     * return = -3:串口未打开
     */
    override fun openOrCloseHeating(isOpen: Boolean, deskNo: Int): String {
        // The extended heating, fan, ultraviolet, light and fault commands all go only to the
        // first board, whatever desk number is given.
        return ioProtocol?.openOrCloseHeating(isOpen, deskNo) ?: "-3"
    }

    /**
     * 打开关闭风机总开关
     * return = -3:串口未打开
     */
    override fun openOrCloseFanFunction(isOpen: Boolean, deskNo: Int): String {
        return ioProtocol?.openOrCloseFanFunction(isOpen, deskNo) ?: "-3"
    }

    /**
     * 打开关闭紫外灯操作
     * return = -3:串口未打开
     */
    override fun openOrCloseUltraviolet(isOpen: Boolean, deskNo: Int): String {
        return ioProtocol?.openOrCloseUltraviolet(isOpen, deskNo) ?: "-3"
    }

    /**
     * 打开灯
     */
    override fun openOrCloseFullLight(isOpen: Boolean): String {
        return ioProtocol?.openOrCloseFullLight(isOpen) ?: "-3"
    }

    /**
     * 打开顶灯
     */
    override fun openOrCloseTopLight(isOpen: Boolean): String {
        return ioProtocol?.openOrCloseTopLight(isOpen) ?: "-3"
    }

    /**
     * 打开隔层灯
     */
    override fun openOrCloseAdvLight(isOpen: Boolean): String {
        return ioProtocol?.openOrCloseAdvLight(isOpen) ?: "-3"
    }

    /**
     * 标记或者取消故障
     * functionCode: 故障功能码
     */
    override fun markOrCancelFailed(isMark: Boolean, functionCode: Int): String {
        return ioProtocol?.markOrCancelFailed(isMark, functionCode) ?: "-3"
    }

    /**************************************************取餐格口指令*******************************************************/

    /**
     * 开箱,对应格口开启
     * deskNo: 桌号（第二、三块控制板按该板内的相对桌号下发）
     * deskBoxNo: 格口号
     */
    override fun openBoxForMeal(deskNo: Int, deskBoxNo: Int): String {
        // Meal-box commands convert to a desk number relative to the chosen board. With num1=20
        // and num2=35, desk 27 is sent to board two as desk 7, and desk 40 is sent to board three
        // as desk 5.
        if (deskNo <= num1) {
            return ioProtocol?.openBoxForMeal(deskNo, deskBoxNo) ?: "-3"
        }

        if (deskNo <= num2 && num1 + 1 <= deskNo) {
            return ioProtocol2?.openBoxForMeal(deskNo - num1, deskBoxNo)
                ?: "-3"
        }

        if (ioProtocol3 != null) {
            // num2 is subtracted here, so the third board's desks count from 1 upward past the
            // second board's range.
            return ioProtocol3!!.openBoxForMeal(deskNo - num2, deskBoxNo)
                ?: "-3"
        }

        return "-3"
    }

    /**
     * 查询[一个]格口的状态
     * return = -3:串口未打开
     */
    override fun checkBoxStatusForMeal(deskNo: Int, deskBoxNo: Int): String {
        // Uses the same relative desk numbering as openBoxForMeal, so the two calls address the
        // same box.
        if (deskNo <= num1) {
            return ioProtocol?.checkBoxStatusForMeal(deskNo, deskBoxNo)
                ?: "-3"
        }

        if (deskNo <= num2 && num1 + 1 <= deskNo) {
            return ioProtocol2?.checkBoxStatusForMeal(deskNo - num1, deskBoxNo)
                ?: "-3"
        }

        if (ioProtocol3 != null) {
            return ioProtocol3!!.checkBoxStatusForMeal(deskNo - num2, deskBoxNo)
                ?: "-3"
        }

        return "-3"
    }

    /**
     * 格子灯的颜色切换
     * deskNo: 桌号
     * deskBoxNo: 格口号
     * colorCmd: 灯的切换颜色
     * return -3: 串口未打开
     */
    override fun boxControllerLightColor(deskNo: Int, deskBoxNo: Int, colorCmd: Int): Int {
        // Box light colour goes only to the first board, with the desk number unchanged.
        if (ioProtocol == null) {
            return -3
        }
        return ioProtocol!!.boxControllerLightColor(deskNo, deskBoxNo, colorCmd)
    }

    /**
     * 格子风机风扇的控制操作
     * deskNo: 桌号
     * deskBoxNo: 格口号
     * fanCmd: 风机风扇指令
     * return -3: 串口未打开
     */
    override fun boxControllerFan(deskNo: Int, deskBoxNo: Int, fanCmd: Int): Int {
        // Box fan control goes only to the first board, with the desk number unchanged.
        if (ioProtocol == null) {
            return -3
        }
        return ioProtocol!!.boxControllerFan(deskNo, deskBoxNo, fanCmd)
    }

    /******************************************带格口取货控制板的状态查询*****************************************/
    override fun checkBoxGoodsStatusInit() {
        // Goods-status checks use only the second board; the first and third are never asked.
        ioProtocol2?.checkBoxGoodsStatusInit()
    }

    override fun checkBoxGoodsStatusCoding(deskNo: Int): String {
        // Same second-board-only rule as checkBoxGoodsStatusInit, with "-3" when that slot is not
        // opened.
        return ioProtocol2?.checkBoxGoodsStatusCoding(deskNo) ?: "-3"
    }

    override fun checkBoxGoodsStatus(deskNo: Int, deskBoxNo: Int): String {
        return ioProtocol2?.checkBoxGoodsStatus(deskNo, deskBoxNo) ?: "-3"
    }

    /**
     * 下载文件前的读取终端bin文件版本号
     */
    override fun getBoardBinVersion(deskNo: Int): String {
        // The firmware commands (version, download, CRC, reboot, OTA clean) all target the first
        // board. Per their comments, the version is read before downloading and the reboot frame
        // is sent after flashing.
        return ioProtocol?.getBoardBinVersionCmd(deskNo) ?: "-3"
    }

    /**
     * 下载文件到终端
     * return -3：串口未打开
     */
    @Throws(InterruptedException::class)
    override fun getDownloadBin(deskNo: Int, bin: ByteArray): String {
        // An InterruptedException thrown while downloading is declared and passed on to the
        // caller.
        return ioProtocol?.getDownloadBinCmd(deskNo, bin) ?: "-3"
    }

    /**
     * 校验CRC码计算和回应
     */
    override fun getBinCrc(deskNo: Int): String {
        // CRC check on the first board, returning "-3" when it is not opened.
        return ioProtocol?.getBinCrcCmd(deskNo) ?: "-3"
    }

    /**
     * 下发刷写完成帧到终端，等待应答重启帧
     */
    override fun getUpdateReboot(deskNo: Int): String {
        // The reboot frame goes to the first board only.
        return ioProtocol?.getUpdateRebootCmd(deskNo) ?: "-3"
    }

    /**
     * 清除终端OTA数据
     */
    override fun getCleanOtaData(deskNo: Int): String {
        // OTA data is cleared on the first board only.
        return ioProtocol?.getCleanOtaDataCmd(deskNo) ?: "-3"
    }

    /**************************************************检查板子相关信息*******************************************************/

    /**
     * 检测对应板子的提示信息，当前固定返回-3
     */
    override fun checkDeskBoardInfos(deskNo: Int): String {
        // No board is queried here: every desk number gets "-3".
        return "-3"
    }
}
