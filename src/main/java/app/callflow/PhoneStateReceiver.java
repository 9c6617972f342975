package app.callflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.pririra.util.PririRaLog;

public class PhoneStateReceiver extends BroadcastReceiver {

    public final CallStateMonitor monitor;

    public PhoneStateReceiver(CallStateMonitor monitor) {
        super();
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (StringDecoder.decode("").equals(action)) {
            int state = CallStateMonitor.getTelephonyManager(monitor).getCallState();

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // 전화가 걸려오는 시점
                    PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
                    CallStateMonitor.resumePendingFor(monitor);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // 전화가 걸리는 시점
                    PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // 모든 연결이 끊기는 시점
                    PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
                    CallStateMonitor.restartMonitoringFor(monitor);
                    break;
            }

        }

    }
}
