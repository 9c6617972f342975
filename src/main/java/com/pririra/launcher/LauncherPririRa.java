package com.pririra.launcher;

import android.os.Handler;
import android.os.Looper;

import app.callflow.LauncherHolder;
import app.callflow.ResultCallback;
import com.pririra.util.PririraDebugListener;

/**
 * The SDK's shared state: the app's result listener and the registration flag.
 */
public class LauncherPririRa {
	private LauncherListener launcherListener = null;
	private ResultCallback serviceListener = null;
	private PririraDebugListener debugListener = null;
	private boolean launcherRegistration = false;

	public static LauncherPririRa getInstance() {
		return LauncherHolder.getInstance();
	}

	public void setLauncherListener(LauncherListener listener) {
		this.launcherListener = listener;
	}

	public ResultCallback getServiceListener() {
		return serviceListener;
	}

	public PririraDebugListener getDebugListener() {
		return debugListener;
	}

	public void setLauncherRegistration(boolean registration) {
		this.launcherRegistration = registration;
	}

	/**
	 * Hands a result to the app's listener on the main thread.
	 */
	public void sendResult(final int resultCode, final String resultMsg) {
		final LauncherListener listener = launcherListener;
		if (listener == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			listener.recvLauncherResult(resultCode, resultMsg);
		} else {
			new Handler(Looper.getMainLooper()).post(() -> listener.recvLauncherResult(resultCode, resultMsg));
		}
	}
}
