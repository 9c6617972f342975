package app.callflow;

import android.telephony.TelephonyCallback;

import com.pririra.service.tappay.view.TapPayStandAloneActivity;

/**
 * From Android 12: the call state to the stand-alone TapPay screen (as {@link CallStateListener} does before).
 */
public class ActivityCallbackBridge implements TelephonyCallback.CallStateListener {
    public final TapPayStandAloneActivity activity;

    public ActivityCallbackBridge(TapPayStandAloneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallStateChanged(int state) {
        TapPayStandAloneActivity.accessHandleCallState(activity, state);
    }
}
