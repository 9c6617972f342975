package app.callflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririra.service.tappay.view.TapPayStandAloneActivity;
import com.pririra.util.PririRaLog;

/**
 * Broadcast receiver that forwards state values reported by a broadcast
 * to the TapPayStandAloneActivity.
 *
 * @see TapPayStandAloneActivity#isWaitingForNfc(TapPayStandAloneActivity)
 * @see TapPayStandAloneActivity#evaluateScriptFor(TapPayStandAloneActivity, String)
 */
public class TapPayReceiver extends BroadcastReceiver
{
    /** TapPayStandAloneActivity instance this receiver reports to */
    public final TapPayStandAloneActivity activity;

    /**
     * Private constructor for receiver registration.
     *
     * @param activity parent TapPayStandAloneActivity instance
     */
    private TapPayReceiver(TapPayStandAloneActivity activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * Creates the receiver from outside this class; the marker argument is ignored.
     *
     * @param activity parent TapPayStandAloneActivity instance
     * @param marker unused marker argument
     */
    public TapPayReceiver(TapPayStandAloneActivity activity, TapPayAccessMarker marker)
    {
        this(activity);
    }

    /**
     * Reads the state value from a matching broadcast and, unless the activity
     * is still waiting for NFC, passes the matching action on to the activity.
     *
     * @param context application context
     * @param intent incoming broadcast intent
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if (action.equals(StringDecoder.decode("")))
        {
            int callState = intent.getIntExtra(StringDecoder.decode(""), 1);
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + callState);

            switch (callState)
            {
                case 2:
                    PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

                    if (!TapPayStandAloneActivity.isWaitingForNfc(activity))
                    {
                        TapPayStandAloneActivity.accessEvaluateScript(activity, StringDecoder.decode(""));
                    }

                    break;

                case 3:
                    PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

                    if (!TapPayStandAloneActivity.isWaitingForNfc(activity))
                    {
                        activity.startNfcCheck(StringDecoder.decode(""), false);
                    }

                    break;

                case 5:
                    PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

                    if(!TapPayStandAloneActivity.isWaitingForNfc(activity)) {
                        TapPayStandAloneActivity.accessEvaluateScript(activity, StringDecoder.decode(""));
                    }
                    break;

                case 1:
                    PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

                    if(!TapPayStandAloneActivity.isWaitingForNfc(activity)) {
                        TapPayStandAloneActivity.accessEvaluateScript(activity, StringDecoder.decode(""));
                    }
                    break;

                case 4:
                    PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

                    if (!TapPayStandAloneActivity.isWaitingForNfc(activity))
                    {
                        TapPayStandAloneActivity.accessEvaluateScript(activity, StringDecoder.decode(""));
                    }

                    break;
            }
        }
    }
}
