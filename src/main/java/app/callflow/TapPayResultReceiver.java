package app.callflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririra.service.tappay.view.TapPayActivity;

import java.lang.ref.WeakReference;

/**
 * The TapPay screen's result receiver: a result extra tells the screen it was dismissed or cancelled.
 */
public class TapPayResultReceiver extends BroadcastReceiver {
    private final WeakReference<TapPayActivity> activityRef;

    public TapPayResultReceiver(TapPayActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TapPayActivity activity = activityRef.get();
        String extraResult = intent.getStringExtra(StringDecoder.decode(""));
        if (extraResult == null || activity == null || activity.isFinishing()) {
            return;
        }
        if (extraResult.equals(StringDecoder.decode(""))) {
            activity.onDismissRequested();
        } else if (extraResult.equals(StringDecoder.decode(""))) {
            activity.onCancelRequested();
        }
    }
}
