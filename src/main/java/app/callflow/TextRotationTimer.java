package app.callflow;

import android.os.CountDownTimer;

import com.pririra.util.PririraTextView;

/**
 * Turns the page of a {@link PririraTextView} when its interval ends, back to the first after the last.
 */
public class TextRotationTimer extends CountDownTimer {
    public final PririraTextView owner;
    private final PririraTextView view;

    public TextRotationTimer(PririraTextView owner, long millisInFuture, long countDownInterval, PririraTextView view) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        PririraTextView.getAndIncrementPageIndex(owner);
        if (PririraTextView.getPageIndex(owner) >= PririraTextView.getPages(owner).size()) {
            PririraTextView.setPageIndex(owner, 0);
        }
        view.invalidate();
    }
}
