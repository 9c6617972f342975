/*
 * Handles Firebase Cloud Messaging callbacks with the same message path as FcmPushMessageService.
 * The data payload is offered to LauncherLinker first and, if not claimed, becomes a notification
 * when both title and body are non-blank. onNewToken saves the token under the shared preference
 * key. It then sets up the SDK against the production server, but only when the ARS_AGREE
 * preference reads as true.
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
import com.pririra.launcher.PririraConstants
import com.pririra.launcher.LauncherLinker
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.mo.kosaf.R
import com.mo.kosaf.ui.IntroActivity

class PririRaListenerService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "XSFM:PririRa"
    }

    private var title: String?  = null
    private var body:  String?  = null
    private var mLauncherLinker: LauncherLinker? = null

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // KOSAF pririra-sdk linker
        try {
            // If construction fails, the linker stays null and the message falls through to the
            // notification path below.
            mLauncherLinker = LauncherLinker(applicationContext)
        } catch (e: Exception) {
            mLauncherLinker = null
            Log.e(TAG, "Error    :: " + e.message)
        }
        val intent : Intent = Intent()
        // The data entries become string extras on an Intent carrying the FCM receive action, and
        // that Intent is what the linker inspects and, if claimed, runs.
        intent.action = "com.google.android.c2dm.intent.RECEIVE"
        val bundle = Bundle()
        for (item in remoteMessage.data.entries) {
            bundle.putString(item.key, item.value)
        }
        intent.putExtras(bundle)
        mLauncherLinker?.let {
            if (it.isCloudMessageForFCC(intent)) {
                it.runPririraService(intent)
                // Returning here skips the app's own notification for messages the linker takes.
                return
            }
        }

        // RemoteMessage
        Log.d(TAG, "From: ${remoteMessage.from}")
        // Reset on each call. For a data payload like {"body":"hi"}, title stays null, the blank
        // check below fails and nothing is shown.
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
        val pendingIntent : PendingIntent =
            PendingIntent.getActivity(
                this,
                0 /* Request code */,
                intent2,
                PendingIntent.FLAG_IMMUTABLE
            )
        // Only notify when both title and body are present and not blank
        if (title.orEmpty().trim { it <= ' ' }.isNotEmpty() && body.orEmpty().trim { it <= ' ' }.isNotEmpty()) {
            // The trim drops every character up to and including space, so a title of "  " or a
            // lone tab counts as blank. On Android 8 and later the notification appears only if a
            // channel with this id exists.
            val channelId: String = "CHANNEL_ID_NOTICE"
            val notificationBuilder: NotificationCompat.Builder =
                NotificationCompat.Builder(this, channelId)
                .also {
                    it.setSmallIcon(R.mipmap.ic_launcher)
                    it.setContentTitle(title)
                    it.setContentText(body)
                    it.setAutoCancel(true)
                    it.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    it.setVibrate(longArrayOf(1, 300))
                    it.setContentIntent(pendingIntent)
                }

            val notificationManager : NotificationManager =
                this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Id 0 is also used by FcmPushMessageService, so any later notification from either
            // service replaces an earlier one on screen.
            notificationManager.notify(0, notificationBuilder.build())
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "on New Token")
        // Saved to local token(pririra)
        val preference : SharedPreferences = getSharedPreferences("KOSAF_APP_PREFERENCES", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = preference.edit()
        // Queued before the consent check, so the token is saved even when SDK setup is skipped.
        editor.putString("PUSH_TOKEN", token).apply()
        // String?.toBoolean() is true only for "true" in any letter case. So "TRUE" enables setup,
        // while a missing key (default "false"), "yes" or "1" does not.
        val isFistLanuch: String? = preference.getString("ARS_AGREE", "false")
        if (isFistLanuch.toBoolean()) {
            try {
                mLauncherLinker = LauncherLinker(applicationContext)
                // Construction and initPririraSDK share one try, so a throw from either is logged
                // and leaves the linker null without undoing the token write above.
                mLauncherLinker?.initPririraSDK("kosaf", PririraConstants.PRIRIRA_PRODUCTION_SERVER)
            } catch (e: Exception) {
                mLauncherLinker = null
                Log.e(TAG, "Error    :: " + e.message)
            }
        }
    }

}
