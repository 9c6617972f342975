package app.callflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririra.service.callquest.infopush.IPEServicePopUp;
import com.pririra.util.PririRaLog;

public class PopUpReceiver extends BroadcastReceiver {

    public static final String ACTION_FILTER = StringDecoder.decode("");
    /**
     * Popup activity this receiver belongs to.
     */
    public final IPEServicePopUp popUp;
    /**
     * Creates the receiver for the given popup activity.
     *
     * @param popUp parent IPEServicePopUp instance
     */
    private PopUpReceiver(final IPEServicePopUp popUp) {
        this.popUp = popUp;
    }

    /**
     * Creates the receiver from outside this class; the marker argument is ignored.
     *
     * @param popUp parent IPEServicePopUp instance
     * @param marker unused marker argument
     */
    public PopUpReceiver(IPEServicePopUp popUp, AccessMarker marker) {
        this(popUp);
    }

    /**
     * Handles broadcast intents for the popup.
     *
     * On a matching action, triggers the popup's launch; in every case
     * unregisters the receiver and closes the popup activity.
     *
     * @param context application context, from registered receiver
     * @param intent incoming broadcast intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

        if (action.equals(StringDecoder.decode(""))) {
            IPEServicePopUp.triggerAction(popUp);
        }

        popUp.unregisterReceiver(IPEServicePopUp.getReceiver(popUp));
        popUp.finish();
    }
}
