/*
 * Shows page alert and confirm calls as native dialogs and sends page console output to Logcat.
 * Dialogs are posted to the activity's UI thread and true is returned at once, so the page waits
 * until a button listener confirms or cancels the JsResult.
 */
package com.mo.kosaf.web

import android.content.DialogInterface
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.mo.kosaf.ui.MainActivity
import com.mo.kosaf.util.DialogUtil

/**
 * 웹 JS 및 기타 인터페이스 처리를 위한 크롬 클라이언트
 */
class KosafWebChromeClient(private val activity: MainActivity) : WebChromeClient() {
    override fun onJsAlert(
        view: WebView,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        activity.runOnUiThread {
            // Only the OK button settles the alert, by confirming the result.
            DialogUtil.showOkDialog(activity, "",
                message, true) { _: DialogInterface?, _: Int -> result.confirm() }
        }
        return true
    }

    override fun onJsConfirm(
        view: WebView,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        activity.runOnUiThread {
            // OK makes the page's confirm() return true, and Cancel makes it return false.
            DialogUtil.showOkCancelDialog(activity, "", message, true,
                { _: DialogInterface?, _: Int -> result.confirm() },
                { _: DialogInterface?, _: Int -> result.cancel() }
            )
        }
        return true
    }

    override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
        val msg = cm.sourceId() +
                " :: Line " + cm.lineNumber() +
                " :: " + cm.message()

        // Levels other than these five are not logged.
        when (cm.messageLevel()) {
            ConsoleMessage.MessageLevel.TIP -> Log.v(TAG, msg)
            ConsoleMessage.MessageLevel.LOG -> Log.i(TAG, msg)
            ConsoleMessage.MessageLevel.WARNING -> Log.w(TAG, msg)
            ConsoleMessage.MessageLevel.ERROR -> Log.e(TAG, msg)
            ConsoleMessage.MessageLevel.DEBUG -> Log.d(TAG, msg)
            else -> {}
        }

        return super.onConsoleMessage(cm)
    }

    companion object {
        private const val TAG = "XSFM:Web"
    }
}
