/*
 * Exercises CameraManager: opening, taking a photo and closing. A second case sets the
 * "camera.devices" system property to an empty string so that no camera is found. A third releases
 * a NativeCameraPreview while it is still opening. Open and photo results arrive in callbacks, so
 * the test waits on CountDownLatch with timeouts and then checks the captured values.
 */
package com.solbelix.devices.camera

import com.solbelix.devices.camera.wincamera.NativeCameraPreview
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CameraManagerTest {

    @Test
    fun takesA640x480Photo() {
        val manager = CameraManager.get()
        val opened = CountDownLatch(1)
        // -9 differs from both 0 and -1, so a result the callback never set cannot pass as success
        // or as a missing camera.
        var openResult = -9
        manager.startOpenCamera { openResult = it; opened.countDown() }
        assertTrue(opened.await(5, TimeUnit.SECONDS))
        // 0 means the camera opened.
        assertEquals(0, openResult)
        val file = File(Files.createTempDirectory("cam").toFile(), "photo.jpg")
        val taken = CountDownLatch(1)
        var ok = false
        manager.startTakePhoto(file.path) { ok = it; taken.countDown() }
        assertTrue(taken.await(10, TimeUnit.SECONDS))
        assertTrue(ok)
        // Reads the saved JPEG back, to check that the photo is 640 by 480.
        val img = ImageIO.read(file)
        assertEquals(640, img.width)
        assertEquals(480, img.height)
        manager.closeCameraDevice()
    }

    @Test
    fun missingCameraIsReported() {
        // System properties last for the whole JVM, so the finally block must clear this one.
        System.setProperty("camera.devices", "")
        try {
            val manager = CameraManager.get()
            // Closing first keeps the status from depending on a camera left open by another test.
            manager.closeCameraDevice()
            assertEquals(-1, manager.getDeviceStatus())
            // With no camera, startOpenCamera returns -1 directly, so no callback is needed.
            assertEquals(-1, manager.startOpenCamera(null))
        } finally {
            System.clearProperty("camera.devices")
        }
    }

    @Test
    fun aPreviewReleasedWhileOpeningLeavesNoCameraOpen() {
        val preview = NativeCameraPreview()
        // A null holder still starts the open, which the immediate release then interrupts.
        preview.onSurfaceHolderAvailable(null)
        preview.releaseCamera()
        // Gives any background open time to finish before checking that nothing stayed open.
        Thread.sleep(1000)
        assertFalse(preview.cameraIsOpen())
    }
}
