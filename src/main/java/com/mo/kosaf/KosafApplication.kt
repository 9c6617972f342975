/*
 * Sets up process-wide state when the app starts and releases the secure manager helper when it
 * ends. onCreate stores the instance and context in companion statics that other code reads
 * through the JvmStatic accessors, then registers one notice channel for push notifications.
 * currentActivity stays null until some caller invokes setCurrentActivity, so getCurrentActivity
 * can return null.
 */
package com.mo.kosaf

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.belnelor.security.inapp.IxSecureManagerHelper
import com.nortevia.xecure.XApplication

class KosafApplication : XApplication() {

    override fun onCreate() {
        super.onCreate()
        // mInstance is lateinit, so reading it before this line runs throws
        // UninitializedPropertyAccessException.
        mInstance = this
        appContext = this

        // Android 8.0(Oreo) 버전 이상에서 푸시 수신을 위해서는 Notification Channel 생성이 필수입니다.
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val noticeChannel = NotificationChannel(CHANNEL_ID_NOTICE, CHANNEL_NAME_NOTICE, NotificationManager.IMPORTANCE_DEFAULT)
        noticeChannel.description = CHANNEL_DESC_NOTICE
        noticeChannel.enableLights(true)
        noticeChannel.enableVibration(true)
        // Durations are in milliseconds and alternate off and on: wait 100, vibrate 200, wait 100,
        // vibrate 200.
        noticeChannel.vibrationPattern = longArrayOf(100, 200, 100, 200)
        // 채널을 실제 등록
        try {
            // Any exception is caught and ignored, so app startup continues even if the channel
            // could not be registered.
            notificationManager.createNotificationChannel(noticeChannel)
        } catch (e: Exception) {
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        // belneLor 실행 중단
        IxSecureManagerHelper.getInstance().stop(applicationContext)
    }

    companion object {
        /**
         * It is typed as XApplication, so callers that need KosafApplication members must cast it.
         */
        lateinit var mInstance: XApplication

        private const val CHANNEL_ID_NOTICE = "CHANNEL_ID_NOTICE"
        private const val CHANNEL_NAME_NOTICE = "예시기관"
        private const val CHANNEL_DESC_NOTICE = "예시기관 알림입니다."

        @JvmField
        var currentActivity: Activity? = null

        @JvmField
        var appContext: Context? = null

        @JvmStatic
        fun getMyApplicationContext(): Context? = appContext

        @JvmStatic
        fun getCurrentActivity(): Activity? = currentActivity

        @JvmStatic
        fun setCurrentActivity(act: Activity) {
            currentActivity = act
        }
    }
}
