package app.callflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririra.service.tappay.view.TapPayActivity;
import com.pririra.util.PririRaLog;

/**
 * The TapPay screen's state receiver (twin of {@link TapPayReceiver}): a state broadcast is passed on to the page.
 */
public class TapPayStateReceiver extends BroadcastReceiver {
    public final TapPayActivity activity;

    public TapPayStateReceiver(TapPayActivity activity, TapPayAccessMarker marker) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!StringDecoder.decode("").equals(intent.getAction())) {
            return;
        }
        int state = intent.getIntExtra(StringDecoder.decode(""), 1);
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + state);
        activity.postWebMessage(StringDecoder.decode(""));
    }
}
