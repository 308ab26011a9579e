/*
 * Walks the app update flow against StubServer for three app ids: a version check, a download
 * shown in a progress notification, then the install step. The app's own package is first given
 * the signing certificate the server publishes. DGJQS_Android then gets a newer version that opens
 * an installer, DGJQS_Old gets no newer version, and DGJQS_OtherKey gets a download whose install
 * step opens no installer. Listener results come on the main looper, so await idles it until the
 * answer is set or 30 seconds pass.
 */
package com.lanbezo.examples

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.pm.Signature
import android.os.Looper
import com.brirafen.dynetlib.appupdate.ApkDownListener
import com.brirafen.dynetlib.appupdate.UpdateManager
import com.brirafen.dynetlib.appupdate.VersionCheckListener
import com.brirafen.dynetlib.bean.request.AppUpdateBean
import com.lanbezo.stubs.ShadowApkSignatureVerifier
import com.lanbezo.stubs.server.StubConfig
import com.lanbezo.stubs.server.StubServer
import java.net.URL
import java.security.cert.CertificateFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * README example (issue 9): check, download and install an app update from the stand-in's update endpoints.
 * ShadowApkSignatureVerifier reads the package's signer as a device does (Robolectric cannot on the JVM).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowApkSignatureVerifier::class])
class UpdateExample {
    /**
     * The HTTPS port matches https=28453 in the server config in run.
     */
    private val base = "https://signinapp.example:28453"
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** Listener results come on the main looper: run it until [done] holds. */
    private fun await(done: () -> Boolean) {
        // Returns quietly on timeout; the callers' own checks then show what is missing.
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Version check for [appId]; returns the download address of a newer version, or null. */
    private fun check(appId: String): String? {
        // answer ends the wait whether the check succeeds or fails, while url is set only on
        // success, so a failed check returns null.
        var answer: String? = null
        var url: String? = null
        // init runs again for each app id on the shared UpdateManager instance, so each check is
        // made for the id passed in.
        UpdateManager.instance.init(app, appId).getOnlineAppVersionStatus("$base/app/version",
            object : VersionCheckListener<AppUpdateBean> {
                override fun onSuccess(t: AppUpdateBean) {
                    url = t.DownloadUrl
                    answer = "newer version ${t.Version} (code ${t.VersionCode}): ${t.UpdateDetail}, ${t.DownloadUrl}"
                }
                override fun onFailed(msg: String) { answer = "no update: $msg" }
            })
        await { answer != null }
        println("$appId check -> $answer")
        return url
    }

    /** Download with printed progress, then the install step; prints what the installer intent carries. */
    private fun downloadAndInstall(appId: String, url: String): Boolean {
        val manager = UpdateManager.instance
        var result: String? = null
        // The last percent printed; starting at -1 makes the first progress call print, even at
        // 0%.
        var shown = -1
        manager.createNotification(app)
        manager.startDownloadApkFile(url, UpdateManager.getApkCacheDir(app), object : ApkDownListener {
            override fun onProgress(read: Long, count: Long, done: Boolean) {
                // Integer percent of bytes read, e.g. 512 of 2048 bytes gives 25; an unknown or
                // zero length gives 0 instead of dividing by zero.
                val percent = if (count > 0) (read * 100 / count).toInt() else 0
                manager.notifyDownloadProgress(percent)
                // Prints only when the percent changes, so many chunks within the same percent
                // give one line.
                if (percent != shown) println("$appId download ${percent}% ($read/$count bytes)").also { shown = percent }
            }
            override fun onSuccess(path: String) { result = "saved $path" }
            override fun onFailed(throwable: Throwable?) { result = "failed $throwable" }
        })
        await { result != null }
        println("$appId download -> $result")
        // Reads back the notification that createNotification and notifyDownloadProgress posted
        // under UpdateManager.notificationID.
        val note = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(UpdateManager.notificationID)
        println("$appId notification -> ${note.extras.getCharSequence(Notification.EXTRA_TITLE)} " +
            "${note.extras.getCharSequence(Notification.EXTRA_TEXT)}, tap opens installer: ${note.contentIntent != null}")
        // installApk either starts an installer activity or starts nothing; nextStartedActivity
        // tells the two apart.
        manager.installApk(app)
        val intent = shadowOf(app).nextStartedActivity
        if (intent == null) println("$appId install -> refused (no installer opened)")
        else println("$appId install -> installer intent: action=${intent.action} data=${intent.data} type=${intent.type} " +
            "flags=0x${Integer.toHexString(intent.flags)}")
        // True only when an installer intent was started, which run asserts for each downloaded
        // id.
        return intent != null
    }

    @Test
    fun run() {
        // Port 28454 serves the plain HTTP address the signer certificate is fetched from below.
        val server = StubServer(StubConfig(arrayOf("https=28453", "alt=-1", "monitor=-1", "router=28454"))).start()
        try {
            // The device: this app (com.lanbezo, versionCode 1) installed and signed by the key that signs the served package.
            val pem = URL("http://127.0.0.1:28454/_stub/signer").readText()
            // Parses the PEM text served by the stub into an X.509 certificate.
            val cert = CertificateFactory.getInstance("X.509").generateCertificate(pem.byteInputStream())
            // Makes that certificate's DER encoding the only signature of this app's installed
            // package.
            shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature(cert.encoded))

            val url = check("DGJQS_Android")
            assertNotNull(url)
            assertEquals(true, downloadAndInstall("DGJQS_Android", url!!))

            // For this id the check reports no newer version, so check returns null.
            assertNull(check("DGJQS_Old"))

            val other = check("DGJQS_OtherKey")
            // other!! throws if this id has no newer version; otherwise the download runs and the
            // install step must open no installer.
            assertEquals(false, downloadAndInstall("DGJQS_OtherKey", other!!))
        } finally {
            server.stop()
        }
    }
}
