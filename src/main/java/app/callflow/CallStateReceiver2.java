package app.callflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Phone state broadcasts of {@link CallStateWatcher} from Android 10, handled as {@link CallStateListener2} does.
 */
public class CallStateReceiver2 extends BroadcastReceiver {
    public final CallStateWatcher watcher;

    public CallStateReceiver2(CallStateWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new CallStateListener2(watcher).onCallStateChanged(
                CallStateWatcher.getTelephonyManager(watcher).getCallState(), null);
    }
}
