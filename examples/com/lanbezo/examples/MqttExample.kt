/*
 * Runs the two MQTT service bases against a local broker through IotPlatform: GateIot extends
 * BasicIotService and LockerIot extends MealIotMqttService. Each service is started, waited on
 * until it connects, sent a command on its child topic through platform.sendCommand, and
 * destroyed. The done flag in the companion object is set from service callbacks on their own
 * threads and checked by settle, so it is volatile and reset to false before each wait. For the
 * locker the test also waits for the platform log to record its time request.
 */
package com.lanbezo.examples

import android.app.Application
import com.brirafen.dynetlib.bean.mqtt.DeviceStatusBean
import com.brirafen.dynetlib.bean.mqtt.MqttMsgBean
import com.brirafen.dynetlib.mqtt.BasicIotService
import com.brirafen.dynetlib.mqtt.MealIotMqttService
import com.lanbezo.settle
import com.lanbezo.stubs.mqtt.IotPlatform
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * README example (issue 8): one subclass of each MQTT service, run against a real broker and the IoT
 * platform stand-in (stubs/, port 1883 on this machine, named mqtt.example in stubs/hosts).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MqttExample {

    /**
     * The first settle ends once setAuthorTerminalToken or a command sets done.
     */
    class GateIot : BasicIotService() {
        override val deviceName = "GATEMQTT0001"
        override val deviceSecret = "mqtt-secret-1"
        override val productKey = "gatePk01"
        override val appName = "gate"
        override val appVersion = "1.0.0"
        override val mqttUrl = "tcp://mqtt.example:1883"
        override val mqttVersion = "1.0"
        override val deviceType = "1"
        override val deviceStatusBean = DeviceStatusBean()
        /**
         * A getter, so a new list is built on each read; product key and device name are joined
         * with no separator, giving the topic the test sends OpenDoor to.
         */
        override val childTopic get() = mutableListOf("$productKey$deviceName/Command")
        override fun setTerminalToken(token: String) = println("gate: token $token")
        override fun setAuthorTerminalToken(token: String) = println("gate: new token $token").also { done = true }
        override fun onMqttCmdExcute(data: MqttMsgBean?) = println("gate: command on ${data?.topic}: ${data?.msg}").also { done = true }
        override fun onError(e: Exception) = println("gate: error $e")
        override fun onMqttConnectExecption(msg: String) = println("gate: $msg")
        override fun onTimeTaskExcuteBack(excuteTime: Long) {}
    }

    /**
     * Unlike the gate, its token callbacks do nothing, so its connection is awaited through
     * isMqttConnected instead of done.
     */
    class LockerIot : MealIotMqttService() {
        override val deviceName = "LOCKERMQTT01"
        override val deviceSecret = "mqtt-secret-2"
        override val productKey = "lockerPk01"
        override val appName = "locker"
        override val appVersion = "1.0.0"
        override val mqttUrl = "tcp://mqtt.example:1883"
        override val mqttVersion = "1.0"
        override val deviceType = "1"
        /**
         * Yields sys/lockerPk01/LOCKERMQTT01/thing/service/invoke, the topic the test sends
         * OpenBox to.
         */
        override val childTopic get() = mutableListOf("sys/$productKey/$deviceName/thing/service/invoke")
        override fun setTerminalToken(token: String) {}
        override fun setAuthorTerminalToken(token: String) {}
        override fun mqttChildMsgReceived(topic: String, msgContent: String) {}
        override fun mqttServerMsgReceived(topic: String?, msgContent: String?) {
            // Prints only replies and responses, then hands every message to the base class so its
            // own handling still runs.
            if (topic?.endsWith("reply") == true || topic?.endsWith("response") == true) println("locker: answer on $topic: $msgContent")
            super.mqttServerMsgReceived(topic, msgContent)
        }
        override fun onMqttCmdExcute(data: MqttMsgBean?) = println("locker: command on ${data?.topic}: ${data?.msg}").also { done = true }
        override fun onError(e: Exception) = println("locker: error $e")
        override fun onMqttConnectExecption(msg: String) = println("locker: $msg")
    }

    @Test
    fun run() {
        val platform = IotPlatform().start()
        try {
            // Called once, before either service is created.
            IotPlatform.hostPahoService(RuntimeEnvironment.getApplication())

            val gate = Robolectric.buildService(GateIot::class.java).create().startCommand(0, 1)
            settle(20000) { done }
            println("gate: connected ${gate.get().isMqttConnected()}")
            // Cleared after the token wait so the next settle waits only for the command.
            done = false
            platform.sendCommand("gatePk01GATEMQTT0001/Command", "OpenDoor", mapOf("Door" to 1))
            settle(10000) { done }
            gate.destroy()

            // The gate's command set done; it is cleared so the locker's command is awaited
            // afresh.
            done = false
            val locker = Robolectric.buildService(LockerIot::class.java).create().startCommand(0, 1)
            settle(20000) { locker.get().isMqttConnected() }
            println("locker: connected ${locker.get().isMqttConnected()}; its timer pings in 30 s")
            platform.sendCommand("sys/lockerPk01/LOCKERMQTT01/thing/service/invoke", "OpenBox", mapOf("Box" to 3))
            // Waits up to 45 seconds for both the OpenBox command and a time request from the
            // locker in the platform log, since the locker's timer pings about 30 seconds after
            // start.
            settle(45000) { done && platform.log.any { it.startsWith("Ntp from LOCKERMQTT01") } }
            // A condition that never holds, so this simply waits 2 seconds and lets late replies
            // print before the locker is destroyed.
            settle(2000) { false }
            locker.destroy()
        } finally {
            platform.stop()
        }
    }

    companion object {
        @Volatile var done = false
    }
}
