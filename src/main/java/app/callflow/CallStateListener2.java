package app.callflow;

import android.telephony.PhoneStateListener;

import com.pririra.util.PririRaLog;

public class CallStateListener2 extends PhoneStateListener {
    public final CallStateWatcher owner;

    public CallStateListener2(CallStateWatcher owner) {
        super();

        this.owner = owner;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (state != 0) {
            if (state != 1) {
                if (state != 2) {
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
