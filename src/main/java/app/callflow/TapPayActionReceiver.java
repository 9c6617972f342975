package app.callflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririra.service.tappay.view.TapPayActivity;

/**
 * Below Android 13: the page bridge's commands, sent as local broadcasts, to the TapPay screen.
 */
public class TapPayActionReceiver extends BroadcastReceiver {
    public final TapPayActivity activity;

    public TapPayActionReceiver(TapPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            TapPayActivity.handleNotification(activity, intent.getExtras());
        }
    }
}
