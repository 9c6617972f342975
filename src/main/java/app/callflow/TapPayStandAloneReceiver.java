package app.callflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririra.service.tappay.view.TapPayStandAloneActivity;
import com.pririra.util.PririRaLog;

/**
 * Forwards broadcast commands to the TapPay stand-alone activity.
 */
public class TapPayStandAloneReceiver extends BroadcastReceiver {
    public final TapPayStandAloneActivity activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final int type = intent.getIntExtra(StringCipher.decode(""), -1);

        if (type == MessageType.EVALUATE_SCRIPT.ordinal()) {
            TapPayStandAloneActivity.evaluateScriptFor(this.activity,
                    intent.getStringExtra(StringCipher.decode("")));
            return;
        }
        if (type == MessageType.NFC_CHECK.ordinal()) {
            final String callbackName = intent.getStringExtra(StringCipher.decode(""));
            this.activity.startNfcCheck(callbackName, true);
            return;
        }
        if (type == MessageType.PAY_ON.ordinal()) {
            this.activity.startPayOn(intent.getStringExtra(StringCipher.decode("")),
                    intent.getStringExtra(StringCipher.decode("")),
                    intent.getStringExtra(StringCipher.decode("")));
            return;
        }
        if (type == MessageType.PAYMENT_WITH_KEY.ordinal()) {
            this.activity.startPaymentWithKey(intent.getStringExtra(StringCipher.decode("")),
                    intent.getStringExtra(StringCipher.decode("")),
                    intent.getStringExtra(StringCipher.decode("")));
            return;
        }
        if (type == MessageType.ERROR_VIBRATION.ordinal()) {
            this.activity.vibrateOnError(intent.getStringExtra(StringCipher.decode("")));
            return;
        }
        if (type == MessageType.LOG_AND_FINISH.ordinal()) {
            this.activity.logAndFinish(intent.getStringExtra(StringCipher.decode("")),
                    intent.getStringExtra(StringCipher.decode("")));
            return;
        }
        if (type == MessageType.SPEAK.ordinal()) {
            this.activity.speak(intent.getStringExtra(StringCipher.decode("")));
            return;
        }
        if (type == MessageType.STOP_SPEAKING.ordinal()) {
            this.activity.stopSpeaking();
            return;
        }
        if (type == MessageType.VIBRATE.ordinal()) {
            PririRaLog.d(StringCipher.decode(""), StringCipher.decode(""));
            final int effect = intent.getIntExtra(StringCipher.decode(""), -1);
            final long[] timing = intent.getLongArrayExtra(StringCipher.decode(""));
            final int[] amplitudes = intent.getIntArrayExtra(StringCipher.decode(""));
            final int repeat = intent.getIntExtra(StringCipher.decode(""), 0);
            this.activity.vibrate(effect, timing, amplitudes, repeat);
            return;
        }
        if (type == MessageType.STOP_VIBRATION.ordinal()) {
            PririRaLog.d(StringCipher.decode(""), StringCipher.decode(""));
            this.activity.stopVibration();
        }
    }

    public TapPayStandAloneReceiver(final TapPayStandAloneActivity activity) {
        this.activity = activity;
    }
}
