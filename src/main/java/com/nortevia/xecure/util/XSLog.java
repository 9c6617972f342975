package com.nortevia.xecure.util;

import android.util.Log;

import com.mo.kosaf.properties.XecureConstants;

/**
 * The Xecure SDK's log, filtered by XecureConstants.EnvironmentConfig.mLogLevel.
 */
public class XSLog {
    private static final String TAG = "Xecure";

    public static void d(String message) {
        if (XecureConstants.EnvironmentConfig.mLogLevel >= XecureConstants.EnvironmentConfig.DEBUG) {
            Log.d(TAG, message);
        }
    }

    public static void e(String message) {
        if (XecureConstants.EnvironmentConfig.mLogLevel >= XecureConstants.EnvironmentConfig.ERROR) {
            Log.e(TAG, message);
        }
    }
}
