package app.callflow;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallStateListener3 extends PhoneStateListener {

    public final PhoneStateMonitor monitor;

    public CallStateListener3(PhoneStateMonitor monitor) {
        super();
        this.monitor = monitor;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:

                if (PhoneStateMonitor.getHandler(monitor) != null) {
                    PhoneStateMonitor.getHandler(monitor).sendEmptyMessage(1);
                }

                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:

                if (PhoneStateMonitor.getHandler(monitor) != null) {
                    PhoneStateMonitor.getHandler(monitor).sendEmptyMessage(2);
                }

                break;
            case TelephonyManager.CALL_STATE_RINGING:

                if (PhoneStateMonitor.getHandler(monitor) != null) {
                    PhoneStateMonitor.getHandler(monitor).sendEmptyMessage(0);
                }

                break;
            default:
                break;
        }
    }
}
