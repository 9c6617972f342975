package com.pririra.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.callflow.PririRaStarter;
import app.callflow.ServiceLauncher;
import app.callflow.StringDecoder;

/**
 * The app's entry into the PririRa SDK: consent, init and registration, and the routing of its pushes.
 */
public class LauncherLinker {
	public static final int RESULT_NOT_AGREED = -200;
	private static final String PUSH_ACTION = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFS_NAME = "pririra_launcher";
	private static final String KEY_AGREEMENT = "service_agreement";
	// The data key that marks the SDK's pushes: hidden, as the SDK's other keys are.
	private static final String KEY_PUSH_SERVICE = StringDecoder.decode("");

	private final Context context;

	public LauncherLinker(Context context) {
		this.context = context.getApplicationContext();
	}

	public LauncherLinker(Context context, LauncherListener listener) {
		this(context);
		LauncherPririRa.getInstance().setLauncherListener(listener);
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Records the user's answer to the service consent.
	 */
	public void setServiceAgreement(String organization, String serviceKey, boolean agree) {
		prefs().edit().putBoolean(KEY_AGREEMENT, agree).apply();
	}

	/**
	 * Starts the SDK: FCM token, registration and the checks, whose results reach the listener. A refused consent
	 * stops here with {@link #RESULT_NOT_AGREED}. The SDK talks to its production server only.
	 */
	public void initPririraSDK(String tag, int server) {
		SharedPreferences prefs = prefs();
		if (prefs.contains(KEY_AGREEMENT) && !prefs.getBoolean(KEY_AGREEMENT, false)) {
			LauncherPririRa.getInstance().sendResult(RESULT_NOT_AGREED, "service agreement refused");
			return;
		}
		new PririRaStarter(context, tag).start();
	}

	/**
	 * Whether an FCM data message (repacked as the extras of a C2DM RECEIVE intent) is the SDK's.
	 */
	public boolean isCloudMessageForFCC(Intent intent) {
		if (intent == null || !PUSH_ACTION.equals(intent.getAction())) {
			return false;
		}
		Bundle extras = intent.getExtras();
		return extras != null && extras.containsKey(KEY_PUSH_SERVICE);
	}

	/**
	 * Hands an SDK push on to the service it names (web overlay, text overlay or call quest).
	 */
	public void runPririraService(Intent intent) {
		if (!isCloudMessageForFCC(intent)) {
			return;
		}
		ServiceLauncher launcher = ServiceLauncher.getInstance();
		launcher.attach(intent, context);
		launcher.startService();
	}
}
