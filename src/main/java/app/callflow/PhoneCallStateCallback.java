package app.callflow;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

/**
 * Call state of {@link CallStateMonitor} from Android 12: ringing resumes a pending check, idle restarts.
 */
public class PhoneCallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    public final CallStateMonitor monitor;

    public PhoneCallStateCallback(CallStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onCallStateChanged(int state) {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            CallStateMonitor.resumePendingFor(monitor);
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            CallStateMonitor.restartMonitoringFor(monitor);
        }
    }
}
