package app.callflow;

import android.os.CountDownTimer;

/**
 * Closes a call quest {@link PopupView} when its time is up.
 */
public class TimeoutTimer extends CountDownTimer {
    public final PopupView popupView;

    public TimeoutTimer(PopupView popupView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.popupView = popupView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        popupView.dismiss();
    }
}
