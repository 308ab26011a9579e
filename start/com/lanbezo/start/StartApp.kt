/*
 * Runs the app from a script of user commands inside one Robolectric test. start wraps the app's
 * network listener, opens the launch intent, then loops. On each pass, settle runs the main looper
 * and follows new screens, services, finishing screens, toasts and dialogs, the first permission
 * request is answered, and one command acts on the top screen or the showing dialog. Activity
 * controllers form a back stack whose last entry is the current screen, and it is torn down top
 * first when the loop ends.
 */
package com.lanbezo.start

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.brirafen.dynetlib.http.DyRequestApi
import com.brirafen.dynetlib.http.api.IDyConnectListener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

/**
 * Runs the app the way a device does, with Robolectric as its host: the Application from the
 * manifest, the launcher activity from the launcher intent, the services it starts, and every
 * screen that is navigated to. Each screen it lands on is printed with the texts of its views.
 * A user's actions are read line by line from the file named by -Dstart.script (or from standard
 * input): type <id> <text> | click <id> | clicktext <text> | longclick <id> |
 * dialog <positive|negative> | back | scan <scanner number> <code> | wait <ms> | screen | quit.
 * -Dstart.permissions=deny refuses the permission dialog.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Controllers in the order their screens opened; settle pops a finishing top and resumes the
     * one below.
     */
    private val stack = ArrayList<ActivityController<out Activity>>()
    /**
     * Toasts already seen; a rise in the shown count prints only the latest toast, so several
     * toasts in one pass print as one.
     */
    private var toastCount = 0
    /**
     * The last dialog printed; while it is showing, find, clickText and the dialog command act on
     * it first.
     */
    private var lastDialog: Dialog? = null
    /**
     * Once set, no later permission request is answered.
     */
    private var permissionsAnswered = false

    @Test
    fun start() {
        // The app's Application must implement IDyConnectListener, or this cast fails before
        // anything opens.
        val listener = app as IDyConnectListener
        // Prints what the network library tells the app (its listener), then hands it on.
        DyRequestApi.INSTANCE.init(app, object : IDyConnectListener {
            override fun onInitExpired() = println("[listener] onInitExpired").also { listener.onInitExpired() }
            override fun onServerExpired(baseUrl: String) =
                println("[listener] onServerExpired $baseUrl").also { listener.onServerExpired(baseUrl) }
        })
        // The manifest must declare a launcher activity, or this throws.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        open(launch)
        val script = System.getProperty("start.script")
        // An unset or empty start.script reads commands from standard input.
        val input = BufferedReader(if (script.isNullOrEmpty()) InputStreamReader(System.`in`) else File(script).reader())
        val deny = System.getProperty("start.permissions") == "deny"
        while (true) {
            settle(600)
            if (!permissionsAnswered) answerPermissions(deny)
            // End of input ends the loop just like quit.
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            // The limit keeps the rest of the line as one text: "type etCode 12 34" gives ["type",
            // "etCode", "12 34"]; clicktext takes everything after the first space.
            val words = line.split(" ", limit = 3)
            when (words[0]) {
                "type" -> (find(words[1]) as EditText).setText(words.getOrElse(2) { "" })
                "click" -> find(words[1]).performClick()
                "clicktext" -> clickText(line.substringAfter(" "))
                "longclick" -> find(words[1]).performLongClick()
                "scan" -> File(System.getProperty("start.devsim"), "scan${words[1]}.codes").appendText(words.getOrElse(2) { "" } + "\n")
                "dialog" -> (lastDialog as? AlertDialog)?.getButton(
                    if (words[1] == "positive") AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE)?.performClick()
                "back" -> stack.lastOrNull()?.get()?.onBackPressed()
                "wait" -> settle(words[1].toLong())
                "screen" -> printScreen()
                "quit" -> break
                else -> println("unknown command: $line")
            }
            // Stops once the last screen has finished and been popped.
            if (stack.isEmpty()) { println("the app has closed"); break }
        }
        // Top screen first; runCatching keeps one failing teardown from skipping the rest.
        stack.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    /** The user's answer to the permission dialog that the current screen shows. */
    private fun answerPermissions(deny: Boolean) {
        // Returning here without setting permissionsAnswered means the check is tried again after
        // the next command.
        val activity = stack.lastOrNull()?.get() ?: return
        val request = shadowOf(activity).lastRequestedPermission ?: return
        permissionsAnswered = true
        println("permission dialog: ${request.requestedPermissions.joinToString()} -> ${if (deny) "deny" else "allow"}")
        // Granting before delivering the result means later permission checks by the app see the
        // grant.
        if (!deny) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val result = if (deny) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED
        // One answer for every requested permission, in an array of the same length.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
        settle(600)
    }

    private fun open(intent: Intent) {
        // An intent for the system (the permission dialog, the installer, a browser) opens no screen here.
        if (intent.component == null) return println("intent to the system: ${intent.action} ${intent.data ?: ""}")
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup() takes the screen through create, start, post-create, resume and visible, so it
        // is on screen before printScreen.
        val controller = Robolectric.buildActivity(cls, intent).setup()
        stack.add(controller)
        printScreen()
    }

    /** Lets the main looper and the app's own threads run for [ms], following navigation. */
    private fun settle(ms: Long) {
        // do-while, so even settle(0) makes one pass.
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idle()
            startServices()
            // The application's started activities are checked before the top screen's. An opened
            // screen skips the rest of the pass, and continue goes to the deadline test, so each
            // pass opens at most one screen.
            val next = shadowOf(app).nextStartedActivity ?: stack.lastOrNull()?.let { shadowOf(it.get()).nextStartedActivity }
            if (next != null) { open(next); continue }
            val top = stack.lastOrNull()
            // A finishing top is popped and destroyed, and the screen below is restarted, resumed
            // and printed.
            if (top != null && top.get().isFinishing) {
                stack.remove(top)
                runCatching { top.pause().stop().destroy() }
                stack.lastOrNull()?.let { it.restart().resume(); printScreen() }
            }
            printToastsAndDialogs()
            // The real sleep lets the app's own threads run; idleFor then advances the main
            // looper's clock by 20 ms so delayed posts come due. A 600 ms settle is thus at most
            // 30 such steps.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        } while (System.currentTimeMillis() < end)
    }

    private fun startServices() {
        // Takes one started service per call, so each settle pass starts at most one.
        val intent = shadowOf(app).nextStartedService ?: return
        val cls = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
        println("service started: ${cls.simpleName}")
        // The service is created and given one start command with flags 0 and start id 1; it is
        // not stopped here.
        Robolectric.buildService(cls, intent).create().startCommand(0, 1)
    }

    private fun printToastsAndDialogs() {
        val toasts = ShadowToast.shownToastCount()
        if (toasts > toastCount) {
            toastCount = toasts
            val toast: Toast? = ShadowToast.getLatestToast()
            // A toast with its own view prints the texts of that view; otherwise its plain text is
            // printed.
            val text = toast?.view?.let { texts(it).joinToString(" ") } ?: ShadowToast.getTextOfLatestToast()
            println("toast: $text")
        }
        val dialog = ShadowDialog.getLatestDialog()
        // The identity check and isShowing make each dialog print once, and only while it is
        // shown.
        if (dialog != null && dialog !== lastDialog && dialog.isShowing) {
            lastDialog = dialog
            println("dialog: " + texts(dialog.window!!.decorView).joinToString(" | "))
        }
    }

    private fun find(idName: String): View {
        val activity = stack.last().get()
        // The id is looked up by its resource entry name in the app's package.
        val id = activity.resources.getIdentifier(idName, "id", activity.packageName)
        val root = lastDialog?.takeIf { it.isShowing }?.window?.decorView
        // A showing dialog is searched before the screen. A view found nowhere throws, which ends
        // the run with the test failing.
        return root?.findViewById(id) ?: activity.findViewById(id)
            ?: throw IllegalArgumentException("no view $idName on ${activity.javaClass.simpleName}")
    }

    /** Clicks the view showing [text], or the nearest clickable view around it (a list row). */
    private fun clickText(text: String) {
        val root = lastDialog?.takeIf { it.isShowing }?.window?.decorView ?: stack.last().get().window.decorView
        var view: View? = findText(root, text) ?: throw IllegalArgumentException("no view shows $text")
        // Climbs the parents until it reaches a clickable view; if no ancestor is clickable,
        // nothing is clicked.
        while (view != null && !view.isClickable) view = view.parent as? View
        view?.performClick()
    }

    /**
     * Depth first in child order, so the first visible view whose whole text matches wins; hidden
     * subtrees are skipped.
     */
    private fun findText(view: View, text: String): View? {
        if (view.visibility != View.VISIBLE) return null
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun printScreen() {
        val activity = stack.lastOrNull()?.get() ?: return
        println("screen: ${activity.javaClass.name}")
        println("  " + texts(activity.window.decorView).joinToString("\n  "))
    }

    /** The visible views with an id or a text, as "id: text". */
    private fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val out = ArrayList<String>()
        // Only positive ids are named; runCatching covers ids with no resource entry, which then
        // count as unnamed.
        val name = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        if (view is TextView) {
            // An empty EditText shows its hint, since its text alone would print nothing.
            val hint = if (view is EditText && view.text.isEmpty()) " (hint: ${view.hint ?: ""})" else ""
            // A text view is listed if it has text, a hint or an id, e.g. "tvTitle: Help".
            if (view.text.isNotEmpty() || hint.isNotEmpty() || name != null) out.add("${name ?: view.javaClass.simpleName}: ${view.text}$hint")
        } else if (name != null && view !is ViewGroup) {
            out.add("$name [${view.javaClass.simpleName}]")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) out.addAll(texts(view.getChildAt(i)))
        return out
    }
}
