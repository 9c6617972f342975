package com.pririra.launcher;

/**
 * Receives the results of the PririRa SDK (init, registration and push service checks).
 */
public interface LauncherListener {
	public void recvLauncherResult(int resultCode, String resultMsg);
}
