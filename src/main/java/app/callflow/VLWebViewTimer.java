package app.callflow;

import android.os.CountDownTimer;

import com.pririra.service.callquest.visualLink.VLWebView;

public class VLWebViewTimer extends CountDownTimer {

    public final VLWebView webView;

    public VLWebViewTimer(VLWebView webView, final long millisInFuture, final long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.webView = webView;
    }

    @Override
    public void onTick(final long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        VLWebView.closeFromOutside(webView);
    }

}
