/*
 * One worker thread, started by onStartCommand, opens each configured port. Only when at least one
 * port opened does it set the desk limits and lights and self-check each opened port's desks. It
 * then beats the watchdog until onDestroy clears running and interrupts it. Subclasses supply the
 * settings and receive alarms, desk results and watchdog replies, and through monitor they also
 * receive timed events.
 */
package com.brirafen.devlib.board.serivce

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.brirafen.devlib.api.IBoard
import com.brirafen.devlib.board.BoardControl
import kotlin.concurrent.thread

/**
 * Service that drives the main (locker) boards: on start it opens the boards named by
 * getMainBoard/2/3 (empty = none), splits the desks with getBoardNum/getBoardNum2, applies the
 * light setting, runs the desks' self-check and keeps the boards' watchdog alive.
 */
abstract class BaseBoardService : Service() {

    val board: IBoard = BoardControl()
    @Volatile
    private var running = false
    private var worker: Thread? = null

    abstract fun alarmLog(operateCode: String, modelName: String, description: String)
    abstract fun deskSelfCheckResult(deskNo: Int, boxAdressNos: MutableList<Int>)
    abstract fun getBoardMonitorFlag(): Boolean
    abstract fun getBoardNum(): Int
    abstract fun getBoardNum2(): Int
    abstract fun getDeviceSn(): String
    abstract fun onAliveResListener(msg: String)
    /** "all" switches every desk light on, anything else off. */
    abstract fun getLightControl(): String
    abstract fun uploadAppMonitorEvent(name: String, startTime: Long, endTime: Long, isError: Int, errorMsg: String)
    abstract fun getMainBoard(): String
    abstract fun getMainBoard2(): String
    abstract fun getMainBoard3(): String
    abstract fun getMainBoardBaudRate(): Int

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start while the worker is alive is ignored; once the worker has ended, the next start
        // runs the whole open, check and watchdog sequence again.
        if (worker?.isAlive != true) {
            running = true
            worker = thread { startBoards() }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        running = false
        worker?.interrupt()
        board.closeAndReleaseBoard()
        super.onDestroy()
    }

    private fun startBoards() {
        val ports = listOf(getMainBoard(), getMainBoard2(), getMainBoard3())
        // opened[i] is true only for a non-empty port whose open call returned 0; an empty name
        // skips both the call and its monitor event.
        val opened = ports.mapIndexed { i, port ->
            port.isNotEmpty() && monitor("openBoard${i + 1}") {
                val res = when (i) {
                    0 -> board.openBoardDevice(port)
                    1 -> board.openBoardDevice2(port)
                    else -> board.openBoardDevice3(port)
                }
                if (res != 0) alarmLog(ALARM_OPEN, "board${i + 1}", "${getDeviceSn()}: board $port failed to open")
                res
            } == 0
        }
        if (!opened.contains(true)) return
        board.setLimitNum(getBoardNum(), getBoardNum2())
        board.openOrCloseAllDeskLight(getLightControl() == "all")
        // Desk numbers continue across ports. With getBoardNum 4 and getBoardNum2 3, port 1 checks
        // desks 1..4, port 2 checks desks 5..7 and port 3 checks desks 8..228, and any range stops
        // early at the first "-3".
        val first = getBoardNum()
        val second = first + getBoardNum2()
        if (opened[0]) selfCheck(1..first)
        if (opened[1]) selfCheck(first + 1..second)
        if (opened[2]) selfCheck(second + 1..second + 0xDD)
        while (running) {
            val res = board.watchDogAliveHear(ALIVE_TIME)
            onAliveResListener(res.toString())
            if (res != 0) alarmLog(ALARM_WATCHDOG, "board1", "${getDeviceSn()}: watchdog reply $res")
            try {
                // Sleeping a third of the 60-second alive time gives 20 seconds between beats; an
                // interrupt from onDestroy ends the thread here.
                Thread.sleep(ALIVE_TIME * 1000L / 3)
            } catch (e: InterruptedException) {
                return
            }
        }
    }

    /** Each desk's open boxes, up to the first desk that does not answer. */
    private fun selfCheck(desks: IntRange) {
        for (desk in desks) {
            var status = ""
            monitor("deskSelfCheck$desk") {
                status = if (getBoardMonitorFlag()) board.checkDeskAllBoxStatusWithMonitor(desk)
                else board.checkDeskAllBoxStatus(desk)
                // Maps the reply to a monitor code: 32 chars becomes 0, a numeric reply keeps its
                // value, and anything else becomes -1.
                if (status.length == 32) 0 else status.toIntOrNull() ?: -1
            }
            // "-3" ends this range's check, and so does a stop; any other reply that is not 32
            // chars only raises an alarm before the next desk.
            if (status == "-3" || !running) return
            if (status.length != 32) {
                alarmLog(ALARM_SELF_CHECK, "desk$desk", "${getDeviceSn()}: self-check reply $status")
                continue
            }
            // A reply starting "101" and followed by 29 zeros gives boxes [1, 3], since index n
            // holds box n + 1.
            deskSelfCheckResult(desk, status.indices.filter { status[it] == '1' }.map { it + 1 }.toMutableList())
        }
    }

    /** Runs [job] (a result code, 0 = ok) and reports it with uploadAppMonitorEvent when getBoardMonitorFlag. */
    private fun monitor(name: String, job: () -> Int): Int {
        val start = System.currentTimeMillis()
        val res = job()
        if (getBoardMonitorFlag()) {
            uploadAppMonitorEvent(name, start, System.currentTimeMillis(), if (res == 0) 0 else 1, if (res == 0) "" else res.toString())
        }
        return res
    }

    companion object {
        const val ALIVE_TIME = 60
        const val ALARM_OPEN = "1001"
        const val ALARM_WATCHDOG = "1002"
        const val ALARM_SELF_CHECK = "1003"
    }
}
