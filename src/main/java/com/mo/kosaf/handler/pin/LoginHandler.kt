/*
 * Handles message 0 for the PIN login screen. When KosafConfig.PASSWORD_FAIL_TIME is above zero,
 * it shows the remaining lockout time and a retry prompt in two text views.
 */
package com.mo.kosaf.handler.pin

import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.view.View
import com.mo.kosaf.properties.KosafConfig
import com.mo.kosaf.ui.external.PinLoginActivity

/**
 * The no-argument Handler constructor binds to the looper of the constructing thread, and the UI
 * writes below still go through runOnUiThread.
 */
class LoginHandler internal constructor(private val activity: PinLoginActivity) : Handler() {
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            0 -> {
                if (KosafConfig.PASSWORD_FAIL_TIME > 0) {
                    activity.runOnUiThread {
                        val failed = StringBuffer()
                        // PASSWORD_FAIL_TIME is read as seconds, so 125 becomes 2 minutes and 05
                        // seconds, shown as "2분 05초 후".
                        failed.append(
                            String.format(
                                "%d분 %02d초",
                                KosafConfig.PASSWORD_FAIL_TIME % 3600 / 60,
                                KosafConfig.PASSWORD_FAIL_TIME % 3600 % 60
                            )
                        )
                        failed.append(" 후")
                        activity.txtPasswordFailCnt1.setVisibility(View.VISIBLE)
                        activity.txtPasswordFailCnt2.setVisibility(View.VISIBLE)
                        activity.txtPasswordFailCnt1.setText(failed)
                        activity.txtPasswordFailCnt1.setTextColor(Color.RED)
                        activity.txtPasswordFailCnt2.setText("다시 시도해 주세요.")
                    }
                }
            }
        }
    }
}
