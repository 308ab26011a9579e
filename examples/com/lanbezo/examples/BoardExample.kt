/*
 * Drives a locker board through a pseudo-terminal whose other end runs the BoardSimulator class. A
 * BoardControl opens the device, opens box 3 on board 1, reads two box states, switches a desk
 * light on and off, reads the board's version and prints each result. The same calls then go to a
 * pseudo-terminal that never answers and to a path with no device, so the output shows what
 * BoardControl returns in those cases. Last, SimBoardService is started as a service and the test
 * waits for its watchdog callback. The finally block stops the simulator whatever happens before
 * it.
 */
package com.lanbezo.examples

import com.brirafen.devlib.board.BoardControl
import com.brirafen.devlib.board.serivce.BaseBoardService
import com.lanbezo.stubs.device.SimPty
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Locker board (issue 10): BoardControl and BaseBoardService on the board simulator
 * (stubs/test/com/lanbezo/stubs/device/BoardSimulator.kt) behind a pseudo-terminal.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BoardExample {

    /** The service as an app subclasses it: its main board is the simulator. */
    class SimBoardService : BaseBoardService() {
        /**
         * Counted down by onAliveResListener, so the test can block until the watchdog has
         * answered; a count of 1 means the first answer is enough.
         */
        val alive = CountDownLatch(1)
        override fun getMainBoard() = "/tmp/example-board0"
        /**
         * The second and third main boards are empty strings, leaving the simulator path as the
         * only board configured.
         */
        override fun getMainBoard2() = ""
        override fun getMainBoard3() = ""
        override fun getMainBoardBaudRate() = 19200
        override fun getBoardNum() = 2
        override fun getBoardNum2() = 0
        override fun getLightControl() = "all"
        override fun getBoardMonitorFlag() = false
        override fun getDeviceSn() = "example"
        override fun deskSelfCheckResult(deskNo: Int, boxAdressNos: MutableList<Int>) =
            println("service: desk $deskNo open boxes $boxAdressNos")
        override fun onAliveResListener(msg: String) {
            println("service: watchdog -> $msg")
            alive.countDown()
        }
        override fun alarmLog(operateCode: String, modelName: String, description: String) =
            println("service: alarm $operateCode $modelName $description")
        override fun uploadAppMonitorEvent(name: String, startTime: Long, endTime: Long, isError: Int, errorMsg: String) {}
    }

    @Test
    fun board() {
        // The handle is kept so the finally block can stop the simulator; the same path is opened
        // below by BoardControl and by the service.
        val sim = SimPty.startJava("/tmp/example-board0", "com.lanbezo.stubs.device.BoardSimulator")
        try {
            val board = BoardControl()
            println("openBoardDevice -> " + board.openBoardDevice("/tmp/example-board0"))
            println("openBox(1, 3) -> " + board.openBox(1, 3))
            println("checkBoxStatus(1, 3) -> " + board.checkBoxStatus(1, 3) + " (1 = open)")
            println("checkBoxStatus(1, 4) -> " + board.checkBoxStatus(1, 4) + " (0 = shut)")
            println("openDeskLight(1) -> " + board.openDeskLight(1))
            println("closeDeskLight(1) -> " + board.closeDeskLight(1))
            println("getBoardBinVersion(1) -> " + board.getBoardBinVersion(1))
            // Releases this BoardControl's device before the service later opens the same
            // simulator path through getMainBoard.
            board.closeAndReleaseBoard()

            // The process behind this terminal only sleeps, so nothing written to it gets a reply;
            // the printed results show what openBoardDevice and openBox return when the board
            // stays silent.
            val silent = SimPty.start("/tmp/example-board-silent", "sleep 60")
            val none = BoardControl()
            println("silent pty: openBoardDevice -> " + none.openBoardDevice("/tmp/example-board-silent") +
                ", openBox(1, 3) -> " + none.openBox(1, 3))
            none.closeAndReleaseBoard()
            // The silent terminal is stopped before the same BoardControl is tried on a path that
            // does not exist.
            SimPty.stop(silent)
            println("missing device: openBoardDevice -> " + none.openBoardDevice("/tmp/no-such-board") +
                ", openBox(1, 3) -> " + none.openBox(1, 3))

            // create() then startCommand(0, 1) runs the service through the lifecycle an app start
            // would, with no flags and start id 1.
            val service = Robolectric.buildService(SimBoardService::class.java).create().startCommand(0, 1)
            // await returns false if no watchdog answer comes within 10 seconds; that boolean is
            // only printed, so a missing answer does not fail the test.
            println("service watchdog answered: " + service.get().alive.await(10, TimeUnit.SECONDS))
            service.destroy()
        } finally {
            SimPty.stop(sim)
        }
    }
}
