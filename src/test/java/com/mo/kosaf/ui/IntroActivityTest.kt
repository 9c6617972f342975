package com.mo.kosaf.ui

import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.Button
import com.mo.kosaf.R
import com.mo.kosaf.StartHost
import com.mo.kosaf.properties.KosafConfig
import com.mo.kosaf.server.StartEndpoints
import com.mo.kosaf.ui.initial.ARSAgreeActivity
import com.mo.kosaf.ui.initial.PermissionActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class IntroActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("KOSAF_APP_PREFERENCES", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        StartHost.prepare()
    }

    @Test
    fun firstRunAsksForPermissionsAndArsConsentThenComesBack() {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        val permissionIntent = shadowOf(intro).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, permissionIntent.component!!.className)

        val permission = Robolectric.buildActivity(PermissionActivity::class.java, permissionIntent).setup().get()
        permission.findViewById<Button>(R.id.btn_confirm).performClick()
        val request = shadowOf(permission).lastRequestedPermission
        assertArrayEquals(IntroActivity.permissionList, request.requestedPermissions)
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })

        val consent = shadowOf(permission).nextStartedActivityForResult
        assertEquals(39321, consent.requestCode)
        val ars = Robolectric.buildActivity(ARSAgreeActivity::class.java, consent.intent).setup().get()
        ars.findViewById<Button>(R.id.btn_agree).performClick()
        assertTrue(ars.isFinishing)
        assertEquals("true", prefs.getString("ARS_AGREE", ""))

        shadowOf(permission).receiveResult(consent.intent, shadowOf(ars).resultCode, null)
        assertEquals(IntroActivity::class.java.name, shadowOf(permission).nextStartedActivity.component!!.className)
        assertEquals("true", prefs.getString("PERMISSION_OK", ""))
    }

    @Test
    fun permissionsAlreadyHeldGoStraightOnToTheConsent() {
        shadowOf(app).grantPermissions(*IntroActivity.permissionList)
        val permission = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        permission.findViewById<Button>(R.id.btn_confirm).performClick()
        assertNull(shadowOf(permission).lastRequestedPermission)
        assertEquals(ARSAgreeActivity::class.java.name, shadowOf(permission).nextStartedActivity.component!!.className)
    }

    @Test
    fun laterRunsSendTheTokenAndStopAtTheIntegrityNotice() {
        prefs.edit().putString("PERMISSION_OK", "true").putString("PUSH_TOKEN", "token-intro").commit()
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        val notice = app.getString(R.string.txt_notice_fail_appiron)

        assertTrue(StartHost.until { intro.loadingText.text == notice })
        assertTrue(StartHost.until { "token-intro" in StartHost.prepare().endpoints(StartEndpoints::class.java).tokens() })
        assertFalse(intro.checkYn)
        assertEquals("", KosafConfig.stoken)
        assertNull(shadowOf(intro).nextStartedActivity)

        // A start left while its check waits (every I/O thread busy) goes no further once the check returns.
        val threads = maxOf(64, Runtime.getRuntime().availableProcessors())
        val started = CountDownLatch(threads)
        val busy = CountDownLatch(1)
        repeat(threads) { CoroutineScope(Dispatchers.IO).launch { started.countDown(); busy.await() } }
        started.await()
        val left = Robolectric.buildActivity(IntroActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        left.pause().stop().destroy()
        busy.countDown()
        assertFalse(StartHost.until(3000) { left.get().loadingText.text == notice })
    }
}
