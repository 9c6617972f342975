package com.mo.kosaf.service

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.mo.kosaf.ui.IntroActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PririRaListenerServiceTest {
    @Test
    fun dataPushShowsTheNoticeThatOpensTheAppAndANewTokenIsKept() {
        val service = Robolectric.buildService(PririRaListenerService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("kosaf@fcm").addData("title", "공지").addData("body", "점검 안내").build())
        service.onMessageReceived(RemoteMessage.Builder("kosaf@fcm").addData("title", "공지").addData("body", " ").build())

        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notices = shadowOf(manager).allNotifications
        assertEquals(1, notices.size)
        assertEquals("점검 안내", notices[0].extras.getString(NotificationCompat.EXTRA_TEXT))
        val tap = shadowOf(notices[0].contentIntent).savedIntent
        assertEquals(IntroActivity::class.java.name, tap.component!!.className)
        assertTrue(tap.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)

        service.onNewToken("token-1")
        assertEquals("token-1", service.getSharedPreferences("KOSAF_APP_PREFERENCES", Context.MODE_PRIVATE).getString("PUSH_TOKEN", null))
    }
}
