package com.mo.kosaf.ui

import android.app.Activity
import android.content.ContentUris
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.OpenableColumns
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.webkit.JsResult
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.FirebaseApp
import com.mo.kosaf.R
import com.mo.kosaf.properties.KosafConfig
import com.mo.kosaf.server.AppServer
import com.mo.kosaf.server.MainShellEndpoints
import com.mo.kosaf.ui.dialog.CommonTimerDialog
import com.mo.kosaf.ui.external.CertificateManageActivity
import com.mo.kosaf.ui.external.PinLoginActivity
import com.mo.kosaf.ui.popup.WebViewActivity
import com.mo.kosaf.web.KosafJavaScript
import com.mo.kosaf.web.KosafWebViewClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity
    private lateinit var page: KosafJavaScript
    private lateinit var server: AppServer

    @Before
    fun start() {
        server = AppServer.shared()
        // on a device Firebase's init provider makes the default app before the app starts
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) FirebaseApp.initializeApp(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        page = shadowOf(MainActivity.mWebView).getJavascriptInterface("CallKosafApp") as KosafJavaScript
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun lastScript() = shadowOf(MainActivity.mWebView).lastLoadedUrl

    /** Work on other threads (server calls) posts back to the main looper; runs it until the script changes. */
    private fun awaitScript(before: String?): String {
        repeat(200) {
            idle()
            if (lastScript() != before) return lastScript()
            Thread.sleep(25)
        }
        return lastScript()
    }

    @Test
    fun mainPageLoadsWithTheBridgeAndRoutesAppLinksOutOfTheWebView() {
        val webView = shadowOf(MainActivity.mWebView)
        assertTrue(webView.lastLoadedUrl, webView.lastLoadedUrl.startsWith(KosafConfig.API_SERVER + "/index.do?t="))
        val client = webView.webViewClient as KosafWebViewClient
        assertFalse(client.shouldOverrideUrlLoading(MainActivity.mWebView, request("https://mo.sample.example/next.do")))
        assertTrue(client.shouldOverrideUrlLoading(MainActivity.mWebView, request("intent://pay#Intent;scheme=isp;package=kvp.jjy.MispAndroid320;end")))
        assertEquals("market://search?q=pname:kvp.jjy.MispAndroid320", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun pageServicesAnswerThroughTheirCallbacks() {
        page.deviceReady("{\"param\":{\"viewId\":\"MOMAIN_01M\"}}")
        page.onBackPressed("{\"success\":\"pageBack\"}")
        idle()
        assertEquals("javascript:pageBack('MOMAIN_01M')", lastScript())

        page.mobileDeviceId("{\"success\":\"cbDevice\"}")
        idle()
        val androidId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
        assertEquals("javascript:cbDevice('$androidId')", lastScript())
        page.getUUID("{\"success\":\"cbUuid\"}")
        idle()
        assertEquals("javascript:cbUuid('${File(activity.filesDir, "INSTALLATION").readText()}')", lastScript())

        page.copyClipboard("{\"param\":{\"text\":\"%EA%B3%84%EC%A2%8C\"}}")
        idle()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("계좌", clipboard.primaryClip!!.getItemAt(0).text)

        page.callToast("{\"param\":{\"msg\":\"%EC%A0%80%EC%9E%A5\",\"time\":\"1000\"}}")
        idle()
        assertEquals("저장", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pageActionsOpenTheirScreensAndBadInputIsIgnored() {
        page.deviceCall("{\"param\":{\"number\":\"15990000\"}}")
        idle()
        assertEquals("tel:15990000", shadowOf(activity).nextStartedActivity.dataString)
        page.sendExternalLink("{\"param\":{\"url\":\"https%3A%2F%2Fwww.example.org%2F\"}}")
        idle()
        assertEquals("https://www.example.org/", shadowOf(activity).nextStartedActivity.dataString)

        page.sendUrlLink("{\"param\":{\"url\":\"https%3A%2F%2Fmo.sample.example%2Fnotice.do\"}}")
        idle()
        assertEquals("https://mo.sample.example/notice.do", lastScript())

        page.screenShot("{}")
        idle()
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("com.mo.kosaf.provider", share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.authority)

        page.appExit("{}")
        idle()
        assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast())
        page.appDirectExit("{}")
        idle()
        assertEquals("앱을 종료하시겠습니까?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        page.scrollTo("{\"param\":{\"pos_x\":\"0\"}}")
        page.goMenu("not json")
        page.callToast("")
        idle()
        assertEquals(0, MainActivity.mWebView.scrollY)
        // a simple-login registration without its parameters leaves the next one working
        page.simpleType("{}")
        idle()
        page.simpleType("{\"param\":{\"method\":\"P\"}}")
        idle()
        assertEquals(PinLoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

    }

    @Test
    fun pageAlertWaitsForTheUser() {
        val answers = ArrayList<Boolean>()
        val chrome = shadowOf(MainActivity.mWebView).webChromeClient
        chrome.onJsAlert(MainActivity.mWebView, "https://mo.sample.example/", "저장되었습니다", JsResult { answers.add(it.result) })
        idle()
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("저장되었습니다", shadowOf(alert).message)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf(true), answers)
    }

    @Test
    fun popupResultGoesBackToThePagesCallback() {
        page.openPopupWebView("{\"success\":\"cbPopup\",\"param\":{\"url\":\"https://pay.example/\",\"title\":\"결제\",\"param\":\"a=1\"}}")
        idle()
        val popup = shadowOf(activity).nextStartedActivityForResult
        assertEquals(8212, popup.requestCode)
        assertEquals(WebViewActivity::class.java.name, popup.intent.component!!.className)
        assertEquals("a=1", popup.intent.getStringExtra("parameter"))

        page.refreshSessionTimer("{}")
        idle()
        shadowOf(activity).receiveResult(popup.intent, Activity.RESULT_OK, Intent().putExtra("result_value", "done"))
        assertEquals("javascript:cbPopup(\"done\")", lastScript())

        page.openOnePassLogin("{\"success\":\"cbPass\",\"param\":{\"url\":\"https://onepass.example/\"}}")
        idle()
        val onePass = shadowOf(activity).nextStartedActivityForResult
        assertEquals(8213, onePass.requestCode)
        shadowOf(activity).receiveResult(onePass.intent, Activity.RESULT_OK,
            Intent().putExtra("result_value", "{\"param\":{\"status\":\"fail\",\"msg\":\"취소\"}}"))
        assertEquals("javascript:cbPass(\"fail\", \"\", \"\", \"취소\")", lastScript())
    }

    @Test
    fun paymentAppReturnRunsThePagesProcess() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("kosaf-isp://card?result=success")))
        assertEquals("javascript:doPostProcess();", lastScript())
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("kosaf-isp://card?result=stop")))
        assertEquals("javascript:doNoteProcess();", lastScript())
    }

    @Test
    fun idleSessionAsksThirtySecondsThenLogsOut() {
        page.updateUserInfo("{\"param\":{\"userInfo\":{\"lastLogin\":\"20261217\"}}}")
        idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20))
        val timer = ShadowDialog.getLatestDialog() as CommonTimerDialog
        assertTrue(timer.isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val countdown = timer.findViewById<TextView>(R.id.tv_msg).text.toString()
        assertTrue(countdown, countdown.startsWith("19초 후 자동 로그아웃"))

        timer.findViewById<Button>(R.id.btn_ok).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertFalse("javascript:logout()" == lastScript())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20).plusSeconds(30))
        assertEquals("javascript:logout()", lastScript())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun menuFromThePageOrTheServerFillsTheDrawer() {
        val menu = "{\"menus\":[{\"name\":\"\",\"title\":\"장학금\",\"depth\":1,\"menus\":[{\"name\":\"MOSC_01M\",\"title\":\"신청\",\"depth\":2," +
                "\"menus\":[{\"name\":\"MOSC_02M\",\"title\":\"조회\",\"depth\":3}]}]},{\"name\":\"\",\"title\":\"대출\",\"depth\":1,\"menus\":[]}]}"
        page.setMenuInfo("{\"param\":{\"basicMenus\":" + menu.removePrefix("{\"menus\":").removeSuffix("}") + "}}")
        idle()
        assertEquals(2, KosafConfig.instance().menuTree.size)

        post("/mo/framework/menu.json", menu.replace("대출", "상환"))
        page.setMenuInfo2("{}")
        repeat(100) { if (KosafConfig.instance().menuTree[1].title != "상환") { Thread.sleep(25); idle() } }
        assertEquals("상환", KosafConfig.instance().menuTree[1].title)

        page.callMenuTree("{}")
        idle()
        // the drawer slides in as frames are drawn
        val screen = Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888))
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            (MainActivity.mDrawerLayout.parent as View).draw(screen)
        }
        assertTrue(MainActivity.mDrawerLayout.isDrawerOpen(Gravity.START))
        val headers = activity.findViewById<LinearLayout>(R.id.leftMenuIndex)
        assertEquals(2, headers.childCount)
        assertEquals("장학금", (headers.getChildAt(0) as Button).text)
        val rows = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("신청", rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvTitle).text)
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("javascript:mo_goToMenu(\"MOSC_02M\")", lastScript())

        post("/mo/framework/menu.json", "")
        page.setMenuInfo2("{}")
        repeat(100) { if (ShadowAlertDialog.getLatestAlertDialog() == null) { Thread.sleep(25); idle() } }
        assertEquals(activity.getString(R.string.txt_timeout_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun certificateScreensWaitForTheStoragePermission() {
        page.certManager("{}")
        idle()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(3, asked.requestCode)
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivity.action)
        activity.onRequestPermissionsResult(3, asked.requestedPermissions, IntArray(0))
        activity.onRequestPermissionsResult(3, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })
        idle()
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertEquals(activity.getString(R.string.txt_cert_permission_request), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
        page.certManager("{}")
        idle()
        assertEquals(CertificateManageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun pickedDocumentIsUploadedAndDownloadsBackIntoPictures() {
        Documents.files["scan.jpg"] = ByteArray(3000) { it.toByte() }
        Documents.files["huge.pdf"] = ByteArray(0)
        Robolectric.setupContentProvider(Documents::class.java, "test.documents")
        shadowOf(activity.contentResolver).registerInputStream(Uri.parse("content://test.documents/scan.jpg"),
            ByteArrayInputStream(Documents.files["scan.jpg"]))
        page.requestDeviceImage("{\"success\":\"cbUpload\",\"param\":{\"mode\":\"file\",\"type\":\"doc\",\"path\":\"loan\",\"custNo\":\"C1\"}}")
        idle()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        val before = lastScript()
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://test.documents/scan.jpg")))
        val reply = awaitScript(before)
        val saved = Regex("javascript:cbUpload\\(\"(scan_\\d+)\", \"scan.jpg\", \"3000\", \"doc\\\\/loan\"\\)").find(reply)!!.groupValues[1]

        val picture = ByteArrayOutputStream()
        val pictures = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val lastId = ContentUris.parseId(activity.contentResolver.insert(pictures, ContentValues())!!)
        shadowOf(activity.contentResolver).registerOutputStream(ContentUris.withAppendedId(pictures, lastId + 1), picture)
        page.downDeviceImage("{\"success\":\"cbDown\",\"param\":{\"fileName\":\"$saved\",\"ext\":\"jpg\",\"path\":\"doc/loan\"}}")
        assertEquals("javascript:cbDown(\"$saved.jpg\")", awaitScript(lastScript()))
        assertTrue(Documents.files["scan.jpg"]!!.contentEquals(picture.toByteArray()))

        page.downDeviceImage("{\"success\":\"cbDown\",\"param\":{\"fileName\":\"none\",\"ext\":\"jpg\",\"path\":\"doc/loan\"}}")
        repeat(100) { if (ShadowToast.getTextOfLatestToast() != "이미지 다운로드중 오류가 발생 했습니다.") { Thread.sleep(25); idle() } }
        assertEquals("이미지 다운로드중 오류가 발생 했습니다.", ShadowToast.getTextOfLatestToast())

        Documents.sizes["huge.pdf"] = 20L * 1024 * 1024
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://test.documents/huge.pdf")))
        val tooBig = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(shadowOf(tooBig).message.toString().startsWith("허용된 파일 사이즈("))
    }

    @Test
    fun galleryPhotoIsReencodedAndUploaded() {
        val photo = File(activity.filesDir, "photo_1.jpg")
        photo.outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        Documents.files["photo_1.jpg"] = photo.readBytes()
        Documents.paths["photo_1.jpg"] = photo.absolutePath
        Robolectric.setupContentProvider(Documents::class.java, "test.documents")
        val uri = Uri.parse("content://test.documents/photo_1.jpg")
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(photo.readBytes()))
        page.requestDeviceImage("{\"success\":\"cbGallery\",\"param\":{\"mode\":\"gallery\",\"type\":\"img\",\"path\":\"loan\",\"custNo\":\"C1\"}}")
        idle()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(8209, picker.requestCode)
        val before = lastScript()
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        val reply = awaitScript(before)
        assertTrue(reply, Regex("javascript:cbGallery\\(\"photo_1_\\d+\", \"photo_1.jpg\", \"\\d+\", \"img\\\\/loan\"\\)").matches(reply))
    }

    /** The picker's provider: names, sizes and paths of the files a user can pick. */
    class Documents : ContentProvider() {
        companion object {
            val files = HashMap<String, ByteArray>()
            val sizes = HashMap<String, Long>()
            val paths = HashMap<String, String>()
        }

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.Images.Media.DATA)).apply {
                addRow(arrayOf(uri.lastPathSegment, sizes[uri.lastPathSegment] ?: files[uri.lastPathSegment]!!.size.toLong(), paths[uri.lastPathSegment]))
            }

        override fun onCreate() = true
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    private fun post(path: String, body: String) {
        val connection = URL(server.url() + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toByteArray()) }
        connection.responseCode
    }

    private fun request(url: String) = object : android.webkit.WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
