/*
 * Reads an ID card through a simulator that serves a card file, with photo decoding bound to an
 * in-process RemoteDecodeService. The first read returns the name, number, decoded photo size and
 * saved photo path. After the card file is deleted, a read that times out returns empty values.
 */
package com.brirafen.devlib.idcard

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import org.robolectric.RuntimeEnvironment
import com.brirafen.devlib.api.IReadCardListener
import com.brirafen.devlib.entrance.DyControlCenter
import com.lanbezo.stubs.device.SimPty
import com.synjones.idcard.RemoteDecodeService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class IdCardControlTest {

    /**
     * Latch and values filled by the callback: name, number, bitmap width, bitmap height and photo
     * path.
     */
    class Result : IReadCardListener {
        val done = CountDownLatch(1)
        var values: List<Any?> = emptyList()
        override fun onReadResultCallback(name: String, idCardNo: String, bitmap: Bitmap?, path: String) {
            values = listOf(name, idCardNo, bitmap?.width, bitmap?.height, path)
            done.countDown()
        }
    }

    /**
     * Gives the reader 3 seconds beyond its own timeout before the test fails.
     */
    private fun read(control: IdCardControl, timeout: Long): List<Any?> {
        val result = Result()
        control.startRead(result, timeout)
        assertTrue(result.done.await(timeout + 3000, TimeUnit.MILLISECONDS))
        return result.values
    }

    @Test
    fun readsCardThenEmptyAfterTimeout() {
        val app = RuntimeEnvironment.getApplication()
        DyControlCenter.init(app, false)
        val decoder = Robolectric.buildService(RemoteDecodeService::class.java).create().get()
        // Makes bindService to RemoteDecodeService resolve to the decoder built above.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, RemoteDecodeService::class.java), decoder.onBind(Intent()))
        val dir = Files.createTempDirectory("idcard").toFile()
        File(dir, "photo.wlt").writeBytes(ByteArray(1024) { it.toByte() })
        val card = File(dir, "card.properties")
        card.writeText("name=Li Si\nnumber=110101199001011234\nphoto=photo.wlt\n")
        // The saved photo path is relative to this directory.
        IdCardControl.BASE_PIC_PATH = dir.path
        val sim = SimPty.startJava("/tmp/test-idcard0", "com.lanbezo.stubs.device.IdCardSimulator", card.path)
        val control = IdCardControl()
        try {
            assertEquals(0, control.openIdCardDevice("/tmp/test-idcard0"))
            // Runs the main-looper work that the open posted, such as the bind, before reading.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            val first = read(control, 3000)
            // The decoded photo is 102 by 126 pixels.
            assertEquals(listOf("Li Si", "110101199001011234", 102, 126), first.take(4))
            assertTrue(File(dir, first[4] as String).length() > 0)
            card.delete()
            // With no card file, the 500 ms read ends with empty strings, no bitmap and an empty
            // path.
            assertEquals(listOf("", "", null, null, ""), read(control, 500))
        } finally {
            control.closeAndReleaseIdCard()
            SimPty.stop(sim)
        }
    }
}
