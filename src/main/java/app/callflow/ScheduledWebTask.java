package app.callflow;

import com.pririra.service.tappay.view.TapPayActivity;

/**
 * Opens the TapPay page after a delay.
 */
public class ScheduledWebTask implements Runnable {
    public final TapPayActivity activity;
    public final int delayMs;

    public ScheduledWebTask(TapPayActivity activity, int delayMs) {
        this.activity = activity;
        this.delayMs = delayMs;
    }

    @Override
    public void run() {
        TapPayActivity.getWebView(activity).postDelayed(
                () -> TapPayActivity.postWebTask(activity, TapPayActivity.getSavedState(activity)), delayMs);
    }
}
