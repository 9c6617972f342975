package app.callflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririra.service.tappay.view.TapPayStandAloneActivity;

/**
 * Below Android 13: the page bridge's commands, sent as local broadcasts, to the stand-alone TapPay screen.
 */
public class LocalPayReceiver extends BroadcastReceiver {
    public final TapPayStandAloneActivity activity;

    public LocalPayReceiver(TapPayStandAloneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            TapPayStandAloneActivity.accessHandleMessage(activity, intent.getExtras());
        }
    }
}
