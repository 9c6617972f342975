package app.callflow;

import android.telephony.PhoneStateListener;

import com.pririra.service.tappay.view.TapPayStandAloneActivity;

public class CallStateListener extends PhoneStateListener {
    public final TapPayStandAloneActivity activity;

    public CallStateListener(TapPayStandAloneActivity tapPayStandAloneActivity) {
        this.activity = tapPayStandAloneActivity;
    }

    @Override
    public void onCallStateChanged(int i, String str) {
        super.onCallStateChanged(i, str);
        TapPayStandAloneActivity.accessHandleCallState(this.activity, i);
    }
}
