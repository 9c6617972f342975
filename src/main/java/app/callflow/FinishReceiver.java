package app.callflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririra.service.tappay.view.TapPayActivity;

/**
 * Below Android 13: closes the TapPay screen on the finish broadcast (twin of {@link TapPaySubscriber3}).
 */
public class FinishReceiver extends BroadcastReceiver {
    public final TapPayActivity activity;

    public FinishReceiver(TapPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
