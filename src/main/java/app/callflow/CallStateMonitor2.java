package app.callflow;

import android.telephony.TelephonyCallback;

/**
 * The TelephonyCallback the TapPay screens register from Android 12; hands the call state to their listener.
 */
public class CallStateMonitor2 extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    private final TelephonyCallback.CallStateListener listener;

    public CallStateMonitor2(TelephonyCallback.CallStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCallStateChanged(int state) {
        listener.onCallStateChanged(state);
    }
}
