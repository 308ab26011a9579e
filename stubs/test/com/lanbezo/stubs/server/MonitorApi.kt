// Stand-in for the monitor servers (version 0 at https://monitor.example, version 1 at
// https://monitor.example:6600) and the router (http://router.example:10001): stores each upload,
// counts its events, answers period and sample counts from stubs/data/settings.json and the server
// list from stubs/data/router.json.
package com.lanbezo.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.time.Instant

class MonitorApi(private val s: StubServer) {
    private val uploads = JsonArray()
    private val counts = LinkedHashMap<String, IntArray>() // event name -> uploads, total, errors

    fun route(c: StubServer.Call): StubServer.Reply? = when (c.path) {
        V0_PATH -> upload(c, 0)
        V1_PATH -> upload(c, 1)
        ROUTER_PATH -> router(c)
        else -> null
    }

    private fun upload(c: StubServer.Call, version: Int): StubServer.Reply {
        val events = c.body.entrySet().firstOrNull { it.value.isJsonArray }?.value?.asJsonArray ?: JsonArray()
        synchronized(uploads) {
            uploads.add(JsonObject().apply {
                addProperty("Time", Instant.now().toString()); addProperty("Version", version); addProperty("Port", c.port)
                add("Body", c.body)
            })
            for (e in events) {
                val o = e.asJsonObject
                val n = counts.getOrPut(o.str("Name")) { IntArray(3) }
                n[0]++; n[1] += o.int("Total"); n[2] += o.int("Errors")
            }
        }
        val set = s.readData("settings.json").asJsonObject.getAsJsonObject("monitor")
        val note = "v$version ${events.size()} events ${events.joinToString(",") { it.asJsonObject.str("Name") }}"
        if (version == 0) {
            val data = JsonObject().apply { for (k in listOf("period", "maxSamples", "maxErrors")) add(k, set.get(k)) }
            return s.result(200, "ok", data, note = note)
        }
        return s.json(JsonObject().apply { addProperty("code", 200); addProperty("message", "ok"); add("data", set) }, note = note)
    }

    private fun router(c: StubServer.Call): StubServer.Reply {
        val list = s.readData("router.json")
        return s.json(JsonObject().apply { addProperty("code", 200); addProperty("message", "ok"); add("data", list) },
            note = "${list.asJsonObject.getAsJsonArray("services").size()} addresses")
    }

    fun summary(): JsonObject = synchronized(uploads) {
        JsonObject().apply {
            addProperty("uploads", uploads.size())
            add("events", JsonObject().apply {
                for ((name, n) in counts) add(name, JsonObject().apply {
                    addProperty("uploads", n[0]); addProperty("total", n[1]); addProperty("errors", n[2])
                })
            })
            add("last", JsonArray().apply { uploads.takeLast(10).forEach { add(it) } })
        }
    }

    private fun JsonObject.str(k: String): String = get(k)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
    private fun JsonObject.int(k: String): Int = get(k)?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
    private fun JsonArray.takeLast(n: Int): List<JsonElement> = toList().takeLast(n)

    companion object {
        const val V0_PATH = "/api/monitor/upload"
        const val V1_PATH = "/api/v1/monitor/upload"
        const val ROUTER_PATH = "/router/list"
    }
}
