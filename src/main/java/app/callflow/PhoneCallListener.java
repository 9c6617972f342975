package app.callflow;

import android.telephony.PhoneStateListener;

import com.pririra.service.tappay.view.TapPayActivity;

public class PhoneCallListener extends PhoneStateListener {
    public final TapPayActivity activity;

    public PhoneCallListener(TapPayActivity tapPayActivity2) {
        this.activity = tapPayActivity2;
    }

    @Override
    public void onCallStateChanged(int state, String str) {
        super.onCallStateChanged(state, str);
        TapPayActivity.handleResultCode(activity, state);
    }
}
