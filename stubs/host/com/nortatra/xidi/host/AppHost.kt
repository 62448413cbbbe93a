// Stand-in for the phone's part of running the app (Robolectric is the app's host): starts the
// API server stand-in, launches activities the app starts, runs the main looper, reports and
// screenshots what is showing. Used by the start command (AppStart) and the tests.
package com.nortatra.xidi.host

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.Gravity
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.nortatra.xidi.ui.activity.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.api.ApiServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

class AppHost {

    companion object {
        /** One API server stand-in per JVM; the app's base URL setting points at it. */
        val server: ApiServer by lazy {
            ApiServer.start().also { System.setProperty("xidi.api.base_url", it.baseUrl()) }
        }
    }

    private val controllers = ArrayList<ActivityController<out Activity>>()
    /** Activities started for a result: the started one, the caller and the intent it asked with. */
    private val awaitingResult = ArrayList<Triple<Activity, Activity, Intent>>()

    init {
        server
    }

    /** Starts the launcher activity, as the phone does when the app icon is tapped. */
    fun launch(): Activity {
        start(Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
            .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        return pump()
    }

    /** Starts one activity for this intent and returns it. */
    fun start(intent: Intent, caller: Activity? = null): Activity {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(cls, intent)
        controllers.add(controller)
        controller.setup()
        if (caller != null) awaitingResult.add(Triple(controller.get(), caller, intent))
        return controller.get()
    }

    /** Starts what the app asked for; a finished activity's result goes back to its caller. */
    private fun startRequested() {
        // Requests for a result come from the activity in front, the one the user acts on.
        val caller = controllers.map { it.get() }.lastOrNull { !it.isFinishing && !it.isDestroyed }
        val forResult = if (caller == null) emptyList() else
            generateSequence { shadowOf(caller).nextStartedActivityForResult }.map { it.intent to caller }.toList()
        // Robolectric hands started intents back newest first: start them in the order the app asked.
        val requested = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()
        requested.asReversed().forEach { intent ->
            if (intent.component != null) start(intent, forResult.firstOrNull { it.first === intent }?.second)
            shadowOf(Looper.getMainLooper()).idle()
        }
        awaitingResult.filter { it.first.isFinishing }.forEach { (started, caller, intent) ->
            awaitingResult.removeAll { it.first === started }
            val shadow = shadowOf(started)
            shadowOf(caller).receiveResult(intent, shadow.resultCode, shadow.resultIntent)
        }
    }

    /**
     * Runs the main looper for [millis] while background work (network, IM) finishes, starting
     * each activity the app asks for; returns the activity on top.
     */
    fun pump(millis: Long = 300): Activity {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            startRequested()
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
        return top()
    }

    /** Runs the looper until [done] holds, for at most [millis]. */
    fun pumpUntil(millis: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            pump(20)
            if (done()) return true
        }
        return done()
    }

    /** The activity on top: the last one started that is not finishing (else the last one started). */
    fun top(): Activity = controllers.map { it.get() }.let { all -> all.lastOrNull { !it.isFinishing && !it.isDestroyed } ?: all.last() }

    /** Re-creates the activity on top from its saved state, as the phone does on rotation; returns the new one. */
    fun recreate(): Activity {
        val controller = controllers.last { it.get() === top() }
        controller.recreate()
        return pump()
    }

    /** Dialog fragments showing in [activity], its child fragments included. */
    fun dialogFragments(activity: Activity = top()): List<DialogFragment> {
        fun walk(fm: FragmentManager): List<DialogFragment> = fm.fragments.flatMap {
            (if (it is DialogFragment && it.dialog?.isShowing == true) listOf(it) else emptyList()) +
                (if (it.isAdded) walk(it.childFragmentManager) else emptyList())
        }
        return if (activity is FragmentActivity) walk(activity.supportFragmentManager) else emptyList()
    }

    /** Every dialog window showing, plain dialogs included. */
    fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** What is showing, one line. */
    fun describe(): String {
        val activity = top()
        val names = dialogFragments(activity).map { it.javaClass.simpleName }.ifEmpty {
            dialogs().map { it.javaClass.simpleName }
        }
        return "activity: ${activity.javaClass.name}; dialogs: ${if (names.isEmpty()) "none" else names.joinToString()}"
    }

    /** Draws the top activity and its showing dialogs into a PNG file. */
    fun screenshot(file: File): File {
        val decor = top().window.decorView
        val width = decor.width.coerceAtLeast(1)
        val height = decor.height.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        dialogs().forEach { dialog ->
            canvas.drawColor(Color.argb(100, 0, 0, 0))
            val view: View = dialog.window!!.decorView
            val w = view.width.coerceAtMost(width)
            val h = view.height.coerceAtMost(height)
            val gravity = dialog.window!!.attributes.gravity and Gravity.VERTICAL_GRAVITY_MASK
            val top = when (gravity) {
                Gravity.BOTTOM -> height - h
                Gravity.TOP -> 0
                else -> (height - h) / 2
            }
            canvas.save()
            canvas.translate(((width - w) / 2).toFloat(), top.toFloat())
            view.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** Ends every activity the host started, as the phone does when the app is closed. */
    fun close() {
        controllers.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        controllers.clear()
    }
}
