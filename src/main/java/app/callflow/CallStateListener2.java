package app.callflow;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pririra.util.PririRaLog;

public class CallStateListener2 extends PhoneStateListener {
    public final CallStateWatcher owner;

    public CallStateListener2(CallStateWatcher owner) {
        super();

        this.owner = owner;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (state != TelephonyManager.CALL_STATE_IDLE) {
            if (state != TelephonyManager.CALL_STATE_RINGING) {
                if (state != TelephonyManager.CALL_STATE_OFFHOOK) {
                    return;
                }
                PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
                CallStateWatcher.requestStop(this.owner);
                return;
            }
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
            CallStateWatcher.finishPending(this.owner);
            return;
        }
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        CallStateWatcher.releaseAll(this.owner);
    }
}
