/*
 * Receives broadcasts meant for one TapPay stand-alone activity and turns each into a direct call
 * on it. The message kind is an int extra compared with MessageType ordinals. The first match runs
 * and returns. A missing extra defaults to -1, which matches no ordinal, so that broadcast is
 * ignored.
 */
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
    /**
     * Set once in the constructor. Every branch calls into this activity, so it must be non-null
     * when a matching broadcast arrives.
     */
    public final TapPayStandAloneActivity activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Matching on ordinal() ties the sender's numbering to the declaration order of
        // MessageType, so reordering its constants changes which branch runs.
        final int type = intent.getIntExtra(StringDecoder.decode(""), -1);

        if (type == MessageType.CHECK_NFC.ordinal()) {
            // Goes through a static accessor on the activity rather than an instance method.
            TapPayStandAloneActivity.accessEvaluateScript(this.activity,
                    intent.getStringExtra(StringDecoder.decode("")));
            return;
        }
        if (type == MessageType.REQUEST_NFC_SETTING.ordinal()) {
            final String callbackName = intent.getStringExtra(StringDecoder.decode(""));
            // The true flag is passed through unchanged; what it selects is decided inside
            // startNfcCheck.
            this.activity.startNfcCheck(callbackName, true);
            return;
        }
        if (type == MessageType.REQUEST_NFC_TAG_PAYMENT.ordinal()) {
            this.activity.startPayOn(intent.getStringExtra(StringDecoder.decode("")),
                    intent.getStringExtra(StringDecoder.decode("")),
                    intent.getStringExtra(StringDecoder.decode("")));
            return;
        }
        if (type == MessageType.REQUEST_PAYMENT_ONLY.ordinal()) {
            this.activity.startPaymentWithKey(intent.getStringExtra(StringDecoder.decode("")),
                    intent.getStringExtra(StringDecoder.decode("")),
                    intent.getStringExtra(StringDecoder.decode("")));
            return;
        }
        if (type == MessageType.ERROR.ordinal()) {
            this.activity.vibrateOnError(intent.getStringExtra(StringDecoder.decode("")));
            return;
        }
        if (type == MessageType.NOTIFY_FAILURE.ordinal()) {
            this.activity.logAndFinish(intent.getStringExtra(StringDecoder.decode("")),
                    intent.getStringExtra(StringDecoder.decode("")));
            return;
        }
        if (type == MessageType.START_TTS.ordinal()) {
            this.activity.speak(intent.getStringExtra(StringDecoder.decode("")));
            return;
        }
        if (type == MessageType.STOP_TTS.ordinal()) {
            this.activity.stopSpeaking();
            return;
        }
        if (type == MessageType.REQUEST_VIBRATOR.ordinal()) {
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
            final int effect = intent.getIntExtra(StringDecoder.decode(""), -1);
            // getLongArrayExtra and getIntArrayExtra return null when the extra is absent, so
            // vibrate can receive null arrays. Missing int extras fall back to -1 for the effect
            // and 0 for repeat.
            final long[] timing = intent.getLongArrayExtra(StringDecoder.decode(""));
            final int[] amplitudes = intent.getIntArrayExtra(StringDecoder.decode(""));
            final int repeat = intent.getIntExtra(StringDecoder.decode(""), 0);
            this.activity.vibrate(effect, timing, amplitudes, repeat);
            return;
        }
        if (type == MessageType.END_VIBRATOR.ordinal()) {
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
            // This is the last branch, so no return is needed here, and any unmatched type falls
            // through with nothing done.
            this.activity.stopVibration();
        }
    }

    public TapPayStandAloneReceiver(final TapPayStandAloneActivity activity) {
        this.activity = activity;
    }
}
