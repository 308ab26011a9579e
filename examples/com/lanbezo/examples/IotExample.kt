/*
 * Runs the IoT link over HTTPS against StubServer on port 28443, with its other ports set to -1.
 * One device is initialised, then a status and two config values are sent through DyIotLink and
 * read back, and the init of an unknown device is checked for the server's error. Each call
 * reports through a Printed listener whose await idles the main looper until a line arrives, so
 * each step starts only after the previous one has answered or timed out. The server is stopped in
 * finally even when an assertion fails.
 */
package com.lanbezo.examples

import android.app.Application
import android.os.Looper
import com.brirafen.dynetlib.bean.request.ConfigKey
import com.brirafen.dynetlib.bean.request.ConfigList
import com.brirafen.dynetlib.bean.request.DeviceInfo
import com.brirafen.dynetlib.bean.request.IotGetConfig
import com.brirafen.dynetlib.bean.request.IotSetConfig
import com.brirafen.dynetlib.bean.request.IotStatus
import com.brirafen.dynetlib.bean.result.IotBaseResult
import com.brirafen.dynetlib.bean.result.IotGetConfigResult
import com.brirafen.dynetlib.bean.result.IotInitResult
import com.brirafen.dynetlib.http.DyRequestApi
import com.brirafen.dynetlib.http.api.IDyConnectListener
import com.brirafen.dynetlib.iot.DyIotLink
import com.brirafen.dynetlib.iot.inter.ILinkIotRequestListener
import com.lanbezo.stubs.server.StubConfig
import com.lanbezo.stubs.server.StubServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** README example (issue 7): the IoT link over HTTP against the stand-in's IoT endpoints. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IotExample {

    /** Prints each listener result and keeps it, so the example can wait for it. */
    class Printed<T>(private val name: String, private val show: (T) -> String) : ILinkIotRequestListener<T> {
        /**
         * Null until a result arrives; await treats null as still waiting.
         */
        var line: String? = null
        /**
         * also(::println) prints the line and stores it in one step, e.g. name iotStatus gives the
         * line "iotStatus: ok stored".
         */
        override fun onSuccess(t: T) { line = "$name: ok ${show(t)}".also(::println) }
        override fun onError(code: Int, errorMsg: String) { line = "$name: error $code $errorMsg".also(::println) }

        /** Results come on the main looper: run it until the answer is there. */
        fun await(): String {
            // Gives up after 20 seconds and returns a no-answer line instead of throwing, so the
            // assertions below fail with a readable value.
            val end = System.currentTimeMillis() + 20_000
            while (line == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            return line ?: "$name: no answer"
        }
    }

    @Test
    fun run() {
        val server = StubServer(StubConfig(arrayOf("https=28443", "alt=-1", "monitor=-1", "router=-1"))).start()
        try {
            // Both inits use this base address; its port matches the https=28443 setting above.
            val url = "https://signinapp.example:28443/"
            // The connect listener only prints; token expiry and server changes are not acted on
            // here.
            val api = DyRequestApi.INSTANCE.init(RuntimeEnvironment.getApplication(), object : IDyConnectListener {
                override fun onInitExpired() = println("listener: token expired")
                override fun onServerExpired(baseUrl: String) = println("listener: server now $baseUrl")
            })

            val init = Printed<IotInitResult>("init GATE-0001") { "token ${it.token}" }
            api.startIotInit(url, DeviceInfo("GATE-0001", "iot-pass-1", "1.0.0"), false, init)
            init.await()

            val status = Printed<IotBaseResult>("iotStatus") { "stored" }
            DyIotLink.instance.iotStatus(IotStatus().apply {
                Cpu = "12%"; Ram = 1.0; Temperature = 58.0; AvailableStorage = 5.6; SupplyVoltage = 12000
            }, status)
            status.await()

            val set = Printed<IotBaseResult>("iotSetConfig OpenDelay=3, Volume=80") { "stored" }
            // Two key/value pairs that iotGetConfig reads back below.
            DyIotLink.instance.iotSetConfig(IotSetConfig(listOf(ConfigList("OpenDelay", "3"), ConfigList("Volume", "80"))), set)
            set.await()

            val get = Printed<IotGetConfigResult>("iotGetConfig OpenDelay, Volume") { r ->
                r.ConfigList.orEmpty().joinToString { "${it.Key}=${it.Value}" }
            }
            DyIotLink.instance.iotGetConfig(IotGetConfig(false, listOf(ConfigKey("OpenDelay"), ConfigKey("Volume"))), get)
            // Checks the round trip: the values stored by iotSetConfig come back in request order,
            // joined by joinToString's default ", " separator.
            assertEquals("iotGetConfig OpenDelay, Volume: ok OpenDelay=3, Volume=80", get.await())

            val unknown = Printed<IotInitResult>("init GATE-9999") { "token ${it.token}" }
            api.startIotInit(url, DeviceInfo("GATE-9999", "nope", "1.0.0"), false, unknown)
            // An unknown device with a wrong password is answered through onError, with code 4004
            // and the server's message, which await returns as the line.
            assertEquals("init GATE-9999: error 4004 设备不存在", unknown.await())
        } finally {
            // Stopped even when an assertion fails, so the port is free for the next run.
            server.stop()
        }
    }
}
