package app.callflow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.pririra.launcher.LauncherPririRa;
import com.pririra.service.visualars.textview.TVPayloadData;
import com.pririra.util.PririRaLog;
import com.pririra.util.PririraDebugListener;

/**
 * Starts the TextView service for a {@link TVPayloadData} and shows its overlay
 * when the overlay permission is granted.
 */
public class TVOverlayManager {

    private static final int OVERLAY_DELAY_MS  = 2000;
    private static final int POLL_INTERVAL_MS = 1000;

    private Context appContext = null;
    private OverlayController overlayView = null;
    private TVPayloadData payload = null;
    private TextViewIntentParser state = null;

    // whether the overlay was dismissed
    private boolean dismissed = false;

    // optional listener notified when the overlay is dismissed
    private Task2 listener = null;

    // main-thread Handler and bridge callback targeting this service
    private final Handler uiHandler = new ResultHandler(this, Looper.getMainLooper());
    private final ServiceCallback overlayCallback = new CallbackBridge(this);

    public boolean start3(Context context, TVPayloadData payload) {
        if (context == null) {
            return false;
        }

        // a null payload means there is nothing to process -- report it
        if (payload == null) {
            FeedbackReporter.reportFeedback(context, StringDecoder.decode(""),
                    StringDecoder.decode(""), StringDecoder.decode(""));
            return false;
        }

        this.appContext = context;
        this.payload = payload;

        // reset the debug message with the current payload
        PririRaLog.clearDebugMessage();
        PririRaLog.setDebugMessage(StringDecoder.decode("")
                + this.payload.toString());

        // initialize the preference stores
        PaymentPrefs paymentPrefs = PaymentPrefs.getInstance();
        paymentPrefs.initialize(context);

        PreferenceStore preferenceStore = PreferenceStore.getInstance();
        preferenceStore.open(context);

        if (StringDecoder.decode("").equals(paymentPrefs.getNetwork())
                || StringDecoder.decode("").equals(preferenceStore.readQuaternary())) {
            // report the failure and bail out
            FeedbackReporter.reportTextViewError(context, StringDecoder.decode(""), null, this.payload);
            return false;
        }

        // pass the debug message to the debug listener
        PririraDebugListener debugListener = LauncherPririRa.getInstance().getDebugListener();
        if (debugListener != null) {
            PririRaLog.d(StringDecoder.decode(""), PririRaLog.getDebugMessage());
            debugListener.onDebugMessage(PririRaLog.getDebugMessage());
        }

        new MessageThread(this, null).start();
        return true;
    }

    /** Returns the shared instance. */
    public static TVOverlayManager getInstance() {
        return AppDataHolder.getInstance();
    }

    // -------------------------------------------------------------------------
    // Accessors used by the helper classes of this manager.
    // -------------------------------------------------------------------------

    public static Context getContext(TVOverlayManager manager) {
        return manager.appContext;
    }

    public static Handler getHandler(TVOverlayManager manager) {
        return manager.uiHandler;
    }

    public static TVPayloadData getPayload(TVOverlayManager manager) {
        return manager.payload;
    }

    public static TextViewIntentParser getState(TVOverlayManager manager) {
        return manager.state;
    }

    public static void stopFromHandler(TVOverlayManager manager) {
        manager.dismissOverlay();
    }

    public static boolean isDismissed(TVOverlayManager manager) {
        return manager.dismissed;
    }

    public static boolean showOverlayFor(TVOverlayManager manager, TextViewIntentParser state) {
        return manager.showOverlayIfPermitted(state);
    }

    public static boolean setDismissed(TVOverlayManager manager, boolean dismissed) {
        manager.dismissed = dismissed;
        return dismissed;
    }

    /** Registers the listener notified when the overlay is dismissed. */
    public void setListener(Task2 listener) {
        this.listener = listener;
    }

    private boolean showOverlayIfPermitted(TextViewIntentParser state) {
        // drawing over other apps needs the overlay permission
        if (!Settings.canDrawOverlays(appContext)) {
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
            FeedbackReporter.reportTextViewError(appContext, StringDecoder.decode(""), null, this.payload);
            return false;
        }

        // create the overlay
        overlayView = null;
        overlayView = new OverlayController(appContext, payload, overlayCallback);
        return true;
    }

    private void dismissOverlay() {
        PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode(""));

        // notify the registered listener once
        if (listener != null) {
            listener.execute();
            listener = null;
        }

        // drop the overlay
        if (overlayView != null) {
            overlayView = null;
        }
    }
}
