package app.callflow;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Call state of {@link CallStateMonitor} before Android 12: ringing resumes a pending check, idle restarts.
 */
public class MonitorStateListener extends PhoneStateListener {
    public final CallStateMonitor monitor;

    public MonitorStateListener(CallStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            CallStateMonitor.resumePendingFor(monitor);
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            CallStateMonitor.restartMonitoringFor(monitor);
        }
    }
}
