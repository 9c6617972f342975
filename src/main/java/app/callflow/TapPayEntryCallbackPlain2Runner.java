/*
 * Loads a fixed URL into the WebView of the owner's TapPayActivity and logs it. When that WebView
 * is null, nothing happens.
 */
package app.callflow;

import com.pririra.service.tappay.view.TapPayActivity;
import com.pririra.util.PririRaLog;

public class TapPayEntryCallbackPlain2Runner implements Runnable {
    public final TapPayEntryCallback2 owner;

    @Override
    public void run() {
        if (TapPayActivity.getWebView(owner.activity) == null) {
            return;
        }
        // The WebView is fetched again here, so the null check above only holds if it is not
        // cleared in between.
        TapPayActivity.getWebView(owner.activity).loadUrl(StringDecoder.decode(""));
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
    }

    public TapPayEntryCallbackPlain2Runner(TapPayEntryCallback2 tapPayEntryCallback2) {
        owner = tapPayEntryCallback2;
    }
}
