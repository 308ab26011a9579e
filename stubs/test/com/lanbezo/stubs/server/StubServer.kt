// Stand-in for the app's servers, which are not available here: the app API (https://signinapp.example),
// the monitor servers (https://monitor.example and https://monitor.example:6600), the router
// (http://router.example:10001), the IoT link and the app update endpoints. One JVM program on the JDK's
// com.sun.net.httpserver and Gson; its data lives in stubs/data, its TLS pair in stubs/certs.
package com.lanbezo.stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyFactory
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/** Settings: system properties "stub.<name>", overridden by program arguments "<name>=<value>". */
class StubConfig(args: Array<String> = emptyArray()) {
    private val map = HashMap<String, String>()

    init {
        for (a in args) {
            val i = a.indexOf('=')
            if (i > 0) map[a.substring(0, i).removePrefix("--")] = a.substring(i + 1)
        }
    }

    fun get(name: String, def: String): String = map[name] ?: System.getProperty("stub.$name") ?: def
    fun port(name: String, def: Int): Int = get(name, def.toString()).toInt()

    /** A folder of the checkout, found from the working folder or its parent (surefire runs in app/). */
    fun dir(name: String, rel: String): File {
        map[name]?.let { return File(it) }
        System.getProperty("stub.$name")?.let { return File(it) }
        val here = File(rel)
        return if (here.exists()) here else File("..", rel)
    }

    val httpsPort get() = port("https", 443)
    val altPort get() = port("alt", 4443)
    val monitorPort get() = port("monitor", 6600)
    val routerPort get() = port("router", 10001)
    val dataDir get() = dir("data", "stubs/data")
    val certDir get() = dir("certs", "stubs/certs")
    val recordsFile get() = File(get("records", "target/stub-server/records.jsonl"))
    val workDir get() = File(get("work", "target/stub-server"))
}

class StubServer(val cfg: StubConfig) {
    val gson: Gson = GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create()
    private val compact: Gson = GsonBuilder().disableHtmlEscaping().serializeNulls().create()
    private val random = SecureRandom()
    private val servers = ArrayList<HttpServer>()
    private val executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }

    /** Ports whose app API paths answer HTTP 500 (POST /_stub/fail). */
    val failing: MutableSet<Int> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    val app = AppApi(this)
    val monitor = MonitorApi(this)
    val iot = IotApi(this)
    val update = UpdateApi(this)

    fun readData(name: String): JsonElement = File(cfg.dataDir, name).reader(Charsets.UTF_8).use { JsonParser.parseReader(it) }

    fun token(): String = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    fun start(): StubServer {
        val ssl = sslContext()
        for (port in linkedSetOf(cfg.httpsPort, cfg.altPort, cfg.monitorPort)) {
            if (port < 0) continue
            val s = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 50)
            s.httpsConfigurator = HttpsConfigurator(ssl)
            add(s, port)
        }
        if (cfg.routerPort >= 0) add(HttpServer.create(InetSocketAddress("127.0.0.1", cfg.routerPort), 50), cfg.routerPort)
        Thread({ update.prepare() }, "stub-update-prepare").apply { isDaemon = true }.start()
        println("[stub] listening: https ${cfg.httpsPort}, ${cfg.altPort}, ${cfg.monitorPort}; http ${cfg.routerPort}; data ${cfg.dataDir}")
        return this
    }

    private fun add(s: HttpServer, port: Int) {
        s.createContext("/") { ex -> handle(ex, port) }
        s.executor = executor
        s.start()
        servers.add(s)
    }

    fun stop() {
        servers.forEach { it.stop(0) }
        servers.clear()
        executor.shutdownNow()
    }

    /** Certificate (PEM) and PKCS8 PEM private key from stubs/certs. */
    private fun sslContext(): SSLContext {
        val certFile = File(cfg.certDir, "server.pem")
        val keyFile = File(cfg.certDir, "server.key")
        val certs = certFile.inputStream().use { CertificateFactory.getInstance("X.509").generateCertificates(it) }.toTypedArray()
        val der = Base64.getMimeDecoder().decode(keyFile.readText().replace(Regex("-----[A-Z ]+-----"), ""))
        val key: PrivateKey = listOf("RSA", "EC").firstNotNullOf {
            runCatching { KeyFactory.getInstance(it).generatePrivate(PKCS8EncodedKeySpec(der)) }.getOrNull()
        }
        val ks = KeyStore.getInstance("PKCS12").apply { load(null, null); setKeyEntry("server", key, CharArray(0), certs) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, CharArray(0)) }
        return SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
    }

    class Reply(val status: Int, val body: ByteArray, val type: String, val note: String)

    fun json(body: JsonElement, status: Int = 200, note: String = ""): Reply =
        Reply(status, compact.toJson(body).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8", note)

    /** {"Code":..,"Message":..,"Data":..}, the app API's answer. */
    fun result(code: Int, message: String, data: JsonElement?, status: Int = 200, note: String = ""): Reply =
        json(JsonObject().apply {
            addProperty("Code", code); addProperty("Message", message); add("Data", data ?: JsonNull.INSTANCE)
        }, status, "Code=$code${if (code != 200) " $message" else ""} $note")

    class Call(val ex: HttpExchange, val port: Int, val path: String, val query: Map<String, String>, val raw: ByteArray) {
        val body: JsonObject by lazy {
            runCatching { JsonParser.parseString(String(raw, Charsets.UTF_8)).asJsonObject }.getOrElse { JsonObject() }
        }

        fun bearer(): String? = ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }?.substring(7)?.trim()
    }

    private fun handle(ex: HttpExchange, port: Int) {
        var reply: Reply
        val path = ex.requestURI.path.replace(Regex("/+"), "/").trimEnd('/').ifEmpty { "/" }
        try {
            val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
            val call = Call(ex, port, path, query, ex.requestBody.readBytes())
            reply = when {
                path.startsWith("/_stub/") -> admin(call)
                port in failing && app.owns(path) -> json(JsonObject().apply { addProperty("error", "failing") }, 500, "failing on purpose")
                else -> app.route(call) ?: monitor.route(call) ?: iot.route(call) ?: update.route(call)
                    ?: json(JsonObject().apply { addProperty("error", "no such path") }, 404)
            }
        } catch (e: Exception) {
            reply = json(JsonObject().apply { addProperty("error", e.toString()) }, 500, e.toString())
        }
        println("[stub] :$port ${ex.requestMethod} $path -> ${reply.status} ${reply.note}".trimEnd())
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        ex.responseBody.use { it.write(reply.body) }
    }

    private fun admin(c: Call): Reply {
        val port = c.query["port"]?.toInt() ?: c.port
        return when (c.path) {
            "/_stub/records" -> json(app.records())
            "/_stub/monitor" -> json(monitor.summary())
            "/_stub/iot" -> json(iot.summary())
            "/_stub/signer" -> update.signer()
            "/_stub/fail" -> { failing.add(port); json(state(), note = "port $port fails") }
            "/_stub/recover" -> { failing.remove(port); json(state(), note = "port $port recovered") }
            "/_stub/expire" -> { app.expireAll(); json(state(), note = "all sessions expired") }
            "/_stub/state" -> json(state())
            "/_stub/page" -> Reply(200, "<html><head><title>Stub page</title></head><body>Served by the stub server.</body></html>"
                .toByteArray(Charsets.UTF_8), "text/html; charset=utf-8", "page")
            else -> json(JsonObject().apply { addProperty("error", "no such path") }, 404)
        }
    }

    private fun state() = JsonObject().apply {
        add("failing", JsonArray().apply { failing.sorted().forEach { add(it) } })
        addProperty("sessions", app.sessionCount())
        addProperty("records", app.records().size())
    }

    companion object {
        fun md5(s: String): String =
            MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

        /** DiyiSignUtils.addSignMD5: sorted "k=v" pairs (nulls skipped) joined by "&", + "&key=" + key, MD5 upper case. */
        fun sign(body: JsonObject, key: String): String {
            val text = body.entrySet().filter { it.key != "Sign" && !it.value.isJsonNull }.sortedBy { it.key }
                .joinToString("&") { "${it.key}=${if (it.value.isJsonPrimitive) it.value.asString else it.value.toString()}" }
            return md5("$text&key=$key").uppercase()
        }

        fun signOk(body: JsonObject, key: String): Boolean =
            body.get("Sign")?.takeIf { it.isJsonPrimitive }?.asString == sign(body, key)

        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer(StubConfig(args)).start()
            Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
            Thread.currentThread().join()
        }
    }
}
