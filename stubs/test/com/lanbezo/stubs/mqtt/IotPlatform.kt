package com.lanbezo.stubs.mqtt

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lanbezo.stubs.server.StubConfig
import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import io.moquette.broker.security.IAuthenticator
import io.moquette.broker.security.PermitAllAuthorizatorPolicy
import org.eclipse.paho.android.service.MqttService
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Stand-in for the IoT platform of the MQTT services (BasicIotService, MealIotMqttService), which
 * can't be had here. It runs a real MQTT broker (moquette) on this machine that lets a device in only
 * with the signed credentials of a device in stubs/data/mqtt-devices.json, and a platform client on
 * that broker which answers SmartPreInit / SmartPreInitToken with tokens it issues, answers pings and
 * NTP requests with its own clock, records heartbeats and properties, and sends commands to devices.
 */
class IotPlatform(private val cfg: StubConfig = StubConfig()) {
    val port get() = cfg.port("mqtt", 1883)
    private val random = SecureRandom()
    private val gson = Gson()
    private val platformSecret = hex(ByteArray(16).also(random::nextBytes))
    private val replies = Executors.newSingleThreadExecutor { r -> Thread(r, "iot-platform").apply { isDaemon = true } }
    private var broker: Server? = null
    private var client: MqttClient? = null

    /** Tokens issued, by device name: SmartInit's Token and SmartPreInitToken's NewToken. */
    val tokens = ConcurrentHashMap<String, String>()
    val newTokens = ConcurrentHashMap<String, String>()

    /** One line per message handled, as printed. */
    val log = CopyOnWriteArrayList<String>()

    private class Device(val ProductKey: String, val DeviceName: String, val DeviceSecret: String)

    private fun devices(): List<Device> = File(cfg.dataDir, "mqtt-devices.json").reader(Charsets.UTF_8)
        .use { gson.fromJson(it, Array<Device>::class.java).toList() }

    private fun device(productKey: String?, deviceName: String?) =
        devices().firstOrNull { it.ProductKey == productKey && it.DeviceName == deviceName }

    /** Admits the platform client, and a device whose password is the HMAC of its name, key and user name's time. */
    private val authenticator = IAuthenticator { clientId, username, password ->
        val pass = password?.toString(Charsets.UTF_8) ?: ""
        if (clientId == PLATFORM) return@IAuthenticator username == PLATFORM && pass == platformSecret
        val id = clientId.split("|")
        val user = username?.split("|") ?: emptyList()
        val d = device(id.getOrNull(0), id.getOrNull(1))
        val ok = d != null && user.size == 2 && user[0] == d.DeviceName &&
                pass == hmacSha256(d.DeviceSecret, "${d.ProductKey}${d.DeviceName}DeviceName${d.DeviceName}" +
                "ProductKey${d.ProductKey}Timestamp${user[1]}")
        note("connect $clientId: ${if (ok) "accepted" else "refused"}")
        ok
    }

    fun start(): IotPlatform {
        val props = Properties().apply {
            setProperty("host", "127.0.0.1"); setProperty("port", port.toString())
            setProperty("websocket_port", "disabled"); setProperty("persistence_enabled", "false")
            setProperty("allow_anonymous", "false"); setProperty("netty.epoll", "false")
            setProperty("telemetry_enabled", "false")
        }
        broker = Server().apply {
            startServer(MemoryConfig(props), emptyList(), null, authenticator, PermitAllAuthorizatorPolicy())
        }
        client = MqttClient("tcp://127.0.0.1:$port", PLATFORM, MemoryPersistence()).apply {
            setCallback(object : MqttCallback {
                override fun connectionLost(cause: Throwable?) = note("platform link lost: $cause")
                override fun deliveryComplete(token: IMqttDeliveryToken?) {}
                override fun messageArrived(topic: String, message: MqttMessage) {
                    val text = message.payload.toString(Charsets.UTF_8)
                    val at = System.currentTimeMillis()
                    replies.execute {
                        try { handle(topic, text, at) } catch (e: Exception) { note("bad message on $topic: $e") }
                    }
                }
            })
            connect(MqttConnectOptions().apply { userName = PLATFORM; password = platformSecret.toCharArray() })
            subscribe(arrayOf("+/SmartPreInit", "+/SmartPreInitToken", "SmartDeviceBase",
                "ext/ntp/+/+/request", "sys/+/+/thing/event/+/post"), intArrayOf(1, 1, 1, 1, 1))
        }
        note("broker and platform on tcp://127.0.0.1:$port")
        return this
    }

    fun stop() {
        try { client?.disconnect(); client?.close() } catch (_: Exception) {}
        broker?.stopServer()
        replies.shutdownNow()
    }

    private fun handle(topic: String, text: String, receivedAt: Long) {
        val parts = topic.split("/")
        when {
            // Its own answers go to "<key><name>/SmartPreInit", which the same filter matches.
            parts.size == 2 && (parts[1] == "SmartPreInit" || parts[1] == "SmartPreInitToken") &&
                    devices().any { it.ProductKey == parts[0] } ->
                answerInit(parts[0], parts[1], json(decode(text)))
            topic == "SmartDeviceBase" -> {
                val msg = json(decode(text))
                val con = msg.getAsJsonObject("Con")
                val signed = md5(str(con, "Dt") + str(con, "Mid") + str(con, "Sn")) == str(con, "Sign")
                note("${str(msg, "Met")} from ${str(con, "Sn")}: sign ${if (signed) "ok" else "wrong"}")
            }
            parts[0] == "ext" && parts.last() == "request" -> {
                val msg = json(text)
                val device = device(parts[2], parts[3])
                val params = msg.getAsJsonObject("params")
                val now = System.currentTimeMillis()
                reply("ext/ntp/${parts[2]}/${parts[3]}/response", parts[2], parts[3], "Ntp", mapOf(
                    "deviceSendTime" to params["deviceSendTime"].asLong, "serverRecvTime" to receivedAt, "serverSendTime" to now))
                note("Ntp from ${parts[3]}${if (device == null) " (unknown device)" else ""}")
            }
            parts[0] == "sys" && parts.last() == "post" -> {
                val msg = json(text)
                val code = if (device(parts[1], parts[2]) != null) 200 else 404
                reply("$topic" + "_reply", parts[1], parts[2], str(msg, "method"), mapOf("code" to code))
                note("${str(msg, "method")} from ${parts[2]}: ${msg["params"]} -> $code")
            }
        }
    }

    /** SmartInit / SmartPreInitToken: checks the device's password and Sign, and answers signed, with a new token. */
    private fun answerInit(productKey: String, kind: String, msg: JsonObject) {
        val con = msg.getAsJsonObject("Con")
        val name = str(con, "Sn")
        val d = device(productKey, name)
        val ok = d != null && str(con, "Pwd") == d.DeviceSecret &&
                md5(str(con, "Dt") + str(con, "Mid") + name + d.DeviceSecret) == str(con, "Sign")
        val mid = newMid()
        val token = hex(ByteArray(12).also(random::nextBytes))
        val data = if (!ok) emptyMap() else if (kind == "SmartPreInit") mapOf("Token" to token) else mapOf("NewToken" to token)
        if (ok) (if (kind == "SmartPreInit") tokens else newTokens)[name] = token
        val answer = mapOf("Met" to str(msg, "Met"), "CreateTime" to System.currentTimeMillis(), "Con" to mapOf(
            "Mid" to mid, "Code" to if (ok) "200" else "401", "Sign" to md5("2" + mid + name + (d?.DeviceSecret ?: "")), "Data" to data))
        publish("$productKey$name/$kind", encode(gson.toJson(answer)))
        note("${str(msg, "Met")} from $name: ${if (ok) "token $token" else "refused"}")
    }

    private fun reply(topic: String, productKey: String, deviceName: String, method: String, params: Any) {
        val now = System.currentTimeMillis()
        publish(topic, gson.toJson(mapOf("mid" to newMid(), "createTime" to now, "timestamp" to now, "method" to method,
            "productKey" to productKey, "deviceName" to deviceName, "version" to "1.0", "params" to params)))
    }

    /**
     * Sends a command to a device: plain JSON on sys/ and ext/ topics, Base64 of the Met/Con form on others,
     * as the devices read them. Returns its mid; passing an old mid sends the same command again.
     */
    fun sendCommand(topic: String, method: String, data: Any, mid: String = newMid(), createTime: Long = System.currentTimeMillis()): String {
        val text = if (topic.startsWith("sys") || topic.startsWith("ext"))
            gson.toJson(mapOf("mid" to mid, "createTime" to createTime, "timestamp" to createTime, "method" to method, "params" to data))
        else encode(gson.toJson(mapOf("Met" to method, "CreateTime" to createTime, "Con" to mapOf("Mid" to mid, "Data" to data))))
        publish(topic, text)
        note("command $method ($mid) to $topic")
        return mid
    }

    private fun publish(topic: String, text: String) = client!!.publish(topic, text.toByteArray(Charsets.UTF_8), 1, false)

    private fun note(line: String) {
        log.add(line)
        println("[iot] $line")
    }

    private fun newMid() = System.currentTimeMillis().toString() + hex(ByteArray(3).also(random::nextBytes))
    private fun json(text: String): JsonObject = JsonParser.parseString(text).asJsonObject
    private fun str(o: JsonObject?, key: String) = o?.get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""
    private fun decode(text: String) = String(Base64.getDecoder().decode(text.trim()), Charsets.UTF_8)
    private fun encode(text: String) = Base64.getEncoder().encodeToString(text.toByteArray(Charsets.UTF_8))
    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
    private fun md5(text: String) = hex(MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))).uppercase()
    private fun hmacSha256(key: String, text: String) = hex(Mac.getInstance("HmacSHA256").run {
        init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256")); doFinal(text.toByteArray(Charsets.UTF_8))
    })

    companion object {
        const val PLATFORM = "iot-platform"

        /**
         * Robolectric records bindService but creates no bound service; Android would create Paho's
         * MqttService and hand its binder to MqttAndroidClient. This does that for [app].
         */
        fun hostPahoService(app: Application) {
            val service = Robolectric.buildService(MqttService::class.java).create().get()
            shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, MqttService::class.java), service.onBind(Intent()))
        }
    }
}
