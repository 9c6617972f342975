package app.callflow;

public class CallbackHolder {

    private static OverlayManager2 callback;

    public static synchronized void notifyAndClear() {
        if (callback != null) {
            callback.hide();
        }

        setCallback(null);
    }

    public static synchronized OverlayManager2 getCallback() {
        return callback;
    }

    public static synchronized void setCallback(OverlayManager2 callback) {
        CallbackHolder.callback = callback;
    }
}
