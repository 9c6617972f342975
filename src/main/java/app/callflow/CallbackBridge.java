package app.callflow;

import com.pririra.util.PririRaLog;

/**
 * What the text overlay tells {@link TVOverlayManager}: its end stops the service.
 */
public class CallbackBridge implements ServiceCallback {
    public final TVOverlayManager manager;

    public CallbackBridge(TVOverlayManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onResult(String result) {
        PririRaLog.d(StringDecoder.decode(""), result);
    }

    @Override
    public void onFailure() {
        TVOverlayManager.stopFromHandler(manager);
    }
}
