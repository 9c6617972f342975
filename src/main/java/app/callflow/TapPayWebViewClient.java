package app.callflow;

import android.webkit.WebViewClient;

import com.pririra.service.tappay.view.TapPayActivity;

/**
 * Keeps the TapPay screen's pages inside its web view.
 */
public class TapPayWebViewClient extends WebViewClient {
    public final TapPayActivity activity;

    public TapPayWebViewClient(TapPayActivity activity) {
        this.activity = activity;
    }
}
