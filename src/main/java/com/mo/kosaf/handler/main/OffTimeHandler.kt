/*
 * Runs an idle-session timeout on the main looper. Messages 8704 and 8705 record the current time
 * in timeStampOld and queue disconnectCallback 1,200,000 ms later. When the callback fires it
 * shows a dialog with a 30-second countdown that ends in a JavaScript logout() unless the dialog's
 * refresh flag is set. Choosing refresh sends 8705 back here and restarts the wait, while 8706 and
 * 8707 cancel it. 8708 reschedules from timeStampOld instead of from now.
 */
package com.mo.kosaf.handler.main

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.TextView
import com.mo.kosaf.R
import com.mo.kosaf.ui.MainActivity
import com.mo.kosaf.ui.dialog.CommonTimerDialog
import com.mo.kosaf.ui.dialog.NoticeDialog
import java.sql.Timestamp

/**
 * 세션 만료 타임을 체크하기 위한 핸들러이다.
 */
class OffTimeHandler(private val activity: MainActivity) :
    Handler(Looper.getMainLooper()) {
    //타이머 관련 변수
    var countTimer: CountDownTimer? = null

    //타이머 관련 객체
    var commonTimerDialog: CommonTimerDialog = CommonTimerDialog(activity)

    /**
     * 세션 타이머의 구동 여부를 확인하기 위함
     */
    var isRunning = false

    /**
     * 사용자 Activity를 체크하기 위한 변수
     */
    var timeStampOld = Timestamp(System.currentTimeMillis())

    /**
     * 세션 만료 시간이 되었을 때 호출될 콜백
     */
    private val disconnectCallback = Runnable {
        //여기서는 Dialog를 생성하여 Notice를 보낸다.
        activity.runOnUiThread{
            // The dialog is set up again on each timeout with a listener: refresh re-arms the
            // session through message 8705, and stop logs out through the web page.
            commonTimerDialog.CommonTimerDialog(
                activity,
                object : CommonTimerDialog.DialogListener {
                    override fun refreshTime() {
                        // Handled on this same handler, so the time is reset and a new 1,200,000
                        // ms wait is queued.
                        sendEmptyMessage(8705)
                    }

                    override fun stopTime() {
                        MainActivity.goToUrlByJavaScript("logout()")
                    }
                })
            commonTimerDialog.show()
            // The countdown below writes each tick into this view.
            val textMsg = commonTimerDialog.findViewById<TextView>(R.id.tv_msg)
            // Cancelling any earlier countdown stops two timers from writing to the same text and
            // both reaching onFinish.
            countTimer?.cancel()
            // 30,000 ms counted in 1,000 ms ticks; a tick at 29,400 ms left shows "29".
            countTimer = object : CountDownTimer(30000L, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    textMsg.text = """
                            ${millisUntilFinished / 1000}초 후 자동 로그아웃 됩니다.
                            로그인을 연장하시겠습니까?
                            """.trimIndent()
                }

                override fun onFinish() {
                    // Logout happens only when the dialog's refresh flag is false when the
                    // countdown ends.
                    if (!commonTimerDialog.getRefreshFlag()) {
                        commonTimerDialog.hide()
                        val noticeDialog = NoticeDialog(activity)
                        noticeDialog.show()
                        MainActivity.goToUrlByJavaScript("logout()")
                    }
                }
            }.start()
        }
    }

    /**
     * 핸들러 메시지 처리
     */
    override fun handleMessage(msg: Message) {
        // The cases that arm the timeout first remove the pending callback, so at most one timeout
        // is queued at a time.
        when (msg.what) {
            8704 -> {
                //세션 만료 타이머를 시작한다.
                isRunning = true
                timeStampOld = Timestamp(System.currentTimeMillis())
                removeCallbacks(disconnectCallback)
                postDelayed(
                    disconnectCallback,
                    1200000L
                )
            }
            8705 -> {
                //사용자의 이벤트가 있을 경우에 호출된다.
                isRunning = true
                timeStampOld = Timestamp(System.currentTimeMillis())
                removeCallbacks(disconnectCallback)
                postDelayed(
                    disconnectCallback,
                    1200000L
                )
            }
            // Only the pending timeout is removed; a countdown already showing keeps running.
            8706 -> {
                //세션 만료 타이머를 중지한다.
                isRunning = false
                removeCallbacks(disconnectCallback)
            }
            // Unlike 8706, this leaves isRunning unchanged.
            8707 -> {
                //세션 만료 타이머와 카운트다운을 중지한다.
                removeCallbacks(disconnectCallback)
                countTimer?.cancel()
            }
            // Time since the last activity decides the next step: below 1,170,000 ms the timeout
            // is queued for the remainder. For example, 1,000,000 ms elapsed gives a 170,000 ms
            // delay.
            8708 -> {
                countTimer?.cancel()
                //현재시간이 호출된 오브젝트 시간보다 커지면 갱신.
                val time = Timestamp(System.currentTimeMillis()).time - timeStampOld.time
                if (time < 1170000L) {
                    removeCallbacks(disconnectCallback)
                    postDelayed(
                        disconnectCallback,
                        1170000L - time
                    )
                } else {
                    // The threshold has already passed, so the user is logged out at once without
                    // a countdown.
                    commonTimerDialog.hide()
                    val noticeDialog = NoticeDialog(activity)
                    noticeDialog.show()
                    MainActivity.goToUrlByJavaScript("logout()")
                    removeCallbacks(disconnectCallback)
                }
            }
        }
    }

    fun getIsRunning(): Boolean {
        return isRunning
    }

}
