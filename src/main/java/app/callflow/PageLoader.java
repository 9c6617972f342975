package app.callflow;

import com.pririra.service.tappay.view.TapPayActivity;
import com.pririra.util.PririRaLog;

public class PageLoader implements Runnable {
    public final TapPayActivity activity;

    public PageLoader(TapPayActivity tapPayActivity2) {
        this.activity = tapPayActivity2;
    }

    @Override
    public void run() {
        if (TapPayActivity.getWebView(this.activity) == null) {
            return;
        }
        TapPayActivity.getWebView(this.activity).loadUrl(StringDecoder.decode(""));
        PririRaLog.d(StringDecoder.decode(""),
                StringDecoder.decode("")
        );
    }
}
