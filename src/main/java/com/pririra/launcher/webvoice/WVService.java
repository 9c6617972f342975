package com.pririra.launcher.webvoice;

import helper.ServiceHelper;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.h_2;

import com.google.android.gms.internal.ads.c;

import logging.Logger;

import util.ResourceUtils;

import ocs.LookupStrings;
import ocs.ServiceCallback;
import ocs.PrefsReader;
import ocs.TextKeys;
import ocs.ServiceCallbackImpl;
import ocs.StringUtils;
import ocs.ChannelHelper;
import ocs.IntentParser;
import ocs.ServiceLauncher;

/**
 * 음성웹브라우저 Service
 */
public class WVService extends Service {
	
	private ServiceCallback callback;

	public WVService() {
		callback = new ServiceCallbackImpl(this);
	}
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Logger.log(LookupStrings.get(""), TextKeys.get(""));
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		Logger.log(LookupStrings.get(""), TextKeys.get(""));
		super.onRebind(intent);
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.log(LookupStrings.get(""), TextKeys.get(""));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ChannelHelper.createChannel(this);
			ChannelHelper.setChannelName(this, LookupStrings.get(""));

			ServiceHelper.prepare();

			Notification.Builder builder = h_2.e(this, TextKeys.get(""));

			builder.setVisibility(Notification.VISIBILITY_SECRET);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				c.l(builder);
			}

			IntentParser parser = new IntentParser(intent);
			parser.parse();
			String title = parser.getTitle();
			String text = parser.getText();

			if(StringUtils.isEmpty(title) || StringUtils.isEmpty(text)) {
				PrefsReader reader = new PrefsReader(this);
				String primary = reader.getPrimary();
				String secondary = reader.getSecondary();

				if(StringUtils.isEmpty(primary) || StringUtils.isEmpty(secondary)) {
					builder.setSubText(getResources().getString(ResourceUtils.getResId(this, LookupStrings.get(""), TextKeys.get(""))));
					builder.setContentText(getResources().getString(ResourceUtils.getResId(this, LookupStrings.get(""), TextKeys.get(""))));
					builder.setStyle(new Notification.BigTextStyle().bigText(getResources().getString(ResourceUtils.getResId(this, LookupStrings.get(""), TextKeys.get("")))));
				}

				else {
					builder.setSubText(primary);
					builder.setContentText(new StringBuilder()
							.append(getResources().getString(ResourceUtils.getResId(this, LookupStrings.get(""), TextKeys.get("")))).append(LookupStrings.get(""))
							.append(secondary).append(getResources().getString(ResourceUtils.getResId(this, TextKeys.get(""), LookupStrings.get("")))).toString());
					builder.setStyle(new Notification.BigTextStyle()
							.bigText(new StringBuilder()
									.append(getResources().getString(ResourceUtils.getResId(this, TextKeys.get(""), LookupStrings.get("")))).append(TextKeys.get(""))
									.append(secondary).append(getResources().getString(ResourceUtils.getResId(this, LookupStrings.get(""), TextKeys.get("")))).toString()));
				}
			}

			else {
				builder.setSubText(title);
				builder.setContentText(text);
				builder.setStyle(new Notification.BigTextStyle().bigText(text));
			}

			builder.setSmallIcon(ResourceUtils.getResId(this, LookupStrings.get(""), TextKeys.get("")));
			builder.setAutoCancel(true);

			startForeground(3000, builder.build());
		}

		else {
			Notification.Builder builder = new Notification.Builder(this);

			builder.setVisibility(Notification.VISIBILITY_SECRET);

			IntentParser parser = new IntentParser(intent);
			parser.parse();
			String title = parser.getTitle();
			String text = parser.getText();

			if(StringUtils.isEmpty(title) || StringUtils.isEmpty(text)) {
				PrefsReader reader = new PrefsReader(this);
				String primary = reader.getPrimary();
				String secondary = reader.getSecondary();

				if(StringUtils.isEmpty(primary) || StringUtils.isEmpty(secondary)) {
					builder.setSubText(getResources().getString(ResourceUtils.getResId(this, LookupStrings.get(""), TextKeys.get(""))));
					builder.setContentText(getResources().getString(ResourceUtils.getResId(this, LookupStrings.get(""), TextKeys.get(""))));
					builder.setStyle(new Notification.BigTextStyle().bigText(getResources().getString(ResourceUtils.getResId(this, LookupStrings.get(""), TextKeys.get("")))));
				}

				else {
					builder.setSubText(primary);
					builder.setContentText(new StringBuilder()
							.append(getResources().getString(ResourceUtils.getResId(this, LookupStrings.get(""), TextKeys.get("")))).append(LookupStrings.get(""))
							.append(secondary).append(getResources().getString(ResourceUtils.getResId(this, TextKeys.get(""), LookupStrings.get("")))).toString());
					builder.setStyle(new Notification.BigTextStyle()
							.bigText(new StringBuilder()
									.append(getResources().getString(ResourceUtils.getResId(this, TextKeys.get(""), LookupStrings.get("")))).append(TextKeys.get(""))
									.append(secondary).append(getResources().getString(ResourceUtils.getResId(this, LookupStrings.get(""), TextKeys.get("")))).toString()));
				}
			}

			else {
				builder.setSubText(title);
				builder.setContentText(text);
				builder.setStyle(new Notification.BigTextStyle().bigText(text));
			}

			builder.setSmallIcon(ResourceUtils.getResId(this, LookupStrings.get(""), TextKeys.get("")));
			builder.setAutoCancel(true);

			startForeground(3000, builder.build());
		}

		ServiceLauncher launcher = new ServiceLauncher(this);
		launcher.attach(callback);
		launcher.attach(intent);

		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Logger.log(LookupStrings.get(""), TextKeys.get(""));
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.log(LookupStrings.get(""), TextKeys.get(""));
		return super.onUnbind(intent);
	}
}
