// Stand-in for the app API at https://signinapp.example (login, exclusive-code lookup, opening records):
// accounts from stubs/data/accounts.json, exclusive codes from stubs/data/codes.json.
package com.lanbezo.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lanbezo.stubs.server.StubServer.Companion.md5
import com.lanbezo.stubs.server.StubServer.Companion.signOk
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap

class AppApi(private val s: StubServer) {
    private val sessions = ConcurrentHashMap<String, JsonObject>()
    private val records = JsonArray()

    private fun accounts() = s.readData("accounts.json").asJsonArray.map { it.asJsonObject }
    private fun codes() = s.readData("codes.json").asJsonObject

    fun sessionCount() = sessions.size
    fun expireAll() = sessions.clear()
    fun records(): JsonArray = synchronized(records) { records.deepCopy() }

    fun owns(path: String) = path in PATHS

    fun route(c: StubServer.Call): StubServer.Reply? = when (c.path) {
        "/User/Login" -> login(c)
        "/Station/SelMobileByExclusiveCode" -> withSession(c) { acc -> lookup(c, acc) }
        "/Station/InsertExclusiveCodeScanHistory" -> withSession(c) { acc -> record(c, acc) }
        else -> null
    }

    private fun login(c: StubServer.Call): StubServer.Reply {
        val b = c.body
        if (!signOk(b, "")) return s.result(4003, "签名错误", null)
        val phone = b.get("Phone")?.asString ?: ""
        val acc = accounts().firstOrNull { it.get("Phone").asString == phone }
        if (acc == null || !md5(phone + acc.get("Password").asString).equals(b.get("Password")?.asString ?: "", true)) {
            return s.result(4002, "账号或密码错误", null)
        }
        val token = s.token()
        sessions[token] = acc
        val data = JsonObject().apply {
            addProperty("Token", token)
            addProperty("TenantId", acc.get("TenantId").asString)
            addProperty("AccountMobile", phone)
            addProperty("UserName", acc.get("UserName").asString)
            add("StationFirst", JsonObject().apply {
                addProperty("StationId", acc.get("StationId").asString)
                addProperty("StationName", acc.get("StationName").asString)
            })
        }
        return s.result(200, "ok", data, note = "login $phone")
    }

    /** Bearer token issued by login, and the request signed with it; HTTP 401 without a live session. */
    private fun withSession(c: StubServer.Call, block: (JsonObject) -> StubServer.Reply): StubServer.Reply {
        val token = c.bearer()
        val acc = token?.let { sessions[it] } ?: return s.result(401, "登录已过期", null, 401)
        if (!signOk(c.body, token)) return s.result(4003, "签名错误", null)
        return block(acc)
    }

    private fun lookup(c: StubServer.Call, acc: JsonObject): StubServer.Reply {
        val code = c.body.get("ExclusiveCode")?.asString ?: ""
        val mobile = codes().get(code)?.asString
        val data = JsonObject()
        if (mobile != null) data.addProperty("ExclusiveCodeMobile", mobile)
        return s.result(200, "ok", data, note = "$code -> ${mobile ?: "unknown"}")
    }

    private fun record(c: StubServer.Call, acc: JsonObject): StubServer.Reply {
        val rec = JsonObject()
        synchronized(records) {
            rec.addProperty("Id", records.size() + 1)
            rec.addProperty("Time", Instant.now().toString())
            rec.addProperty("Account", acc.get("Phone").asString)
            for (k in listOf("StationId", "UserCode", "Mobile", "Type", "Remark")) c.body.get(k)?.let { rec.add(k, it) }
            records.add(rec)
            val f = s.cfg.recordsFile
            f.absoluteFile.parentFile.mkdirs()
            f.appendText(rec.toString() + "\n")
        }
        return s.result(200, "ok", JsonObject().apply { add("Id", rec.get("Id")) }, note = "record ${rec.get("Id")} ${rec.get("UserCode")?.asString}")
    }

    companion object {
        val PATHS = setOf("/User/Login", "/Station/SelMobileByExclusiveCode", "/Station/InsertExclusiveCodeScanHistory")
    }
}
