/*
 * Checks BoardControl against a Java board simulator on a pty, and against a pty whose far end
 * never answers. It also checks BoardIOProtocol against an in-memory link that returns a corrupted
 * reply. Each test closes the board and stops its simulator in finally.
 */
package com.brirafen.devlib.board

import com.lanbezo.stubs.device.SimPty
import com.solbelix.devices.serialport.BaseIOInterface
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BoardControlTest {

    @Test
    fun openBoxReadsBackOpenThroughSimulator() {
        val sim = SimPty.startJava("/tmp/test-board0", "com.lanbezo.stubs.device.BoardSimulator")
        val board = BoardControl()
        try {
            assertEquals(0, board.openBoardDevice("/tmp/test-board0"))
            assertEquals(0, board.openBox(1, 3))
            // After box 3 on desk 1 is opened it reads 1, while box 4 still reads 0.
            assertEquals(1, board.checkBoxStatus(1, 3))
            assertEquals(0, board.checkBoxStatus(1, 4))
            // The desk status is 32 characters, one per box; the 1 sits at index 2, which is box
            // 3.
            assertEquals("0010" + "0".repeat(28), board.checkDeskAllBoxStatus(1))
            assertEquals(0, board.openDeskLight(2))
            assertEquals("1.0", board.getBoardBinVersion(1))
        } finally {
            board.closeAndReleaseBoard()
            SimPty.stop(sim)
        }
    }

    @Test
    fun silentBoardGivesMinus3() {
        // The far end only runs sleep, so the port opens with 0 but every command gets no answer.
        val sim = SimPty.start("/tmp/test-board-silent", "sleep 30")
        val board = BoardControl()
        try {
            assertEquals(0, board.openBoardDevice("/tmp/test-board-silent"))
            assertEquals(-3, board.openBox(1, 3))
            // With no answer, the desk status is the error code itself as a string.
            assertEquals("-3", board.checkDeskAllBoxStatus(1))
        } finally {
            board.closeAndReleaseBoard()
            SimPty.stop(sim)
        }
    }

    @Test
    fun corruptedReplyIsRejected() {
        val reply = DataConvertUtil.hexToByteArr(CmdUtils.frame("408096", "01000200"))
        // Alters byte 6 of a well-formed frame, so the reply no longer checks out.
        reply[6] = 0x01
        val io = object : BaseIOInterface {
            var sent = false
            override fun clearBuffer() {}
            override fun sendData(data: ByteArray, len: Int) { sent = true }
            // Gives the reply once after each send and nothing otherwise, as a board would.
            override fun recvData(buf: ByteArray, offset: Int): Int {
                if (!sent) return 0
                sent = false
                System.arraycopy(reply, 0, buf, offset, reply.size)
                return reply.size
            }
        }
        // A rejected reply comes back as error: followed by the hex of the bytes received.
        assertEquals("error:" + DataConvertUtil.byteArrToHex(reply), BoardIOProtocol(io).openBoxWithMonitor(1, 2))
    }
}
