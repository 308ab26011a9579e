/*
 * Drives the serial-port setup, gate debug and scanner debug screens under Robolectric. Each test
 * builds an activity, clicks its views and confirms its dialogs, then polls with settle until the
 * screen or the store reaches the expected state. The debug tests talk to the gate and scanner
 * simulators through links in a temporary directory. setUp clears the stored gate setups and
 * subscribes to EventBus, and tearDown unsubscribes, so stored rows and monitor counts do not leak
 * between tests.
 */
package com.brirafen.admin

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.brirafen.admin.databinding.AdminActivityGateDebugBinding
import com.brirafen.admin.databinding.AdminActivityScannerDebugBinding
import com.brirafen.admin.databinding.AdminActivitySeralPortSetBinding
import com.brirafen.admin.debug.gate.GateDebugActivity
import com.brirafen.admin.debug.scan.ScannerDebugActivity
import com.brirafen.admin.serialPort.SerialPortSetActivity
import com.brirafen.devlib.DeviceSim
import com.brirafen.devlib.entrance.DyControlCenter
import com.lanbezo.resetRouter
import com.lanbezo.settle
import com.lanbezo.shown
import com.lanbezo.toasts
import com.solbelix.libstorage.controller.GateSetUpController
import com.solbelix.libstorage.entity.GateSetUpEntity
import com.solbelix.libviewframe.save.SaveDateUtils
import com.solbelix.res.event.DeviceMonitorEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.nio.file.Files

/** The gate setup list and the gate and scanner debug screens, against the device simulators. */
@RunWith(RobolectricTestRunner::class)
class AdminScreensTest {
    /**
     * Temporary directory that holds the simulator links and the scanner's code file.
     */
    private val dir: File = Files.createTempDirectory("admin").toFile()
    /**
     * Counts the DeviceMonitorEvents received while this test is subscribed.
     */
    private var monitorEvents = 0

    @Subscribe
    fun onMonitor(event: DeviceMonitorEvent) { monitorEvents++ }

    @Before
    fun setUp() {
        // Removes every stored gate setup, so each screen starts from an empty table.
        GateSetUpController.getList("")?.forEach { GateSetUpController.delete(it.id) }
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        resetRouter()
    }

    /**
     * Presses the positive button of the most recently shown dialog; it follows each action that
     * asks for confirmation.
     */
    private fun confirmLatestDialog() =
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    @Test
    fun theGateListStartsFromTheSavedPortsAndGrowsAndShrinks() {
        SaveDateUtils.setGateSerialPort("/dev/ttyGATE9")
        SaveDateUtils.setScanSerialPort("/dev/ttySCAN9")
        val screen = Robolectric.buildActivity(SerialPortSetActivity::class.java).setup().get()
        // With an empty table, the screen builds a single first row from the two saved ports.
        assertTrue(settle { screen.gateData.size == 1 })
        assertEquals("进门闸机", screen.gateData[0].name)
        assertEquals("/dev/ttyGATE9", screen.gateData[0].gateSerialPort)
        assertEquals("/dev/ttySCAN9", screen.gateData[0].scanSerialPort)
        // The row is already stored, because its id matches the only stored entity.
        assertEquals(GateSetUpController.getList("")!![0].id, screen.gateData[0].id)

        (screen.mBinding as AdminActivitySeralPortSetBinding).btnAdd.performClick()
        confirmLatestDialog()
        assertTrue(settle { screen.gateData.size == 2 })
        // The added row takes the first name with the suffix 2.
        assertEquals("进门闸机2", screen.gateData[1].name)

        screen.onDelete(1, screen.gateData[1])
        confirmLatestDialog()
        assertTrue(settle { screen.gateData.size == 1 && GateSetUpController.getList("")!!.size == 1 })
        // Exactly three monitor events are expected by this point.
        assertEquals(3, monitorEvents)

        // With every row deleted, a new gate takes the saved door direction.
        screen.onDelete(0, screen.gateData[0])
        confirmLatestDialog()
        assertTrue(settle { screen.gateData.isEmpty() })
        (screen.mBinding as AdminActivitySeralPortSetBinding).btnAdd.performClick()
        confirmLatestDialog()
        assertTrue(settle { screen.gateData.size == 1 })
        assertEquals(SaveDateUtils.getGateDoorOpenDirection(), screen.gateData[0].isOpenOutside)
    }

    @Test
    fun confirmingThePortListWithNoRowChosenKeepsThePort() {
        SaveDateUtils.setGateSerialPort("/dev/ttyGONE")
        val screen = Robolectric.buildActivity(SerialPortSetActivity::class.java).setup().get()
        assertTrue(settle { screen.gateData.size == 1 })
        screen.onClickGateSerialPort(0, screen.gateData[0])
        // Confirms the port list without choosing any row in it.
        ShadowAlertDialog.getLatestDialog().findViewById<TextView>(R.id.tvConform).performClick()
        assertEquals("/dev/ttyGONE", GateSetUpController.getList("")!![0].gateSerialPort)
    }

    @Test
    fun gateDebugOpensTheDoorAndShowsTheGatesOwnMessages() {
        // --pass-after makes the simulator follow an open with a pass report, which later appears
        // as a left_pass or right_pass toast.
        DeviceSim.start("gate", "$dir/ttyGATE0", "--pass-after", "300")
        try {
            // With index 0, a single gate entry is kept; the scanner test of the control center
            // shows that index 2 gives three entries.
            DyControlCenter.getInstance().setGateControls(0)
            DyControlCenter.getInstance().mGates!![0].openBoardDevice("$dir/ttyGATE0")
            val intent = Intent(RuntimeEnvironment.getApplication(), GateDebugActivity::class.java)
                .putExtra("gateSetUpEntity", GateSetUpEntity()).putExtra("position", 0)
            val screen = Robolectric.buildActivity(GateDebugActivity::class.java, intent).setup().get()
            val binding = screen.mBinding as AdminActivityGateDebugBinding
            binding.btnOpenDoor.performClick()
            assertTrue(settle { shown("进门:操作成功") })
            assertTrue(settle { toasts().any { it.startsWith("left_pass") || it.startsWith("right_pass") } })
            val before = SaveDateUtils.getGateDoorOpenDirection()
            binding.btnOpenOrientation.performClick()
            // Each press of the orientation button flips the saved door direction.
            assertEquals(!before, SaveDateUtils.getGateDoorOpenDirection())
            DyControlCenter.getInstance().mGates!![0].closeAndReleaseBoard()
            binding.btnCloseDoor.performClick()
            // Once the board is released, closing the door reports that the port is not open.
            assertTrue(settle { shown("关门:串口未打开") })
        } finally {
            // Stops the simulator even when an assertion fails.
            DeviceSim.stop("$dir/ttyGATE0")
        }
    }

    @Test
    fun scannerDebugShowsEachScan() {
        // The scanner simulator reads codes from scan0.codes in the temporary directory.
        DeviceSim.start("scanner", "$dir/ttySCAN0", "$dir/scan0.codes")
        try {
            DyControlCenter.getInstance().setScannerControls(0)
            DyControlCenter.getInstance().mScanners!![0].openScanDevice("$dir/ttySCAN0", 115200)
            val intent = Intent(RuntimeEnvironment.getApplication(), ScannerDebugActivity::class.java)
                .putExtra("gateSetUpEntity", GateSetUpEntity()).putExtra("position", 0)
            val screen = Robolectric.buildActivity(ScannerDebugActivity::class.java, intent).setup().get()
            val tips: TextView = (screen.mBinding as AdminActivityScannerDebugBinding).showTips
            // One line with a code, then an empty line: the code appears in the tips, and the
            // empty scan shows the failure text.
            File(dir, "scan0.codes").appendText("QX7K2M\n\n")
            assertTrue(settle { tips.text.toString() == "QX7K2M" })
            assertTrue(settle { shown("扫描失败") })
            DyControlCenter.getInstance().mScanners!![0].closeAndReleaseScan()
        } finally {
            DeviceSim.stop("$dir/ttySCAN0")
        }
    }
}
