package com.belnelor.common.util;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The service-side name of the engine's local broadcast bus: AndroidX's LocalBroadcastManager, the
 * same single instance that common.log.LocalBroadcaster and BroadcastHelper reach.
 */
public final class LocalBroadcaster {

    private LocalBroadcaster() {
    }

    public static LocalBroadcastManager getInstance(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }
}
