package com.mo.kosaf.ui.popup

import android.app.KeyguardManager
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.mo.kosaf.R
import com.mo.kosaf.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationActivityTest {
    @Test
    fun noticeShowsItsTextAndOkReturnsToTheMainScreen() {
        // a lock-screen notice: the keyguard is up when it comes
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val intent = Intent(RuntimeEnvironment.getApplication(), NotificationActivity::class.java)
            .putExtra("title", "공지").putExtra("body", "점검 안내")
        val activity = Robolectric.buildActivity(NotificationActivity::class.java, intent).setup().get()
        assertEquals("공지", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("점검 안내", activity.findViewById<TextView>(R.id.tv_msg).text.toString())

        activity.findViewById<Button>(R.id.btn_ok).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, next.flags)
        assertTrue(activity.isFinishing)
    }
}
