/*
 * Tests GateControl and GateIO against the gate simulator, a missing path, /dev/null and the
 * in-memory SilentPort. It covers reply codes that follow the board state, pass reports sent to
 * the listener, and frame size. It also checks that a command that throws leaves the next one
 * working, and that polling stops once asked. The After method stops the simulator and deletes the
 * per-test directory.
 */
package com.brirafen.devlib.gate

import com.brirafen.devlib.DeviceSim
import com.brirafen.devlib.api.IGateAutoUploadMessageListener
import com.solbelix.devices.serialport.BaseIOInterface
import com.solbelix.devices.serialport.IOReadSeriaPort
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

class GateControlTest {
    private val dir = Files.createTempDirectory("gate").toFile()
    private val link = File(dir, "ttyGATE0").path

    @After
    fun stop() {
        DeviceSim.stop(link)
        dir.deleteRecursively()
    }

    @Test
    fun doorCommandsFollowTheBoardState() {
        DeviceSim.start("gate", link, "--pass-after", "0")
        val gate = GateControl()
        assertEquals(0, gate.openBoardDevice(link))
        // The simulated board answers the repeated open with 0, where the first open answered 1.
        assertEquals("1", gate.openDoor(1, true, false))
        assertEquals("0", gate.openDoor(1, true, false))
        assertEquals("0", gate.closeDoor(1, false))
        assertEquals("1", gate.closeDoor(1, true))
        // The simulator's log shows that it decoded lock 1 with the outside direction.
        assertTrue(File("$link.log").readText().contains("received OPEN_DOOR lock=1 outside -> 1"))
        gate.closeAndReleaseBoard()
        // Once released, a command answers -3 because the port is not open.
        assertEquals("-3", gate.openDoor(1, true, false))
    }

    @Test
    fun missingDeviceIsNotOpenAndSilentDeviceIsNoResponse() {
        val gate = GateControl()
        // A path that does not exist fails to open with 1, and commands then answer -3. /dev/null
        // opens with 0 but never replies, so commands answer -1.
        assertEquals(1, gate.openBoardDevice(File(dir, "missing").path))
        assertEquals("-3", gate.openDoor(1, false, false))
        assertEquals(0, gate.openBoardDevice("/dev/null"))
        assertEquals("-1", gate.openDoor(1, false, false))
        gate.closeAndReleaseBoard()
    }

    @Test
    fun passAfterOpenReachesTheListener() {
        DeviceSim.start("gate", link, "--pass-after", "100")
        val gate = GateControl()
        gate.openBoardDevice(link)
        val messages = LinkedBlockingQueue<String>()
        gate.setGateAutoUploadMessageListener(object : IGateAutoUploadMessageListener {
            override fun onGateAutoUploadMessage(type: String, message: String) {
                messages.add("$type $message")
            }
        })
        assertEquals("1", gate.openDoor(1, true, false))
        // poll gives null after 5 seconds without a message, which fails the assertion.
        assertEquals("right_pass 1", messages.poll(5, TimeUnit.SECONDS))
        // Clears the listener before the board is closed.
        gate.setGateAutoUploadMessageListener(null)
        gate.closeAndReleaseBoard()
    }

    @Test
    fun aReplyIsTheBoardsFrameAlone() {
        DeviceSim.start("gate", link, "--pass-after", "0")
        // Opens the simulator link directly at 19200 baud, no parity, 8 data bits and 1 stop bit.
        val port = IOReadSeriaPort(File(link), 19200, 0, 8, 1, 'N'.code)
        val io = GateIO(port)
        io.send(GateCmdUtils.formCmd(GateCmdUtils.CMD_OPEN_DOOR, 1, true))
        // recv returns exactly one frame of FRAME_SIZE bytes.
        assertEquals(GateCmdUtils.FRAME_SIZE, io.recv(io.defaultTimeOut)?.size)
        port.closeDevice()
    }

    /** A link that answers nothing and counts the commands sent; the first one throws if asked. */
    private class SilentPort(val failFirst: Boolean) : BaseIOInterface {
        val sent = AtomicInteger()
        override fun clearBuffer() {}
        override fun sendData(data: ByteArray, len: Int) {
            // Only the very first send throws, and only when failFirst is set.
            if (sent.incrementAndGet() == 1 && failFirst) throw IllegalStateException("link lost")
        }
        override fun recvData(buf: ByteArray, offset: Int) = 0
    }

    @Test
    fun aCommandThatThrowsLeavesLaterCommandsWorking() {
        val io = GateIO(SilentPort(failFirst = true))
        // The first command throws on another thread and runCatching swallows the error; the next
        // command must still reach the silent link and answer -1.
        thread { runCatching { io.openDoor(1, true, false) } }.join()
        assertEquals("-1", io.openDoor(1, true, false))
    }

    @Test
    fun stoppedMessagePollingSendsNoMore() {
        val port = SilentPort(failFirst = false)
        val io = GateIO(port)
        io.receiveThread()
        // Lets polling send some commands, then waits out any round still in flight after the stop
        // before taking the count. The count must not change over the next 2.5 seconds.
        Thread.sleep(1200)
        io.stopReceiveMessage()
        Thread.sleep(1200)
        val sent = port.sent.get()
        Thread.sleep(2500)
        assertEquals(sent, port.sent.get())
    }
}
