/*
 * Started service that holds an incoming push until the user can see it, then shows it as a popup,
 * as text or as a notification. onStartCommand reads the push data from the start intent and
 * checks the keyguard and the screen. When the device is unlocked and the screen is on, it calls
 * launchPush at once and stops; otherwise it registers a keyguard or screen receiver to wait.
 * launchPush first lets shouldShowPush post a plain notification if the push's timeout has already
 * passed.
 */
package com.pririra.service.callquest.infopush;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import java.text.SimpleDateFormat;

import logging.AppLog;

import notification.NotificationBuilder;

import ocs.LookupDecoder;
import ocs.KeyguardReceiver;
import ocs.PushLauncher;
import ocs.ScreenStateReceiver;
import ocs.TextKeys;
import ocs.StringHelper;
import ocs.FlagConstants;
import ocs.PushNotifier;
import ocs.IntentParser;
import ocs.ControlReceiver;
import ocs.PushInfo;

import report.ErrorReporter;

public class IPELockService extends Service {
	public static final int DEFAULT_FLAGS = 0;

	public PushInfo pushInfo = null;
	/**
	 * Wall-clock millis from the start intent, 0 when absent; shouldShowPush measures elapsed
	 * waiting from it and skips its timeout check while it is not positive.
	 */
	public long startedAtMillis;
	/**
	 * True when the push flags set any bit of the three lock masks; it is passed to every
	 * PushLauncher display call.
	 */
	public boolean lockRequired;
	public KeyguardReceiver keyguardReceiver = null;
	public ScreenStateReceiver screenReceiver = null;
	public ControlReceiver controlReceiver = null;
	public Intent pushIntent = null;

	@Override
	public final void onCreate() {
		super.onCreate();
		unregisterReceivers();
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null)
			return START_STICKY;

		BaseBundle b = intent.getExtras();

		if (b == null)
			return START_STICKY;

		// A start with this boolean extra only registers the control receiver and reads no push
		// data.
		if (b.getBoolean(TextKeys.decode(""), false)) {
			controlReceiver = new ControlReceiver(this, null);
			registerReceiver(controlReceiver, new IntentFilter(LookupDecoder.decode("")), RECEIVER_EXPORTED);
			return START_STICKY;
		}

		startedAtMillis = intent.getLongExtra(TextKeys.decode(""), 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			pushIntent = (Intent) androidx.core.os.a_2.e(intent, LookupDecoder.decode(""));
			pushInfo = (PushInfo) androidx.core.os.a_2.d(intent, TextKeys.decode(""));
		} else {
			pushIntent = (Intent) intent.getParcelableExtra(LookupDecoder.decode(""));
			pushInfo = (PushInfo) intent.getSerializableExtra(TextKeys.decode(""));
		}

		if (pushInfo == null)
			return START_STICKY;
		try {
			KeyguardManager km = (KeyguardManager) (this.getApplicationContext().getSystemService(LookupDecoder.decode("")));
			boolean locked = km.inKeyguardRestrictedInputMode();
			PowerManager pm = (PowerManager) (this.getApplicationContext().getSystemService(TextKeys.decode("")));

			boolean interactive = pm.isInteractive();

			// Receivers left from an earlier push are dropped before the fields are reassigned, so
			// no registration is lost.
			unregisterReceivers();

			byte pushFlags = pushInfo.getFlags();
			// Each mask is tested on its own and any hit sets the flag; for example, flags that
			// match only the tertiary mask still give true.
			lockRequired = ((FlagConstants.LOCK_MASK_PRIMARY.byteValue() & pushFlags) != 0 | ((FlagConstants.LOCK_MASK_SECONDARY.byteValue() & pushFlags) != 0) | ((FlagConstants.LOCK_MASK_TERTIARY.byteValue() & pushFlags) != 0));

			// A locked screen waits on the keyguard receiver, and an unlocked screen that is off
			// waits on the screen receiver. Only an unlocked, interactive device shows the push
			// now and stops the service.
			if (locked) {
				keyguardReceiver = new KeyguardReceiver(this, null);
				registerReceiver(keyguardReceiver, new IntentFilter(LookupDecoder.decode("")), RECEIVER_EXPORTED);
			} else {
				if (interactive) {
					launchPush();
					this.stopSelf();
				} else {
					screenReceiver = new ScreenStateReceiver(this, null);
					registerReceiver(screenReceiver, new IntentFilter(TextKeys.decode("")), RECEIVER_EXPORTED);
				}
			}
		} catch (Exception e) {
			// Failures are reported, and START_STICKY is still returned.
			ErrorReporter.report(e, new StringBuilder().insert(0, LookupDecoder.decode("")), this.getApplicationContext());
		}
		return START_STICKY;
	}

	@Override
	public final void onDestroy() {
		unregisterReceivers();
		super.onDestroy();
	}

	/**
	 * Each receiver is unregistered only if set and is then nulled, so repeated calls from
	 * onCreate, onStartCommand and onDestroy do not unregister it twice.
	 */
	public final void unregisterReceivers() {
		try {
			if (keyguardReceiver != null) {
				unregisterReceiver(keyguardReceiver);
				keyguardReceiver = null;
			}

			if (screenReceiver != null) {
				unregisterReceiver(screenReceiver);
				screenReceiver = null;
			}

			if (controlReceiver != null) {
				unregisterReceiver(controlReceiver);
				controlReceiver = null;
			}
		} catch (Exception e) {
			ErrorReporter.report(e, new StringBuilder().insert(0, LookupDecoder.decode("")), this.getApplicationContext());
		}
	}

	public final void launchPush() {
		AppLog.debug(LookupDecoder.decode(""), TextKeys.decode(""));
		try {
			PushLauncher pl = new PushLauncher(this, pushIntent, pushInfo.getTitle());
			// When shouldShowPush has posted a timeout notification it returns true, and no popup
			// or text is shown.
			if (pushInfo != null && !shouldShowPush()) {
				// Display types compare case-insensitively, and a type matching neither branch
				// shows nothing.
				if (pushInfo.getDisplayType().equalsIgnoreCase(LookupDecoder.decode(""))) {
					// Android 11 and later use the popup variant that also takes the message
					// detail.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						pl.showPopupApi30(pushInfo.getMessage(), pushInfo.getMessageDetail(), pushInfo.getLinkUrl(), pushInfo.getButtonText(), this.lockRequired, pushInfo.getOptions());
					} else {
						pl.showPopup(pushInfo.getMessage(), pushInfo.getLinkUrl(), pushInfo.getButtonText(), this.lockRequired, pushInfo.getOptions());
					}
					return;
				} else if (pushInfo.getDisplayType().equalsIgnoreCase(TextKeys.decode(""))) {
					if (pushInfo.getSubType().equalsIgnoreCase(LookupDecoder.decode(""))) {
						pl.showTextWithDetail(pushInfo.getText(), pushInfo.getTextDetail(), this.lockRequired, pushInfo.getOptions());
					} else {
						pl.showText(pushInfo.getText(), this.lockRequired, pushInfo.getOptions());
					}
					return;
				}
			}
		} catch (Exception e) {
			ErrorReporter.report(e, new StringBuilder().insert(0, TextKeys.decode("")), this.getApplicationContext());
		}
	}

	// Posts a notification instead when the push has waited past its timeout; returns true if it did.
	public final boolean shouldShowPush() {
		AppLog.debug(TextKeys.decode(""), LookupDecoder.decode(""));
		// A missing push intent or start time turns off the timeout check.
		if (pushIntent == null || startedAtMillis <= 0)
			return false;

		IntentParser comm = new IntentParser(pushIntent);
		String command = comm.getCommand();

		// Only pushes whose intent command matches this value are timed.
		if (!TextKeys.decode("").equals(command))
			return false;

		String outTime = comm.getHeader().getSendTime();
		String inTime = pushInfo.getInTime();
		String timeout = pushInfo.getTimeout();

		AppLog.debug(LookupDecoder.decode(""), TextKeys.decode("") + outTime);
		AppLog.debug(LookupDecoder.decode(""), TextKeys.decode("") + inTime);
		AppLog.debug(LookupDecoder.decode(""), TextKeys.decode("") + timeout);

		if (StringHelper.isEmpty(outTime) || StringHelper.isEmpty(inTime) || StringHelper.isEmpty(timeout))
			return false;

		SimpleDateFormat timeFormat = new SimpleDateFormat(LookupDecoder.decode(""));
		try {
			long out = timeFormat.parse(outTime).getTime();
			long in = timeFormat.parse(inTime).getTime();
			// The timeout is given in seconds, and any parse failure lands in the catch and
			// returns false.
			long timeoutL = Long.parseLong(timeout) * 1000L;

			if (timeoutL <= 0)
				return false;

			AppLog.debug(TextKeys.decode(""), LookupDecoder.decode("") + out);
			AppLog.debug(TextKeys.decode(""), LookupDecoder.decode("") + in);
			AppLog.debug(TextKeys.decode(""), LookupDecoder.decode("") + timeoutL);

			// The remaining budget is the timeout minus the delivery delay: sent 10:00:00,
			// received 10:00:05 and timeout 30 give d = 30000 - 5000 = 25000 ms. If delivery took
			// longer than the timeout, d is negative and the check below passes at once.
			long d = timeoutL - (in - out);
			AppLog.debug(TextKeys.decode(""), LookupDecoder.decode("") + d);

			AppLog.debug(TextKeys.decode(""), LookupDecoder.decode("") + (System.currentTimeMillis() - startedAtMillis));

			// The time elapsed since startedAtMillis counts against that budget.
			if ((System.currentTimeMillis() - startedAtMillis) >= d) {
				NotificationBuilder builder = new NotificationBuilder(this);
				if( StringHelper.isEmpty(pushInfo.getTitle()) ) {
					builder.setTitle(TextKeys.decode(""));
				}else{
					builder.setTitle(pushInfo.getTitle());
				}
				String channelId = LookupDecoder.decode("");
				// A null channel id leaves the builder's own value in place.
				if( channelId != null ){
					builder.channelId = channelId;
				}

				PushNotifier notifier = new PushNotifier(this, builder, pushIntent);
				notifier.show();

				return true;
			}
		} catch (Exception e) {
			AppLog.logException(e);
			ErrorReporter.report(e, new StringBuilder().insert(0, TextKeys.decode("")), this.getApplicationContext());
			return false;
		}
		return false;
	}

	@Override
	public final IBinder onBind(Intent arg0) {
		return null;
	}
}
