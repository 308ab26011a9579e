/*
 * Runs HomeActivity against two saved gate rows, each wired to a gate-board simulator and a
 * scanner simulator that DeviceSim starts on paths in a temporary directory. The StubServer acts
 * as the app server. A scan is made by appending a line to a scanner's codes file, gate output is
 * read from the gate's log file, and server.app.records() shows what the app reported. setUp
 * clears earlier rows and stores the account that Home logs in with again; tearDown resets ARouter
 * and then stops the simulators and the server.
 */
package com.lanbezo

import com.brirafen.devlib.DeviceSim
import com.brirafen.devlib.entrance.DyControlCenter
import com.lanbezo.activity.home.HomeActivity
import com.lanbezo.stubs.server.StubServer
import com.solbelix.libbasic.util.SPUtil
import com.solbelix.libstorage.controller.GateSetUpController
import com.solbelix.libstorage.entity.GateSetUpEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files

/**
 * The app's main job: a code scanned at a gate's scanner is looked up on the app server, and the
 * gate of the same row opens. Two gate boards and two scanners run as simulators on ptys.
 */
@RunWith(RobolectricTestRunner::class)
class GateScanFlowTest {
    /**
     * A fresh directory for each test instance, so logs and code files never mix between tests.
     */
    private val dir: File = Files.createTempDirectory("gates").toFile()
    private lateinit var server: StubServer

    /**
     * The log that the gate simulator writes beside its port path. OPEN_DOOR appears there once
     * per opening.
     */
    private fun gateLog(n: Int) = File(dir, "ttyGATE$n.log").readText()
    /**
     * One code per line. Appending is what makes the scanner simulator emit it.
     */
    private fun scan(n: Int, code: String) = File(dir, "scan$n.codes").appendText("$code\n")

    @Before
    fun setUp() {
        server = startStubServer()
        // Deletes rows left by earlier tests, so Home sees only the two rows inserted below.
        GateSetUpController.getList("")?.forEach { GateSetUpController.delete(it.id) }
        for (n in 0..1) {
            DeviceSim.start("gate", "$dir/ttyGATE$n", "--pass-after", "0")
            DeviceSim.start("scanner", "$dir/ttySCAN$n", "$dir/scan$n.codes")
            // Row n pairs gate n with scanner n. The tests check that a scan on one scanner opens
            // the gate in the same row.
            GateSetUpController.insert(GateSetUpEntity().apply {
                name = "gate$n"; gateSerialPort = "$dir/ttyGATE$n"; scanSerialPort = "$dir/ttySCAN$n"
            })
        }
        val app = MyApplication.get()
        // The remembered account and password that Home uses to log in again.
        SPUtil.put(app, "USER_ACCOUNT", "13800000001")
        SPUtil.put(app, "USER_PASS", "gate1234")
    }

    @After
    fun tearDown() {
        resetRouter()
        for (n in 0..1) { DeviceSim.stop("$dir/ttyGATE$n"); DeviceSim.stop("$dir/ttySCAN$n") }
        server.stop()
    }

    @Test
    fun aKnownCodeOpensTheGateOfItsScannerAndIsRecorded() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Home logs in again with the remembered account and opens every saved gate row.
        assertTrue(settle { MyApplication.get().getUserInfo() != null })
        // Always waits the full 2 seconds, giving Home time to open the gate ports after login.
        settle(2000) { false }

        // In Kotlin "\$" is a literal dollar sign. The record check below expects the code without
        // it, "ZP4T8R".
        scan(0, "ZP\$4T8R")
        assertTrue(settle { shown("请进门") })
        assertTrue(settle { gateLog(0).contains("OPEN_DOOR") })
        // Each successful opening adds one record, so the count goes to 1 here and to 2 after the
        // second scan.
        assertTrue(settle { server.app.records().size() == 1 })
        assertEquals("ZP4T8R", server.app.records()[0].asJsonObject["UserCode"].asString)

        scan(1, "NI8W9O")
        assertTrue(settle { gateLog(1).contains("OPEN_DOOR") })
        assertTrue(settle { server.app.records().size() == 2 })

        // An unknown code shows its toast. Gate 0's log must still contain only the single
        // OPEN_DOOR from the first scan.
        scan(0, "UNKNOWN1")
        assertTrue(settle { shown("未查询到该专属码") })
        assertEquals(1, Regex("OPEN_DOOR").findAll(gateLog(0)).count())
        home.pause().stop().destroy()

        // Once home is gone, the ports of its gates are closed and stay closed.
        settle(2000) { false }
        // Checks every gate that DyControlCenter holds.
        assertFalse(DyControlCenter.getInstance().mGates!!.any { it.isDeviceOpened })
    }

    @Test
    fun theTestButtonLooksUpItsFixedCode() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertTrue(settle { MyApplication.get().getUserInfo() != null })
        settle(2000) { false }
        (home.mBinding as com.lanbezo.databinding.ActivityHomeBinding).btnTest.performClick()
        // The test button's fixed code opens gate 0, the first row.
        assertTrue(settle { shown("请进门") })
        assertTrue(settle { gateLog(0).contains("OPEN_DOOR") })
        assertFalse(shown("未查询到该专属码"))
    }

    @Test
    fun aGateWhosePortIsNotOpenIsNoOpening() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertTrue(settle { MyApplication.get().getUserInfo() != null })
        settle(2000) { false }
        // Closes the first gate's port, so the test button's open attempt fails.
        DyControlCenter.getInstance().mGates!![0].closeAndReleaseBoard()
        (home.mBinding as com.lanbezo.databinding.ActivityHomeBinding).btnTest.performClick()
        assertTrue(settle { shown("开门失败:-3") })
        assertFalse(shown("请进门"))
        // A failed opening adds no record.
        assertEquals(0, server.app.records().size())
    }
}
