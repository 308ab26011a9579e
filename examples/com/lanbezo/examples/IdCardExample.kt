/*
 * Reads an ID card three times from a reader simulator behind a pseudo-terminal, changing the card
 * between reads. The simulator is given a copy of idcard.properties in a temporary directory, so
 * rewriting that copy changes what the next read returns: first the copied card, then a rewritten
 * one, then an empty file with a shorter timeout. The same directory is
 * IdCardControl.BASE_PIC_PATH and holds the photo file, and the paths reported by reads are
 * resolved inside it. Each read blocks on a latch until its callback runs.
 */
package com.lanbezo.examples

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import com.brirafen.devlib.api.IReadCardListener
import com.brirafen.devlib.entrance.DyControlCenter
import com.brirafen.devlib.idcard.IdCardControl
import com.lanbezo.stubs.device.SimPty
import com.synjones.idcard.RemoteDecodeService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * ID-card reader (issue 11): IdCardControl on the reader simulator
 * (stubs/test/com/lanbezo/stubs/device/IdCardSimulator.kt), with a copy of stubs/device/idcard.properties
 * as the card on it; photos are decoded by the stand-in com.synjones.idcard.RemoteDecodeService.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class IdCardExample {

    /**
     * Starts one read and blocks until the callback or until the timeout plus 3 seconds, e.g. 3000
     * ms waits up to 6000 ms, so a read that ends at its own timeout is still waited for.
     */
    private fun read(control: IdCardControl, dir: File, timeout: Long) {
        val done = CountDownLatch(1)
        control.startRead(object : IReadCardListener {
            override fun onReadResultCallback(name: String, idCardNo: String, bitmap: Bitmap?, path: String) {
                // path is relative to dir, so its size is read there; an empty path means no photo
                // file, and then no size is printed.
                println("name=\"$name\" number=\"$idCardNo\" photo=" +
                    (bitmap?.let { "${it.width}x${it.height}" } ?: "null") +
                    " file=\"$path\"" + (if (path.isEmpty()) "" else " (${File(dir, path).length()} bytes)"))
                done.countDown()
            }
        }, timeout)
        done.await(timeout + 3000, TimeUnit.MILLISECONDS)
    }

    @Test
    fun idCard() {
        val app = RuntimeEnvironment.getApplication()
        DyControlCenter.init(app, false)
        val decoder = Robolectric.buildService(RemoteDecodeService::class.java).create().get()
        // Makes bindService for RemoteDecodeService hand back the binder of the service created
        // just above instead of creating another.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, RemoteDecodeService::class.java), decoder.onBind(Intent()))
        val dir = Files.createTempDirectory("idcard-example").toFile()
        // stubs.root names the directory that holds stubs; without it the current directory is
        // used.
        val stubs = File(System.getProperty("stubs.root", "."), "stubs/device")
        File(stubs, "photo.wlt").copyTo(File(dir, "photo.wlt"))
        val card = File(stubs, "idcard.properties").copyTo(File(dir, "idcard.properties"))
        // Set before IdCardControl is constructed and before any read, so the photo paths that
        // reads report point into dir.
        IdCardControl.BASE_PIC_PATH = dir.path
        val sim = SimPty.startJava("/tmp/example-idcard0", "com.lanbezo.stubs.device.IdCardSimulator", card.path)
        val control = IdCardControl()
        try {
            println("openIdCardDevice -> " + control.openIdCardDevice("/tmp/example-idcard0"))
            // Runs the work that opening the device posted to the main looper before the first
            // read starts.
            shadowOf(Looper.getMainLooper()).idle()
            read(control, dir, 3000)
            // Overwrites the card the simulator reads from, so the next read returns these fields.
            card.writeText("name=Li Si\nnumber=110101198505054321\nphoto=photo.wlt\n")
            read(control, dir, 3000)
            // An empty card file; this read also uses the shorter 1 second timeout.
            card.writeText("")
            read(control, dir, 1000)
        } finally {
            control.closeAndReleaseIdCard()
            SimPty.stop(sim)
        }
    }
}
