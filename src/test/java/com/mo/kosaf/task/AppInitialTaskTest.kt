package com.mo.kosaf.task

import android.app.AlertDialog
import android.content.Context
import com.mo.kosaf.R
import com.mo.kosaf.StartHost
import com.mo.kosaf.ui.IntroActivity
import com.mo.kosaf.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.text.SimpleDateFormat

/** The checks behind the integrity check: each test starts where a passed check would let it. */
@RunWith(RobolectricTestRunner::class)
class AppInitialTaskTest {
    private val app = RuntimeEnvironment.getApplication()
    private val installed = app.packageManager.getPackageInfo(app.packageName, 0).versionName!!
    private lateinit var intro: IntroActivity

    @Before
    fun setUp() {
        StartHost.prepare()
        StartHost.post("/", "")
        queue("setUse&use=Y")
        queue("setLimit")
        app.getSharedPreferences("KOSAF_APP_PREFERENCES", Context.MODE_PRIVATE).edit().putString("PERMISSION_OK", "true").commit()
        intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        val notice = app.getString(R.string.txt_notice_fail_appiron)
        StartHost.until { intro.loadingText.text == notice }
        intro.checkYn = true
    }

    /** The operator's setting of the start-up queue (IntroActivity's service and action). */
    private fun queue(setting: String) = StartHost.post("/ts.wseq?opcode=$setting&sid=kosaf&aid=intro", "", "GET")

    private fun publish(version: String) = StartHost.post("/mo/framework/version.json", "{\"android\":\"$version\"}")

    private fun run() = AppInitialTask(intro).execute()

    private fun awaitDialog(): AlertDialog {
        assertTrue(StartHost.until { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    private fun mainStarted() = StartHost.until(20000) {
        shadowOf(intro).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name
    }

    @Test
    fun theSameVersionGoesThroughTheQueueToTheMainScreen() {
        publish(installed)
        run()
        assertTrue(mainStarted())
        assertTrue(intro.isFinishing)
    }

    @Test
    fun aQueueNotInUseGoesStraightToTheMainScreen() {
        queue("setLimit&limit=0") // in use, this queue would keep the start waiting
        queue("setUse&use=N")
        publish(installed)
        run()
        assertTrue(mainStarted())
    }

    @Test
    fun aPublishedVersionWithFewerSegmentsIsNotNewer() {
        publish(installed.substringBeforeLast('.'))
        run()
        assertTrue(mainStarted())
    }

    @Test
    fun aNewerVersionAsksForTheUpdate() {
        publish("99.0.0")
        run()
        assertEquals(app.getString(R.string.txt_app_update_title), shadowOf(awaitDialog()).title)
        assertNull(shadowOf(intro).peekNextStartedActivity())
    }

    @Test
    fun anOpenMaintenanceWindowStopsTheStart() {
        val format = SimpleDateFormat("yyyyMMddHHmm")
        val now = System.currentTimeMillis()
        StartHost.post("/", "{\"content\":\"정기 점검\",\"workingPeriod\":\"오늘\",\"workingServer\":\"전체\"," +
            "\"startDate\":\"" + format.format(now - 3_600_000) + "\",\"endDate\":\"" + format.format(now + 3_600_000) + "\"}")
        publish(installed)
        run()
        assertEquals("정기 점검", shadowOf(awaitDialog()).title)
        assertNull(shadowOf(intro).peekNextStartedActivity())
    }

    @Test
    fun aPastMaintenanceWindowIsIgnored() {
        StartHost.post("/", "{\"content\":\"지난 점검\",\"workingPeriod\":\"어제\",\"workingServer\":\"전체\"," +
            "\"startDate\":\"202001010000\",\"endDate\":\"202001020000\"}")
        publish(installed)
        run()
        assertTrue(mainStarted())
    }

    @Test
    fun noPublishedVersionExitsWithTheConnectionNotice() {
        StartHost.post("/mo/framework/version.json", "", "DELETE")
        run()
        assertEquals(app.getString(R.string.txt_timeout_internet), shadowOf(awaitDialog()).message)
    }

    @Test
    fun anUnreadableVersionExitsWithTheVersionFailure() {
        publish("2.x")
        run()
        assertEquals(AppInitialTask(intro).getErrorMessage(100000, "version"), shadowOf(awaitDialog()).message)
    }
}
