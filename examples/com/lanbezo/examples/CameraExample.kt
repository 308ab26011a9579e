/*
 * Exercises the camera end to end: CameraManager opens the camera, saves a photo whose JPEG is
 * decoded back to report its size, and refreshes a preview bitmap from which two different frames
 * are sampled. NativeCameraPreview is then opened with a null surface holder, asked for a picture
 * and released. Last, the camera.devices property is emptied so the same calls show how a missing
 * camera is reported; the property is cleared in finally. Callbacks arrive on other threads, so
 * each step waits on a CountDownLatch or polls.
 */
package com.lanbezo.examples

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.solbelix.devices.camera.CameraManager
import com.solbelix.devices.camera.CameraPeripheral
import com.solbelix.devices.camera.wincamera.NativeCameraPreview
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Camera (issue 12): CameraManager over the camera stand-in (stubs/java/com/solbelix/devices/camera/
 * CameraNative.java, 640x480 frames of a moving pattern), and NativeCameraPreview over Robolectric's
 * android.hardware.Camera.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
// Native graphics: the legacy Bitmap stand-in does not copy pixels into the preview's mirrored copy.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraExample {

    @Test
    fun camera() {
        // A new temporary directory per run, so the photo and picture files never meet output from
        // an earlier run.
        val dir = Files.createTempDirectory("camera-example").toFile()
        val manager = CameraManager.get()
        val opened = CountDownLatch(1)
        manager.startOpenCamera { println("onOpenFinish -> $it"); opened.countDown() }
        // The result of await is ignored: after 5 seconds the test goes on whether or not
        // onOpenFinish ran.
        opened.await(5, TimeUnit.SECONDS)

        val photo = File(dir, "photo.jpg")
        val taken = CountDownLatch(1)
        manager.startTakePhoto(photo.path) { println("startTakePhoto -> $it"); taken.countDown() }
        taken.await(10, TimeUnit.SECONDS)
        // The decoded bitmap is used only for its width and height.
        val size = BitmapFactory.decodeByteArray(photo.readBytes(), 0, photo.length().toInt())
        println("photo ${photo.path}: ${photo.length()} bytes, ${size.width}x${size.height}")

        manager.startRefreshView()
        var frame: Bitmap? = null
        for (n in 1..2) {
            // Busy-waits until the manager publishes a bitmap object other than the previous one,
            // so each of the two passes reports a new frame; identity (===) decides, not pixel
            // contents.
            while (manager.bitmap == null || manager.bitmap === frame) Thread.sleep(5)
            frame = manager.bitmap!!
            // %08X prints the ARGB pixel as eight hex digits, e.g. opaque black prints FF000000.
            println("preview $n: ${frame.width}x${frame.height}, pixel(0,0) = " + String.format("%08X", frame.getPixel(0, 0)))
        }
        manager.stopRefreshView()
        manager.closeCameraDevice()

        val preview = NativeCameraPreview()
        preview.onSurfaceHolderAvailable(null)
        // Polls up to 100 times, 20 ms apart, about two seconds in all, for the camera to open,
        // then waits a further 200 ms before taking the picture.
        for (i in 1..100) if (!preview.cameraIsOpen()) Thread.sleep(20)
        Thread.sleep(200)
        val picture = File(dir, "picture.jpg")
        // Robolectric's Camera.takePicture hands the JPEG callback an empty array: the file is written empty.
        preview.takePicture(picture.path) { println("NativeCameraPreview.takePicture -> $it, ${picture.length()} bytes written") }
        preview.releaseCamera()

        // With camera.devices empty, the calls in this block run as on a device without a camera;
        // finally clears the property so later code sees the default again.
        System.setProperty("camera.devices", "")
        try {
            println("no camera: checkDeviceIsExist(0) -> " + CameraPeripheral().checkDeviceIsExist(0) +
                ", getDeviceStatus() -> " + manager.getDeviceStatus())
            val failed = CountDownLatch(1)
            manager.startOpenCamera { println("no camera: onOpenFinish -> $it"); failed.countDown() }
            // Waits at most 5 seconds for the failure callback, whose outcome is only printed.
            failed.await(5, TimeUnit.SECONDS)
        } finally {
            System.clearProperty("camera.devices")
        }
    }
}
