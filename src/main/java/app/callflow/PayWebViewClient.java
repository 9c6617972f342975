package app.callflow;

import android.webkit.WebViewClient;

import com.pririra.service.tappay.view.TapPayStandAloneActivity;

/**
 * Keeps the stand-alone TapPay screen's pages inside its web view.
 */
public class PayWebViewClient extends WebViewClient {
    public final TapPayStandAloneActivity activity;

    public PayWebViewClient(TapPayStandAloneActivity activity) {
        this.activity = activity;
    }
}
