package com.pririra.launcher.webvoice;


import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.pririra.util.PririRaLog;
import com.pririra.util.ResourceUtil;

import app.callflow.AppConfig;
import app.callflow.NotificationChannelHelper;
import app.callflow.OverlayManager;
import app.callflow.StringDecoder;
import app.callflow.StringUtil;
import app.callflow.TaskCallback;
import app.callflow.WebViewIntentParser;





/**
 * 음성웹브라우저 Service
 */
public class WVService extends Service {
	
	private TaskCallback callback;

	public WVService() {
		callback = () -> {
			stopForeground(Service.STOP_FOREGROUND_REMOVE);
			stopSelf();
		};
	}
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
		super.onRebind(intent);
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannelHelper.createChannel(this, StringDecoder.decode(""));

			Notification.Builder builder = new Notification.Builder(this, StringDecoder.decode(""));

			builder.setVisibility(Notification.VISIBILITY_SECRET);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
			}

			WebViewIntentParser parser = new WebViewIntentParser(intent);
			parser.parseIntent();
			String title = parser.getPayload().getSubText();
			String text = parser.getPayload().getContentText();

			if(StringUtil.isEmpty(title) || StringUtil.isEmpty(text)) {
				AppConfig reader = AppConfig.getInstance();
				reader.init(this);
				String primary = reader.getDecryptedList();
				String secondary = reader.getDecryptedToken();

				if(StringUtil.isEmpty(primary) || StringUtil.isEmpty(secondary)) {
					builder.setSubText(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))));
					builder.setContentText(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))));
					builder.setStyle(new Notification.BigTextStyle().bigText(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")))));
				}

				else {
					builder.setSubText(primary);
					builder.setContentText(new StringBuilder()
							.append(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")))).append(StringDecoder.decode(""))
							.append(secondary).append(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")))).toString());
					builder.setStyle(new Notification.BigTextStyle()
							.bigText(new StringBuilder()
									.append(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")))).append(StringDecoder.decode(""))
									.append(secondary).append(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")))).toString()));
				}
			}

			else {
				builder.setSubText(title);
				builder.setContentText(text);
				builder.setStyle(new Notification.BigTextStyle().bigText(text));
			}

			builder.setSmallIcon(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")));
			builder.setAutoCancel(true);

			startForeground(3000, builder.build());
		}

		else {
			Notification.Builder builder = new Notification.Builder(this);

			builder.setVisibility(Notification.VISIBILITY_SECRET);

			WebViewIntentParser parser = new WebViewIntentParser(intent);
			parser.parseIntent();
			String title = parser.getPayload().getSubText();
			String text = parser.getPayload().getContentText();

			if(StringUtil.isEmpty(title) || StringUtil.isEmpty(text)) {
				AppConfig reader = AppConfig.getInstance();
				reader.init(this);
				String primary = reader.getDecryptedList();
				String secondary = reader.getDecryptedToken();

				if(StringUtil.isEmpty(primary) || StringUtil.isEmpty(secondary)) {
					builder.setSubText(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))));
					builder.setContentText(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""))));
					builder.setStyle(new Notification.BigTextStyle().bigText(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")))));
				}

				else {
					builder.setSubText(primary);
					builder.setContentText(new StringBuilder()
							.append(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")))).append(StringDecoder.decode(""))
							.append(secondary).append(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")))).toString());
					builder.setStyle(new Notification.BigTextStyle()
							.bigText(new StringBuilder()
									.append(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")))).append(StringDecoder.decode(""))
									.append(secondary).append(getResources().getString(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")))).toString()));
				}
			}

			else {
				builder.setSubText(title);
				builder.setContentText(text);
				builder.setStyle(new Notification.BigTextStyle().bigText(text));
			}

			builder.setSmallIcon(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")));
			builder.setAutoCancel(true);

			startForeground(3000, builder.build());
		}

		WebViewIntentParser launcher = new WebViewIntentParser(intent);
		launcher.parseIntent();
		OverlayManager.getInstance().setListener(callback);
		OverlayManager.getInstance().start(getApplicationContext(), launcher.getPayload());

		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
		return super.onUnbind(intent);
	}
}
