/*
 * Lets page JavaScript call into the hosting WebViewActivity: each method casts the stored Context
 * to it and forwards the JSON string. closeOnePass takes the closePopup path, and null strings are
 * dropped except in sendExternalLink, which passes them on.
 */
package com.mo.kosaf.web

import android.content.Context
import android.webkit.JavascriptInterface

import com.mo.kosaf.ui.popup.WebViewActivity

import java.io.UnsupportedEncodingException

import org.json.JSONException

class KosafPopupJavaScript(private val mContext: Context) {

    @JavascriptInterface
    fun closePopup(json: String?) {
        // The cast throws unless the context is a WebViewActivity, so this object must be built
        // with one.
        val activity = mContext as WebViewActivity
        json?.let {
            activity.closePopup(it)
        }
    }

    @JavascriptInterface
    fun closeOnePass(json: String?) {
        val activity = mContext as WebViewActivity
        json?.let {
            activity.closePopup(it)
        }
    }

    @JavascriptInterface
    fun passCallBack(json: String?) {
        val activity = mContext as WebViewActivity
        json?.let {
            activity.passCallBack(it)
        }
    }

    @Throws(UnsupportedEncodingException::class, JSONException::class)
    @JavascriptInterface
    fun sendExternalLink(json: String?) {
        val activity = mContext as WebViewActivity
        activity.sendExternalGuideLink(json)
    }
}
