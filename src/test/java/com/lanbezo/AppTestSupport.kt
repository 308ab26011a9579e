package com.lanbezo

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.lanbezo.stubs.server.StubConfig
import com.lanbezo.stubs.server.StubServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Runs the app's main looper and its own threads until [done] holds, as a device's time passes. */
fun settle(timeoutMs: Long = 15000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

/** The next screen the app started, waiting for it. */
fun nextScreen(timeoutMs: Long = 15000): Intent? {
    var next: Intent? = null
    settle(timeoutMs) { next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; next != null }
    return next
}

/** The texts of the app's own toasts (they carry their own view) and of the latest plain one. */
fun toasts(): List<String> = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
    .mapNotNull { toast -> toast.view?.let { texts(it).joinToString(" ") } } + listOfNotNull(ShadowToast.getTextOfLatestToast())

/** Whether a toast with [text] has been shown. */
fun shown(text: String) = toasts().contains(text) || ShadowToast.showedToast(text)

private fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The stand-in servers on their usual ports, with the opening records in a file of this run. */
fun startStubServer(): StubServer =
    StubServer(StubConfig(arrayOf("records=" + File.createTempFile("records", ".jsonl").path))).start()

/** ARouter keeps its state in statics that outlive one test's application. */
fun resetRouter() {
    ARouter.openDebug()
    ARouter.getInstance().destroy()
}
