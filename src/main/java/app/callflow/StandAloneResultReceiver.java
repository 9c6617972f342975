package app.callflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririra.service.tappay.view.TapPayStandAloneActivity;

import java.lang.ref.WeakReference;

public class StandAloneResultReceiver extends BroadcastReceiver {
    public final String actionResult = StringDecoder.decode("");
    public final String extraResultKey = StringDecoder.decode("");
    public final String actionClose = StringDecoder.decode("");
    public final String extraMessageKey = StringDecoder.decode("");
    private final WeakReference<TapPayStandAloneActivity> activityRef;

    public StandAloneResultReceiver(TapPayStandAloneActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(StringDecoder.decode(""))) {
            String extraResult = intent.getStringExtra(StringDecoder.decode(""));
            if(extraResult != null
                && this.activityRef.get() != null && !this.activityRef.get().isFinishing()
                    && TapPayStandAloneActivity.getListener(this.activityRef.get()) != null) {
                if(extraResult.equals(StringDecoder.decode(""))) {
                    TapPayStandAloneActivity.getListener(this.activityRef.get()).onDismissRequested();
                } else if(extraResult.equals(StringDecoder.decode(""))) {
                    TapPayStandAloneActivity.getListener(this.activityRef.get()).onCancelRequested();
                }
            }
        }

    }
}
