/*
 * Tests both MQTT service bases against a real broker that IotPlatform starts on PORT before each
 * test. The Paho service is hosted in the Robolectric application first. Gate, WrongSecretGate and
 * Locker only supply identity, URL and topics, and they write callbacks into the shared events
 * list. The tests poll that list with settle. The cases are: token issuance and duplicate-command
 * suppression on BasicIotService, refusal of a wrong secret, and, on MealIotMqttService, old
 * commands running before a ping and NTP exchange but dropped after it.
 */
package com.brirafen.dynetlib.mqtt

import android.app.Application
import com.brirafen.dynetlib.bean.mqtt.DeviceStatusBean
import com.brirafen.dynetlib.bean.mqtt.MqttMsgBean
import com.lanbezo.settle
import com.lanbezo.stubs.mqtt.IotPlatform
import com.lanbezo.stubs.server.StubConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/** Both MQTT services against a real broker and the IoT platform stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MqttServicesTest {

    /**
     * Declared open so WrongSecretGate can reuse it with only the secret changed.
     */
    open class Gate : BasicIotService() {
        override val deviceName = "GATEMQTT0001"
        override val deviceSecret = "mqtt-secret-1"
        override val productKey = "gatePk01"
        override val appName = "gate"
        override val appVersion = "1.0.0"
        /**
         * mqtt.example resolves to this machine, so the service reaches the local broker on PORT.
         */
        override val mqttUrl = "tcp://mqtt.example:$PORT"
        override val mqttVersion = "1.0"
        override val deviceType = "1"
        override val deviceStatusBean = DeviceStatusBean()
        /**
         * A new list on each access. The topic concatenates productKey and deviceName with no
         * separator, giving "gatePk01GATEMQTT0001/Command" as used by the tests.
         */
        override val childTopic get() = mutableListOf("$productKey$deviceName/Command")
        /**
         * The two token callbacks are told apart by prefix: the test matches "token" against
         * platform.tokens and "new token" against platform.newTokens.
         */
        override fun setTerminalToken(token: String) { events.add("token $token") }
        override fun setAuthorTerminalToken(token: String) { events.add("new token $token") }
        /**
         * Records the message payload, which commands() later matches for method and arguments.
         */
        override fun onMqttCmdExcute(data: MqttMsgBean?) { events.add("command ${data?.msg}") }
        override fun onError(e: Exception) {}
        /**
         * Connection failure messages go into events. The wrong-secret test waits for "mqtt
         * connectFailed".
         */
        override fun onMqttConnectExecption(msg: String) { events.add(msg) }
        override fun onTimeTaskExcuteBack(excuteTime: Long) {}
    }

    /**
     * Same identity as Gate, so the platform log names the same device but shows the connect as
     * refused.
     */
    class WrongSecretGate : Gate() {
        override val deviceSecret = "not-its-secret"
    }

    class Locker : MealIotMqttService() {
        override val deviceName = "LOCKERMQTT01"
        override val deviceSecret = "mqtt-secret-2"
        override val productKey = "lockerPk01"
        override val appName = "locker"
        override val appVersion = "1.0.0"
        override val mqttUrl = "tcp://mqtt.example:$PORT"
        override val mqttVersion = "1.0"
        override val deviceType = "1"
        /**
         * Locker subscribes in the sys/<productKey>/<deviceName>/thing/service/invoke form that
         * the meal test sends to.
         */
        override val childTopic get() = mutableListOf("sys/$productKey/$deviceName/thing/service/invoke")
        override fun setTerminalToken(token: String) {}
        override fun setAuthorTerminalToken(token: String) {}
        override fun mqttChildMsgReceived(topic: String, msgContent: String) {}
        override fun onMqttCmdExcute(data: MqttMsgBean?) { events.add("command ${data?.msg}") }
        override fun onError(e: Exception) {}
        override fun onMqttConnectExecption(msg: String) { events.add(msg) }
    }

    /**
     * Set in start before each test.
     */
    private lateinit var platform: IotPlatform

    @Before
    fun start() {
        // events lives in the companion object because Robolectric creates the services, not this
        // test instance. It must therefore be cleared before each test.
        events.clear()
        platform = IotPlatform(StubConfig(arrayOf("mqtt=$PORT"))).start()
        IotPlatform.hostPahoService(RuntimeEnvironment.getApplication())
    }

    @After
    fun stop() = platform.stop()

    /** Commands that reached onMqttCmdExcute (the property post's reply goes there too, and is left out). */
    private fun commands() = events.filter { it.startsWith("command") && !it.contains("PostProperty") }

    @Test
    fun basicServiceKeepsIssuedTokensAndRunsEachCommandOnce() {
        // create() and startCommand(flags 0, startId 1) run the service's onCreate and
        // onStartCommand, which starts the connection.
        val gate = Robolectric.buildService(Gate::class.java).create().startCommand(0, 1)
        // The new token arrives last, so waiting for it covers the earlier steps. The events list
        // is the failure message.
        assertTrue(events.toString(), settle(20000) { events.contains("new token ${platform.newTokens["GATEMQTT0001"]}") })
        assertTrue(gate.get().isMqttConnected())
        assertTrue(events.contains("token ${platform.tokens["GATEMQTT0001"]}"))
        assertTrue(events.contains("new token ${platform.newTokens["GATEMQTT0001"]}"))

        // sendCommand returns the message id, which is resent below to produce a duplicate.
        val mid = platform.sendCommand("gatePk01GATEMQTT0001/Command", "OpenDoor", mapOf("Door" to 1))
        assertTrue(settle(10000) { commands().isNotEmpty() })
        assertTrue(commands()[0], commands()[0].contains("\"Met\":\"OpenDoor\"") && commands()[0].contains("\"Door\":1"))
        platform.sendCommand("gatePk01GATEMQTT0001/Command", "OpenDoor", mapOf("Door" to 1), mid)
        // A condition that is never true just runs the looper for the full 2 seconds, giving a
        // duplicate time to arrive.
        settle(2000) { false }
        // The repeated id must not reach onMqttCmdExcute a second time.
        assertEquals(1, commands().size)
        gate.destroy()
    }

    @Test
    fun brokerRefusesAWrongSecret() {
        val gate = Robolectric.buildService(WrongSecretGate::class.java).create().startCommand(0, 1)
        // A refused connection surfaces through onMqttConnectExecption with this message.
        assertTrue(settle(20000) { events.contains("mqtt connectFailed") })
        assertFalse(gate.get().isMqttConnected())
        // The platform logs the client as productKey|deviceName|appName|appVersion.
        assertTrue(platform.log.contains("connect gatePk01|GATEMQTT0001|gate|1.0.0: refused"))
        gate.destroy()
    }

    @Test
    fun mealServiceTakesPingAndNtpAnswersThenDropsStaleCommands() {
        val locker = Robolectric.buildService(Locker::class.java).create().startCommand(0, 1)
        assertTrue(settle(20000) { locker.get().isMqttConnected() })
        val topic = "sys/lockerPk01/LOCKERMQTT01/thing/service/invoke"
        // A creation time 60 seconds in the past.
        val stale = System.currentTimeMillis() - 60_000
        platform.sendCommand(topic, "OpenBox", mapOf("Box" to 1), createTime = stale)
        // Without a synced clock, even the old command must run.
        assertTrue("a stale command runs before the clock is synced", settle(10000) { commands().size == 1 })

        // Triggers the ping and NTP requests that the platform log records below.
        locker.get().deviceTimeTask(System.currentTimeMillis())
        assertTrue(settle(10000) { platform.log.any { it.startsWith("Ping from LOCKERMQTT01") } &&
                platform.log.any { it.startsWith("Ntp from LOCKERMQTT01") } })
        // Gives the NTP reply time to be applied before old commands are sent.
        settle(1000) { false }
        // One old command (Box 2) and one fresh one (Box 3). Only the fresh one should raise the
        // count from 1 to 2.
        platform.sendCommand(topic, "OpenBox", mapOf("Box" to 2), createTime = stale)
        platform.sendCommand(topic, "OpenBox", mapOf("Box" to 3))
        assertTrue(settle(10000) { commands().size == 2 })
        // Waits longer to confirm that the old command does not arrive late as a third entry.
        settle(1000) { false }
        assertEquals(commands().toString(), 2, commands().size)
        assertTrue(commands()[1], commands()[1].contains("\"Box\":3"))
        locker.destroy()
    }

    companion object {
        /**
         * Shared by the broker config and both mqttUrl values, so the two must agree.
         */
        const val PORT = 28883
        /**
         * Copy-on-write so callbacks from MQTT threads can add entries while the test thread
         * iterates and filters.
         */
        val events = CopyOnWriteArrayList<String>()
    }
}
