package app.callflow;

/**
 * Call state of {@link CallStateWatcher} from Android 12, handled as {@link CallStateListener2} does.
 */
public class CallStateCallback extends android.telephony.TelephonyCallback
        implements android.telephony.TelephonyCallback.CallStateListener {
    private final CallStateListener2 listener;

    public CallStateCallback(CallStateWatcher watcher) {
        this.listener = new CallStateListener2(watcher);
    }

    @Override
    public void onCallStateChanged(int state) {
        listener.onCallStateChanged(state, null);
    }
}
