package com.mo.kosaf

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (README): Robolectric hosts the app. It starts the app server stand-in,
 * publishes this build's version there, launches the launcher activity as Android would (or the
 * activity named by -Dstart.activity), grants the permissions asked for and presses the consent
 * buttons as a user would, follows every activity started and prints the visible texts of each
 * screen and dialog. Not a test: run it with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    private val userPresses = listOf(R.id.btn_confirm, R.id.btn_agree)
    private val callers = ArrayDeque<Pair<ActivityController<Activity>, ShadowActivityRequest>>()
    private var lastScreen = ""
    private var granted: ShadowActivity.PermissionsRequest? = null

    private class ShadowActivityRequest(val intent: Intent, val requestCode: Int)

    @Test
    fun start() {
        StartHost.prepare()
        StartHost.post("/mo/framework/version.json", "{\"android\":\"" + BuildConfig.VERSION_NAME + "\"}")
        val app = RuntimeEnvironment.getApplication()
        val intent = System.getProperty("start.activity")?.let { Intent().setClassName(app, it) }
            ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var controller = launch(intent)
        var quietSince = System.currentTimeMillis()
        val end = System.currentTimeMillis() + 120_000
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 10_000) {
            StartHost.until(1000) { false }
            val activity = controller.get()
            if (printScreen(activity)) quietSince = System.currentTimeMillis()
            val next = actAsUser(controller) ?: continue
            controller = next
            quietSince = System.currentTimeMillis()
        }
        val last = controller.get()
        println("== end: " + last.javaClass.simpleName + (if (last.isFinishing) " finished" else " waits") + " ==")
    }

    /** What the user and the system do next on this screen; a new screen when one was started. */
    private fun actAsUser(controller: ActivityController<Activity>): ActivityController<Activity>? {
        val activity = controller.get()
        val shadow = shadowOf(activity)
        shadow.lastRequestedPermission?.takeIf { it !== granted }?.let { request ->
            granted = request
            println("-- grants " + request.requestedPermissions.joinToString())
            shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }
        var started = shadow.nextStartedActivityForResult
        // the system's permission dialog, answered above
        while (started?.intent?.action == "android.content.pm.action.REQUEST_PERMISSIONS") started = shadow.nextStartedActivityForResult
        started?.let { started ->
            val component = started.intent.component
            if (component == null || component.packageName != activity.packageName) {
                println("-- leaves the app: " + started.intent)
                return null
            }
            if (started.requestCode >= 0) callers.addLast(controller to ShadowActivityRequest(started.intent, started.requestCode))
            return launch(started.intent)
        }
        if (activity.isFinishing && callers.isNotEmpty()) {
            val (caller, request) = callers.removeLast()
            shadowOf(caller.get()).receiveResult(request.intent, shadow.resultCode, shadow.resultIntent)
            return caller
        }
        for (id in userPresses) {
            val button = activity.findViewById<Button>(id)
            if (button != null && button.isShown && !activity.isFinishing) {
                println("-- presses \"" + button.text + "\"")
                button.performClick()
                return null
            }
        }
        return null
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): ActivityController<Activity> {
        println("-> starts " + intent.component!!.className)
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** Prints the screen's visible texts when they changed; tells whether they did. */
    private fun printScreen(activity: Activity): Boolean {
        val texts = mutableListOf<String>()
        collect(activity.window.decorView, texts)
        for (dialog in ShadowDialog.getShownDialogs().filter(Dialog::isShowing)) {
            texts.add("[dialog]")
            collect(dialog.window!!.decorView, texts)
        }
        val screen = "== " + activity.javaClass.simpleName + " ==\n" + texts.joinToString("\n") { "  $it" }
        if (screen == lastScreen) return false
        lastScreen = screen
        println(screen)
        return true
    }

    private fun collect(view: View, texts: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
