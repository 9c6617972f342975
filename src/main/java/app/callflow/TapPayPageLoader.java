package app.callflow;

import com.pririra.service.tappay.view.TapPayActivity;
import com.pririra.util.PririRaLog;

/**
 * Loads a fixed TapPay page in the activity's web view.
 */
public class TapPayPageLoader implements Runnable {
    public final PublicKeyCallback2 callback;

    public TapPayPageLoader(PublicKeyCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (TapPayActivity.getWebView(callback.activity) == null) {
            return;
        }

        TapPayActivity.getWebView(callback.activity).loadUrl(StringDecoder.decode(
                ""
        ));
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
    }
}
