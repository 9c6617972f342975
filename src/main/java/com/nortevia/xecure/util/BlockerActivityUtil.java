package com.nortevia.xecure.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Starts an activity from a worker thread (the web bridge's) and blocks that thread until the
 * activity calls finishBlockerActivity. The activity finds its result object through the key in
 * the "activity_data_param_key" extra. Never call startBlockerActivity on the main thread: the
 * activity it waits for runs there.
 */
public class BlockerActivityUtil {
    public static final String PARAM_KEY = "activity_data_param_key";

    private static final Map<String, BlockerActivityResult> sWaiting = new ConcurrentHashMap<>();

    public static BlockerActivityResult startBlockerActivity(Context context, Intent intent) {
        BlockerActivityResult result = new BlockerActivityResult();
        String key = UUID.randomUUID().toString();
        sWaiting.put(key, result);
        intent.putExtra(PARAM_KEY, key);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            result.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            sWaiting.remove(key);
        }
        return result;
    }

    /**
     * An activity started otherwise gets a result object that nothing waits for.
     */
    public static BlockerActivityResult getParam(Activity activity, Intent intent) {
        String key = intent == null ? null : intent.getStringExtra(PARAM_KEY);
        BlockerActivityResult result = key == null ? null : sWaiting.get(key);
        return result != null ? result : new BlockerActivityResult();
    }

    public static void finishBlockerActivity(BlockerActivityResult result) {
        if (result != null) {
            result.release();
        }
    }
}
