package com.nortevia.xecure.crypto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;

import org.robolectric.Robolectric;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Opens a screen the way the web bridge does: BlockerActivityUtil.startBlockerActivity on a worker
 * thread, which waits until the screen finishes. The test drives the screen on the main thread.
 */
public class BlockerRun<A extends Activity> {
    private final FutureTask<BlockerActivityResult> mResult;
    public final A activity;

    public BlockerRun(Class<A> type, Intent intent) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        intent.setClass(app, type);
        mResult = new FutureTask<>(() -> BlockerActivityUtil.startBlockerActivity(app, intent));
        new Thread(mResult).start();
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            started = shadowOf(app).getNextStartedActivity();
            if (started == null) {
                sleep(10);
            }
        }
        activity = Robolectric.buildActivity(type, started).setup().get();
        // The same start is also listed among the starts for a result: drop it there too.
        shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * The result the bridge gets once the screen has finished; background work of the screen is
     * let run meanwhile.
     */
    public BlockerActivityResult result() throws Exception {
        for (int i = 0; i < 1000 && !mResult.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        return mResult.get(1, TimeUnit.SECONDS);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
