/*
 * Checks that one scanner read from the simulator reaches every listener registered under its own
 * tag, and that an unregistered tag stops receiving. The simulator turns each line appended to the
 * codes file into a scan.
 */
package com.brirafen.devlib.gate

import com.brirafen.devlib.DeviceSim
import com.brirafen.devlib.api.IScanListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.File
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class ScanControlTest {
    private val dir = Files.createTempDirectory("scan").toFile()
    private val link = File(dir, "ttySCAN0").path
    /**
     * File the simulator reads scan lines from; appending to it triggers a scan.
     */
    private val codes = File(dir, "codes")

    @After
    fun stop() {
        DeviceSim.stop(link)
        dir.deleteRecursively()
    }

    private fun listener(queue: LinkedBlockingQueue<String>) = object : IScanListener {
        override fun onScanResultCallback(data: String) {
            queue.add(data)
        }
    }

    @Test
    fun eachScanGoesToEveryRegisteredTag() {
        DeviceSim.start("scanner", link, codes.path)
        val scanner = ScanControl()
        val a = LinkedBlockingQueue<String>()
        val b = LinkedBlockingQueue<String>()
        scanner.registerReceiver("a", listener(a), 0L)
        scanner.registerReceiver("b", listener(b), 0L)
        assertEquals(0, scanner.openScanDevice(link, 115200))
        codes.appendText("NI8W9O\n")
        assertEquals("NI8W9O", a.poll(5, TimeUnit.SECONDS))
        assertEquals("NI8W9O", b.poll(5, TimeUnit.SECONDS))
        // After b is unregistered, the empty line reaches a as an empty string, and b gets nothing
        // within 300 ms.
        scanner.unRegisterReceiver("b")
        codes.appendText("\n")
        assertEquals("", a.poll(5, TimeUnit.SECONDS))
        assertNull(b.poll(300, TimeUnit.MILLISECONDS))
        scanner.closeAndReleaseScan()
    }
}
