package app.callflow;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler of {@link TVOverlayManager}: after the device check (1000) shows the overlay, unless the
 * check dismissed it.
 */
public class ResultHandler extends Handler {
    public final TVOverlayManager manager;

    public ResultHandler(TVOverlayManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1000) {
            return;
        }
        if (TVOverlayManager.isDismissed(manager)) {
            FeedbackReporter.reportTextViewError(TVOverlayManager.getContext(manager), StringDecoder.decode(""), null,
                    TVOverlayManager.getPayload(manager));
            TVOverlayManager.setDismissed(manager, false);
            TVOverlayManager.stopFromHandler(manager);
        } else if (!TVOverlayManager.showOverlayFor(manager, TVOverlayManager.getState(manager))) {
            TVOverlayManager.stopFromHandler(manager);
        }
    }
}
