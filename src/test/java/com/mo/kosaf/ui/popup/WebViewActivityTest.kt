package com.mo.kosaf.ui.popup

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.mo.kosaf.R
import com.mo.kosaf.web.KosafPopupJavaScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private fun start(extras: Map<String, String>) = Robolectric.buildActivity(WebViewActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).apply {
            extras.forEach { (k, v) -> putExtra(k, v) }
        }).setup()

    @Test
    fun popupWithoutParameterLoadsItsPageAndClosesWithThePagesResult() {
        val controller = start(mapOf("launch_url" to "https://auth.example/onepass", "title" to "디지털 원패스"))
        val activity = controller.get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertEquals("https://auth.example/onepass", shadowOf(webView).lastLoadedUrl)

        val bridge = shadowOf(webView).getJavascriptInterface("CallKosafApp") as KosafPopupJavaScript
        bridge.closePopup("{\"param\":{\"status\":\"ok\"}}")
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("{\"param\":{\"status\":\"ok\"}}", shadowOf(activity).resultIntent.getStringExtra("result_value"))
    }

    @Test
    fun paymentAppReturnRunsThePagesPostProcess() {
        val controller = start(mapOf("launch_url" to "https://pay.example/", "title" to "결제", "parameter" to "a=1"))
        val webView = controller.get().findViewById<WebView>(R.id.webView)
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("kosaf-isp://result?result=cancel")))
        assertEquals("javascript:doCancelProcess();", shadowOf(webView).lastLoadedUrl)
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("kosaf-paypin://done")))
        assertEquals("javascript:doPostProcess();", shadowOf(webView).lastLoadedUrl)
    }
}
