/*
 * Runs the IoT init, set-config and get-config calls against a StubServer reached over HTTPS on
 * port 28463. Answer turns each listener callback into one string and runs the Robolectric main
 * looper until that string arrives, so each call is asserted as text. init runs first in the
 * config test, and its token must match the one DyRequestApi holds. The last case checks that a
 * host name absent from the server certificate fails hostname verification.
 */
package com.brirafen.dynetlib.iot

import android.os.Looper
import com.brirafen.dynetlib.bean.request.ConfigKey
import com.brirafen.dynetlib.bean.request.ConfigList
import com.brirafen.dynetlib.bean.request.DeviceInfo
import com.brirafen.dynetlib.bean.request.IotGetConfig
import com.brirafen.dynetlib.bean.request.IotSetConfig
import com.brirafen.dynetlib.bean.result.IotBaseResult
import com.brirafen.dynetlib.bean.result.IotGetConfigResult
import com.brirafen.dynetlib.bean.result.IotInitResult
import com.brirafen.dynetlib.http.DyRequestApi
import com.brirafen.dynetlib.iot.inter.ILinkIotRequestListener
import com.lanbezo.stubs.server.StubConfig
import com.lanbezo.stubs.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DyIotLinkTest {
    /**
     * The https entry must match the port in url. The other services are given -1.
     */
    private val server = StubServer(StubConfig(arrayOf("https=28463", "alt=-1", "monitor=-1", "router=-1"))).start()
    /**
     * This host name must resolve locally and appear on the stub certificate, unlike the name used
     * in the last test.
     */
    private val url = "https://signinapp.example:28463/"

    @After
    fun stop() = server.stop()

    /** Collects one listener answer ("ok" value or "code message"), running the main looper until it comes. */
    private class Answer<T>(val show: (T) -> String) : ILinkIotRequestListener<T> {
        // Stays null until a callback arrives. A later callback overwrites it.
        var value: String? = null
        override fun onSuccess(t: T) { value = show(t) }
        override fun onError(code: Int, errorMsg: String) { value = "$code $errorMsg" }
        // Polls for up to 20 seconds, idling the main looper and sleeping 20 ms so background
        // threads can progress. Returns null on timeout.
        fun get(): String? {
            val end = System.currentTimeMillis() + 20_000
            while (value == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
            }
            return value
        }
    }

    /**
     * Success is shown as the token, or an empty string if the token is null. Errors are shown as
     * "code message".
     */
    private fun init(sn: String, pwd: String, at: String = url): String? {
        val answer = Answer<IotInitResult> { it.token ?: "" }
        DyRequestApi.INSTANCE.init(RuntimeEnvironment.getApplication(), null)
            .startIotInit(at, DeviceInfo(sn, pwd, "1.0.0"), false, answer)
        return answer.get()
    }

    @Test
    fun initStoresTokenAndConfigIsReadBack() {
        val token = init("GATE-0001", "iot-pass-1")
        // The issued token is 32 characters long.
        assertEquals(32, token?.length)
        assertEquals(token, DyRequestApi.INSTANCE.mJWTToken)
        val set = Answer<IotBaseResult> { "stored" }
        // Stores OpenDelay=3 and then reads it back. Pairs are joined with the default ", "
        // separator, so one pair gives "OpenDelay=3".
        DyIotLink.instance.iotSetConfig(IotSetConfig(listOf(ConfigList("OpenDelay", "3"))), set)
        assertEquals("stored", set.get())
        val get = Answer<IotGetConfigResult> { r -> r.ConfigList.orEmpty().joinToString { "${it.Key}=${it.Value}" } }
        DyIotLink.instance.iotGetConfig(IotGetConfig(false, listOf(ConfigKey("OpenDelay"))), get)
        assertEquals("OpenDelay=3", get.get())
    }

    @Test
    fun unknownDeviceGetsError() {
        // An unknown serial number yields error code 4004 followed by the server's message.
        assertEquals("4004 设备不存在", init("GATE-9999", "x"))
    }

    @Test
    fun aServerReachedUnderANameItsCertificateLacksIsRefused() {
        // mqtt.example is this machine too (stubs/hosts), but not a name on the stub server's certificate.
        val answer = init("GATE-0001", "iot-pass-1", "https://mqtt.example:28463/")
        // The answer is also the failure message, so a mismatch shows the actual text. If init
        // timed out, answer!! throws.
        assertTrue(answer, answer!!.contains("Hostname mqtt.example not verified"))
    }
}
