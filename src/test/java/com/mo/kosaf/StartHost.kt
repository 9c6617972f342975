package com.mo.kosaf

import android.os.Looper
import com.google.firebase.FirebaseApp
import com.mo.kosaf.server.AppServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/**
 * The host's part for the start tests and the start runner: the app server stand-in, Firebase's
 * default app (on a device its init provider makes it before the app starts), and running the
 * main looper while the app's background work goes on.
 */
object StartHost {

    fun prepare(): AppServer {
        val server = AppServer.shared()
        val app = RuntimeEnvironment.getApplication()
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        return server
    }

    /** Runs the main looper until done() holds or the time is up; gives done()'s last answer. */
    fun until(millis: Long = 15000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return done()
    }

    /** Sends body to the stand-in at path (as the server's operator would) and gives the status. */
    fun post(path: String, body: String, method: String = "POST"): Int {
        val conn = URL(AppServer.shared().url() + path).openConnection() as HttpURLConnection
        conn.requestMethod = method
        if (method == "POST") {
            conn.doOutput = true
            conn.outputStream.use { it.write(body.toByteArray()) }
        }
        return conn.responseCode.also { conn.disconnect() }
    }
}
