// Stand-in for the app update server (UpdateManager): the version answer comes from
// stubs/data/update.json (one entry per AppID); the download serves an APK with that package name and
// version, made with aapt and signed (jarsigner's JarSigner API) at start by a key generated at start (nothing binary
// is committed). A second copy signed by another key is served for the refusal case.
package com.lanbezo.stubs.server

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpsExchange
import java.io.File
import java.security.KeyStore
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile
import jdk.security.jarsigner.JarSigner

class UpdateApi(private val s: StubServer) {
    private val dir get() = File(s.cfg.workDir, "update")
    private val ready = CountDownLatch(1)

    private fun entries() = s.readData("update.json").asJsonObject

    fun route(c: StubServer.Call): StubServer.Reply? {
        if (c.path == CHECK_PATH) return check(c)
        if (!c.path.startsWith(DOWNLOAD_PREFIX)) return null
        ready.await(90, TimeUnit.SECONDS)
        val f = File(dir, c.path.removePrefix(DOWNLOAD_PREFIX))
        if (f.parentFile != dir || !f.isFile) return s.json(JsonObject().apply { addProperty("error", "no such file") }, 404)
        return StubServer.Reply(200, f.readBytes(), "application/vnd.android.package-archive", "${f.length()} bytes")
    }

    private fun check(c: StubServer.Call): StubServer.Reply {
        if (!StubServer.signOk(c.body, "")) return s.result(4003, "签名错误", null)
        val appId = c.body.get("AppID")?.asString ?: ""
        val e = entries().getAsJsonObject(appId) ?: return s.result(4004, "未找到应用", null, note = appId)
        val host = c.ex.requestHeaders.getFirst("Host") ?: "signinapp.example"
        val base = (if (c.ex is HttpsExchange) "https://" else "http://") + host
        val other = e.get("SignedBy")?.asString == "other"
        val data = JsonObject().apply {
            for (k in listOf("UpdateMode", "Version", "UpdateDetail", "UpdateTime", "VersionCode")) add(k, e.get(k))
            addProperty("UpdateUrl", "$base$DOWNLOAD_PREFIX")
            addProperty("DownloadUrl", "$base$DOWNLOAD_PREFIX${apkName(appId, other)}")
        }
        return s.result(200, "ok", data, note = "$appId -> ${e.get("VersionCode")}")
    }

    /** PEM certificate of the key that signs the served packages (GET /_stub/signer). */
    fun signer(): StubServer.Reply {
        ready.await(90, TimeUnit.SECONDS)
        val f = File(dir, "signer.pem")
        return if (f.isFile) StubServer.Reply(200, f.readBytes(), "application/x-pem-file", f.path)
        else s.json(JsonObject().apply { addProperty("error", "no signer") }, 404)
    }

    private fun apkName(appId: String, other: Boolean = false) =
        appId.replace(Regex("[^A-Za-z0-9._-]"), "_") + (if (other) "-othersigned" else "") + ".apk"

    /** Makes and signs one APK per entry of update.json. Failures are printed: the rest of the server still runs. */
    fun prepare() {
        try {
            dir.mkdirs()
            for (alias in listOf("update", "other")) {
                val ks = File(dir, "$alias.jks")
                if (ks.exists()) continue
                run("keytool", "-genkeypair", "-keystore", ks.path, "-storepass", PASS, "-keypass", PASS, "-alias", alias,
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=stub $alias signer")
            }
            run("keytool", "-exportcert", "-rfc", "-keystore", File(dir, "update.jks").path, "-storepass", PASS,
                "-alias", "update", "-file", File(dir, "signer.pem").path)
            for ((appId, v) in entries().entrySet()) {
                val e = v.asJsonObject
                val work = File(dir, "build-" + apkName(appId)).apply { mkdirs() }
                File(work, "AndroidManifest.xml").writeText(
                    """<?xml version="1.0" encoding="utf-8"?>
                    |<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="${e.get("PackageName").asString}"
                    |    android:versionCode="${e.get("VersionCode").asInt}" android:versionName="${e.get("Version").asString}">
                    |    <application android:label="stub update" />
                    |</manifest>
                    |""".trimMargin()
                )
                val unsigned = File(work, "unsigned.apk")
                // Unlike the real update server, whose download is an app build, this package is
                // made from the manifest alone with no code or resources, so it matches only in
                // package name and version.
                run("aapt", "package", "-f", "-M", File(work, "AndroidManifest.xml").path, "-I", FRAMEWORK, "-F", unsigned.path)
                for ((alias, other) in listOf("update" to false, "other" to true)) {
                    ZipFile(unsigned).use { zip -> File(dir, apkName(appId, other)).outputStream().use { signer(alias).sign(zip, it) } }
                }
            }
            println("[stub] update packages in $dir (signer certificate ${File(dir, "signer.pem")})")
        } catch (e: Exception) {
            println("[stub] update packages not made: $e")
        } finally {
            ready.countDown()
        }
    }

    /** jarsigner's signing, in process: the key generated by keytool in <work>/update/<alias>.jks. */
    private fun signer(alias: String): JarSigner {
        val ks = KeyStore.getInstance("PKCS12").apply { File(dir, "$alias.jks").inputStream().use { load(it, PASS.toCharArray()) } }
        val entry = ks.getEntry(alias, KeyStore.PasswordProtection(PASS.toCharArray())) as KeyStore.PrivateKeyEntry
        return JarSigner.Builder(entry).digestAlgorithm("SHA-256").signatureAlgorithm("SHA256withRSA").build()
    }

    private fun run(vararg cmd: String) {
        val p = ProcessBuilder(*cmd).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader().readText()
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) throw IllegalStateException("${cmd[0]} failed: $out")
    }

    companion object {
        const val CHECK_PATH = "/app/version"
        const val DOWNLOAD_PREFIX = "/app/download/"
        const val PASS = "stubpass"
        const val FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
    }
}
