package app.callflow;

import android.telephony.TelephonyCallback;

import com.pririra.service.tappay.view.TapPayActivity;

/**
 * From Android 12: the call state to the TapPay screen (as {@link PhoneCallListener} does before).
 */
public class TapPayCallStateListener implements TelephonyCallback.CallStateListener {
    public final TapPayActivity activity;

    public TapPayCallStateListener(TapPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallStateChanged(int state) {
        TapPayActivity.handleResultCode(activity, state);
    }
}
