// Stand-in for the IoT link platform (DyIotLink over HTTP): init issues a token to a device of
// stubs/data/iot-devices.json (serial number and password); later calls carry that token; status,
// data and config are stored per device and read back by getData/getConfig.
package com.lanbezo.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap

class IotApi(private val s: StubServer) {
    private val sessions = ConcurrentHashMap<String, String>() // token -> device serial number
    private val devices = ConcurrentHashMap<String, JsonObject>() // serial number -> stored state

    fun route(c: StubServer.Call): StubServer.Reply? {
        if (!c.path.startsWith(PREFIX)) return null
        val op = c.path.removePrefix(PREFIX)
        if (op == "init") return init(c)
        val sn = c.bearer()?.let { sessions[it] } ?: return result(4011, "设备未认证", null)
        val dev = device(sn)
        return synchronized(dev) {
            when (op) {
                "heart" -> { dev.addProperty("LastHeart", Instant.now().toString()); result(200, "ok", JsonObject(), note = sn) }
                "status" -> { dev.add("Status", c.body); result(200, "ok", JsonObject(), note = sn) }
                "setData" -> { dev.add("Data", c.body); result(200, "ok", JsonObject(), note = sn) }
                "getData" -> result(200, "ok", dev.get("Data") ?: JsonObject(), note = sn)
                "setConfig" -> {
                    val cfg = dev.getAsJsonObject("Config")
                    c.body.getAsJsonArray("ConfigList")?.forEach { cfg.add(it.asJsonObject.get("Key").asString, it.asJsonObject.get("Value")) }
                    result(200, "ok", JsonObject(), note = sn)
                }
                "getConfig" -> {
                    val cfg = dev.getAsJsonObject("Config")
                    val keys = if (c.body.get("IsAll")?.asBoolean != false) cfg.keySet().toList()
                    else c.body.getAsJsonArray("ConfigList")?.map { it.asJsonObject.get("Key").asString } ?: emptyList()
                    val list = JsonArray()
                    for (k in keys) list.add(JsonObject().apply { addProperty("Key", k); add("Value", cfg.get(k)) })
                    result(200, "ok", JsonObject().apply { add("ConfigList", list) }, note = sn)
                }
                else -> null
            }
        }
    }

    private fun init(c: StubServer.Call): StubServer.Reply {
        val sn = c.body.get("DeviceSn")?.asString ?: ""
        val known = s.readData("iot-devices.json").asJsonArray.map { it.asJsonObject }.firstOrNull { it.get("DeviceSn").asString == sn }
            ?: return result(4004, "设备不存在", null, note = sn)
        if (known.get("DevicePassword").asString != c.body.get("DevicePassword")?.asString) return result(4005, "设备密码错误", null, note = sn)
        val token = s.token()
        sessions[token] = sn
        device(sn).addProperty("Version", c.body.get("Version")?.asString)
        return result(200, "ok", JsonObject().apply { addProperty("Token", token) }, note = sn)
    }

    private fun device(sn: String) = devices.getOrPut(sn) { JsonObject().apply { add("Config", JsonObject()) } }

    private fun result(code: Int, msg: String, data: JsonElement?, status: Int = 200, note: String = "") =
        s.result(code, msg, data, status, note)

    fun summary(): JsonObject = JsonObject().apply { for ((sn, d) in devices) synchronized(d) { add(sn, d.deepCopy()) } }

    companion object {
        const val PREFIX = "/iot/"
    }
}
