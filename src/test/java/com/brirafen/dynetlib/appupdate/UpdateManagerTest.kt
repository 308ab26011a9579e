/*
 * Runs the check, download and install flow of UpdateManager against a local stub server. The app
 * gets the stub signer's certificate as its own signature, and ShadowApkSignatureVerifier checks
 * the downloaded package against it. update runs the version check, then, if a download URL came
 * back, downloads and installs. Each test then inspects the started activity or its absence.
 */
package com.brirafen.dynetlib.appupdate

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.Signature
import android.os.Looper
import com.brirafen.dynetlib.bean.request.AppUpdateBean
import com.lanbezo.stubs.ShadowApkSignatureVerifier
import com.lanbezo.stubs.server.StubConfig
import com.lanbezo.stubs.server.StubServer
import java.net.URL
import java.security.cert.CertificateFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowApkSignatureVerifier::class])
class UpdateManagerTest {
    /**
     * HTTPS answers on 28473 and the stub's own endpoints on 28474; alt and monitor get -1.
     */
    private val server = StubServer(StubConfig(arrayOf("https=28473", "alt=-1", "monitor=-1", "router=28474"))).start()
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun installSignedApp() {
        val pem = URL("http://127.0.0.1:28474/_stub/signer").readText()
        val cert = CertificateFactory.getInstance("X.509").generateCertificate(pem.byteInputStream())
        // A download is then accepted only when it is signed by the same key.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature(cert.encoded))
    }

    @After
    fun stop() = server.stop()

    /**
     * Pumps the main looper every 20 ms until done or 30 seconds pass; a timeout does not fail
     * here, so the assertions that follow catch it.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
    }

    /** Checks [appId]; a newer version is downloaded and installed. Returns the check's answer. */
    private fun update(appId: String): String? {
        var answer: String? = null
        var url: String? = null
        UpdateManager.instance.init(app, appId).getOnlineAppVersionStatus("https://signinapp.example:28473/app/version",
            object : VersionCheckListener<AppUpdateBean> {
                // The answer becomes the version code, such as 200; a failed check stores its
                // message instead.
                override fun onSuccess(t: AppUpdateBean) { url = t.DownloadUrl; answer = "${t.VersionCode}" }
                override fun onFailed(msg: String) { answer = msg }
            })
        await { answer != null }
        // Downloads and installs only when the check gave a URL.
        url?.let {
            var saved: String? = null
            UpdateManager.instance.startDownloadApkFile(it, UpdateManager.getApkCacheDir(app), object : ApkDownListener {
                override fun onProgress(read: Long, count: Long, done: Boolean) {}
                override fun onSuccess(path: String) { saved = path }
                // A failure is stored too, so that await ends.
                override fun onFailed(throwable: Throwable?) { saved = "$throwable" }
            })
            await { saved != null }
            UpdateManager.instance.installApk(app)
        }
        return answer
    }

    @Test
    fun newerVersionIsDownloadedAndOpensInstaller() {
        assertEquals("200", update("DGJQS_Android"))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The installer receives a content URI from the file provider, not a file path.
        assertEquals("content://com.lanbezo.dyfileprovider/update/com.lanbezo.apk", intent.data.toString())
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The finished download's notification opens the installer through an immutable intent,
        // as Android 12 and later require.
        UpdateManager.instance.createNotification(app)
        UpdateManager.instance.notifyDownloadProgress(100)
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(UpdateManager.notificationID)
        assertTrue(posted.contentIntent.isImmutable)
    }

    @Test
    fun olderVersionIsNoUpdate() {
        // An older version fails the check with the up-to-date message, so nothing is downloaded
        // or started.
        assertEquals("已是最新版本", update("DGJQS_Old"))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun packageSignedByOtherKeyIsRefused() {
        // The check succeeds, but the package signed by another key starts no installer.
        assertEquals("200", update("DGJQS_OtherKey"))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
