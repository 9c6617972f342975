package com.belnelor.common.log;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The host-facing name of the engine's local broadcast bus: AndroidX's LocalBroadcastManager, the
 * same single instance that common.util.LocalBroadcaster and BroadcastHelper reach.
 */
public final class LocalBroadcaster {

    private LocalBroadcaster() {
    }

    public static LocalBroadcastManager getInstance(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }
}
