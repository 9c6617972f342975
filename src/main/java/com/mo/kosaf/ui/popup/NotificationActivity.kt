/*
 * Shows a popup whose title and body come from the intent extras, set up to appear over the lock
 * screen and turn the screen on. OK brings MainActivity forward and closes the popup, and cancel
 * only closes it. Each branch uses the lock screen API available on the running Android version.
 */
package com.mo.kosaf.ui.popup

import android.app.KeyguardManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.mo.kosaf.R
import com.mo.kosaf.ui.MainActivity

class NotificationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // These dim-behind params are applied only in the branch below API 26. On newer versions
        // the window keeps its default attributes.
        val lpWindow: WindowManager.LayoutParams = WindowManager.LayoutParams()
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        lpWindow.dimAmount = 0.7f

        var keyguardManager : KeyguardManager? = null

        // as? yields null instead of throwing, and the ?. calls below then skip asking to dismiss
        // the keyguard.
        keyguardManager = getSystemService(KEYGUARD_SERVICE) as? KeyguardManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true) // Activity가 뜰 때 Lock Screen 위에 표시되도록 설정. API 27이상이면 setShowWhenLocked함수 사용.
            setTurnScreenOn(true) // Activity가 뜰 때 Screen이 켜지도록 설정. API 27이상이면 setTurnScreenOn함수 사용.
            keyguardManager?.requestDismissKeyguard(this, null)
        } else if (Build.VERSION_CODES.O == Build.VERSION.SDK_INT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            keyguardManager?.requestDismissKeyguard(this, null)
        } else {
            window.attributes = lpWindow
            // Below API 26, FLAG_DISMISS_KEYGUARD handles the keyguard in place of
            // requestDismissKeyguard.
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
        setContentView(R.layout.popup_notification)

        var tvTitle: TextView = findViewById(R.id.tv_title)
        var tvMsg: TextView = findViewById(R.id.tv_msg)
        var btnOk: Button = findViewById(R.id.btn_ok)
        var btnCancel: Button = findViewById(R.id.btn_cancel)

        // A missing extra gives null, which the TextView shows as empty text.
        tvTitle.text = intent.getStringExtra("title")
        tvMsg.text = intent.getStringExtra("body")

        btnOk.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and finishes the
            // activities above it, instead of stacking a new instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
            finish()
        }

        btnCancel.setOnClickListener {
            finish()
        }

    }
}
