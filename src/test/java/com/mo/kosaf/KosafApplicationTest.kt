package com.mo.kosaf

import android.app.NotificationManager
import com.nortevia.xecure.XApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KosafApplicationTest {

    @Test
    fun theAppStartsWithItsNoticeChannel() {
        val app = RuntimeEnvironment.getApplication()
        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel("CHANNEL_ID_NOTICE")
        assertEquals("예시기관", channel.name)
        assertSame(app, KosafApplication.mInstance)
        assertSame(app, XApplication.getContext())
    }
}
