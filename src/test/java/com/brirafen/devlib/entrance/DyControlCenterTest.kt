/*
 * Checks that DyControlCenter lists simulator links as serial ports, and that resizing the scanner
 * list keeps the existing entries.
 */
package com.brirafen.devlib.entrance

import com.brirafen.devlib.DeviceSim
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files

class DyControlCenterTest {

    @Test
    fun portListShowsTheSimulatorLink() {
        val dir = Files.createTempDirectory("ports").toFile()
        val link = File(dir, "ttyGATE0").path
        DeviceSim.start("gate", link)
        // Points the port scan at the temporary directory; finally clears the property so that
        // later tests scan the default place.
        System.setProperty("devlib.serial.dir", dir.path)
        try {
            val ports = DyControlCenter.getInstance().getDeviceDriverComList().toList()
            assertTrue(ports.toString(), link in ports)
            // The simulator's log file next to the link must not be listed as a port.
            assertTrue(ports.toString(), "$link.log" !in ports)
        } finally {
            System.clearProperty("devlib.serial.dir")
            DeviceSim.stop(link)
            dir.deleteRecursively()
        }
    }

    @Test
    fun setControlsKeepsTheEntriesInRange() {
        val center = DyControlCenter.getInstance()
        val first = center.mScanners!![0]
        // Index 2 grows the list to three entries and keeps the same first object, which mScanner
        // still refers to.
        center.setScannerControls(2)
        assertEquals(3, center.mScanners!!.size)
        assertSame(first, center.mScanners!![0])
        assertSame(first, center.mScanner)
        center.setScannerControls(0)
        assertEquals(listOf(first), center.mScanners)
    }
}
