package com.quavifen.api;

import android.util.Log;

/**
 * Debug log of the queue client.
 */
public class DLog {
    private static final String TAG = "Quavifen";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
