/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming message is first repackaged as an
 * Intent and offered to LauncherLinker. The service builds a system notification from the data
 * payload's title and body only when the linker is missing or does not claim the message. The
 * title and body fields are reset and read within one onMessageReceived call, so they carry
 * nothing between messages. onNewToken stores each refreshed token in the app's private
 * preferences.
 */
package com.mo.kosaf.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.os.Bundle
import android.util.Log
import androidx.core.app.NotificationCompat
import com.pririra.launcher.LauncherLinker
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.mo.kosaf.R
import com.mo.kosaf.ui.IntroActivity

class FcmPushMessageService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "XSFM:FcmToken"
    }

    private var title: String ?= null
    private var body:  String ?= null
    private var mLauncherLinker : LauncherLinker? = null

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // KOSAF pririra-sdk linker
        try {
            // A new linker is made for every message. If construction throws, the linker stays
            // null, the ?.let below is skipped and the message goes straight to the notification
            // path.
            mLauncherLinker = LauncherLinker(applicationContext)
        } catch (e: Exception) {
            mLauncherLinker = null
            Log.e(TAG, "Error    :: " + e.message)
        }
        val intent : Intent = Intent()
        // The data map is copied as string extras onto an Intent with the FCM receive action, and
        // this Intent is what isCloudMessageForFCC and runPririraService receive.
        intent.action = "com.google.android.c2dm.intent.RECEIVE"
        val bundle = Bundle()
        for (item in remoteMessage.data.entries) {
            bundle.putString(item.key, item.value)
        }
        intent.putExtras(bundle)
        mLauncherLinker?.let {
            if (it.isCloudMessageForFCC(intent)) {
                it.runPririraService(intent)
                // A claimed message ends here, so no app notification is posted for it.
                return
            }
        }

        // RemoteMessage
        Log.d(TAG, "From: ${remoteMessage.from}")
        // Cleared first so a message lacking these keys cannot reuse values from an earlier one.
        // Only the data payload is read, so a notification-only message leaves both null and shows
        // nothing.
        title = null
        body  = null
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Data-Payload    :: ${remoteMessage.data}")
            Log.d(TAG, "Get-Title       :: ${remoteMessage.data["title"]}")
            Log.d(TAG, "Get-Body        :: ${remoteMessage.data["body"]}")
            title = remoteMessage.data["title"]
            body  = remoteMessage.data["body"]
        }

        // Handle Notification
        val intent2 : Intent = Intent(this, IntroActivity::class.java)
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with an equal Intent yields the same PendingIntent each time, and
        // FLAG_IMMUTABLE is required when targeting Android 12 or later.
        val pendingIntent : PendingIntent =
            PendingIntent.getActivity(
                this,
                0 /* Request code */,
                intent2,
                PendingIntent.FLAG_IMMUTABLE
            )
        // Only notify when both title and body are present and not blank
        if (title.orEmpty().trim { it <= ' ' }.isNotEmpty() && body.orEmpty().trim { it <= ' ' }.isNotEmpty()) {
            val channelId: String = "CHANNEL_ID_NOTICE"
            val notificationBuilder: NotificationCompat.Builder =
                NotificationCompat.Builder(this, channelId)
                .also {
                    it.setSmallIcon(R.mipmap.ic_launcher)
                    it.setContentTitle(title)
                    it.setContentText(body)
                    it.setAutoCancel(true)
                    it.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    // The pattern waits 1 ms, then vibrates for 300 ms.
                    it.setVibrate(longArrayOf(1, 300))
                    it.setContentIntent(pendingIntent)
                }

            val notificationManager : NotificationManager =
                this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // The fixed id 0 means a new message replaces an earlier notification still on screen
            // rather than adding a second one.
            notificationManager.notify(0, notificationBuilder.build())
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "on New Token")

        // Saved to local token(firebase push message service)
        val preference : SharedPreferences = getSharedPreferences("KOSAF_APP_PREFERENCES", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = preference.edit()
        // Uses the same file and key as PririRaListenerService, so the latest token always lands
        // in one place. apply() writes asynchronously.
        editor.putString("PUSH_TOKEN", token).apply()
    }

}
