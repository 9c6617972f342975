/*
 * When page script closes a popup window, removes that window from popupWebView and then removes
 * popupWebView itself from the activity's webContainer.
 */
package com.mo.kosaf.ui.popup

import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebView

class PopupWebChromeClient(private val popupWebView: WebView, private val activity: WebViewActivity) : WebChromeClient() {

    override fun onCloseWindow(window: WebView?) {
        Log.d("XSFM:Popup", "Popup closed")
        super.onCloseWindow(window)
        popupWebView.removeView(window)
        activity.webContainer.removeView(popupWebView)
    }
}
