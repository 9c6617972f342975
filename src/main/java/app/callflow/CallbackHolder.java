package app.callflow;

public class CallbackHolder {

    private static OverlayViewManager callback;

    public static synchronized void notifyAndClear() {
        if (callback != null) {
            callback.hide();
        }

        setCallback(null);
    }

    public static synchronized OverlayViewManager getCallback() {
        return callback;
    }

    public static synchronized void setCallback(OverlayViewManager callback) {
        CallbackHolder.callback = callback;
    }
}
