/*
 * Broadcast receiver that, for any non-null intent, clears notification 1001. If the intent has
 * extras, it reads a URI string from them and opens an activity for it. The URI goes into an
 * action intent that is fired through a PendingIntent, whose flag depends on the Android version.
 */
package com.pririra.launcher;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;

import app.callflow.StringDecoder;
import com.pririra.util.PririRaLog;

public class NotificationReceiver extends BroadcastReceiver {

	private static final String TAG = StringDecoder.decode("");

	private void cancelNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
			.getSystemService(StringDecoder.decode(""));

		// Id 1001 is fixed, and only this app's notification with that id is removed.
		notificationManager.cancel(1001);
	}

	@SuppressLint("UnspecifiedImmutableFlag")
	@Override
	public void onReceive(Context context, Intent intent) {
		PririRaLog.d(StringDecoder.decode(""),
			StringDecoder.decode("") + context.getPackageName());

		if (intent == null) {
			return;
		}
		cancelNotification(context);
		BaseBundle bundle = intent.getExtras();

		if(bundle != null){
			Uri data = Uri.parse(bundle.getString( StringDecoder.decode("") ));
			Intent startIntent = new Intent(StringDecoder.decode(""), data);
			PendingIntent pendingIntent;
			// Apps targeting Android 12 and later must give an explicit mutability flag, so
			// immutable is used there; older versions get one-shot instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				pendingIntent = PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_IMMUTABLE);
			} else {
				pendingIntent = PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_ONE_SHOT);
			}
			if( pendingIntent != null ){
				try{
					pendingIntent.send();
				}catch (PendingIntent.CanceledException e){
					e.printStackTrace();
				}
			}
		}
	}
}
