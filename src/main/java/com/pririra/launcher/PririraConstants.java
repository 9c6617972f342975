package com.pririra.launcher;

/**
 * Server selectors given to {@link LauncherLinker#initPririraSDK(String, int)}.
 */
public final class PririraConstants {
	public static final int PRIRIRA_PRODUCTION_SERVER = 0;

	private PririraConstants() {
	}
}
