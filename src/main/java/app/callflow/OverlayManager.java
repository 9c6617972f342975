package app.callflow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.pririra.service.visualars.webview.WVPayloadData;
import com.pririra.util.PririRaLog;

/**
 * Starts the web view overlay for a {@link WVPayloadData}: checks the registration and the device, then shows the
 * overlay ({@link GateController}) once {@link CheckHandler} lets it proceed.
 */
public class OverlayManager {
    private static final OverlayManager INSTANCE = new OverlayManager();

    private Context context = null;
    private WVPayloadData payload = null;
    private TaskCallback listener = null;
    private boolean proceeded = false;
    private boolean pendingReport = false;
    private final Handler handler = new CheckHandler(this, Looper.getMainLooper());

    public static OverlayManager getInstance() {
        return INSTANCE;
    }

    /** Registers the callback told when the overlay ends. */
    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }

    public boolean start(Context context, WVPayloadData payload) {
        if (context == null) {
            return false;
        }
        if (payload == null) {
            FeedbackReporter.reportFeedback(context, StringDecoder.decode(""), StringDecoder.decode(""),
                    StringDecoder.decode(""));
            return false;
        }
        this.context = context;
        this.payload = payload;
        this.proceeded = false;
        PririRaLog.clearDebugMessage();
        PririRaLog.setDebugMessage(StringDecoder.decode("") + payload);
        new Thread(() -> {
            pendingReport = DeviceInfo.isRooted();
            handler.sendEmptyMessage(1000);
        }).start();
        return true;
    }

    private void showOverlay() {
        proceeded = true;
        if (!Settings.canDrawOverlays(context)) {
            FeedbackReporter.reportWebViewError(context, StringDecoder.decode(""), null, payload);
            if (listener != null) {
                listener.onDone();
            }
            return;
        }
        GateController.show(context, payload, listener);
    }

    public static Context getContext(OverlayManager manager) {
        return manager.context;
    }

    public static WVPayloadData getPayload(OverlayManager manager) {
        return manager.payload;
    }

    public static void proceed(OverlayManager manager) {
        manager.showOverlay();
    }

    public static boolean hasProceeded(OverlayManager manager) {
        return manager.proceeded;
    }

    public static boolean hasPendingReport(OverlayManager manager) {
        return manager.pendingReport;
    }

    public static void setPendingReport(OverlayManager manager, boolean pending) {
        manager.pendingReport = pending;
    }
}
