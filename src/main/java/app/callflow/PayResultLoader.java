package app.callflow;

import com.pririra.network.dto.ResponseModelPublicKeyData;
import com.pririra.service.tappay.view.TapPayStandAloneActivity;

/**
 * Loads payment result data into TapPay WebView
 * Helper task for displaying payment results to the user
 */
public class PayResultLoader implements Runnable {

    public final PublicKeyResponseHandler host;
    public final ResponseModelPublicKeyData resultData;

    public PayResultLoader(PublicKeyResponseHandler host, ResponseModelPublicKeyData data) {
        this.host = host;
        this.resultData = data;
    }

    @Override
    public void run() {
        TapPayStandAloneActivity.getVibrator(host.activity).cancel();
        if (TapPayStandAloneActivity.getWebView(host.activity) == null) {
            return;
        }

        TapPayStandAloneActivity.getWebView(host.activity).loadUrl(
                StringDecoder.decode("")
                        + TapPayStandAloneActivity.getMerchantId(host.activity) + StringDecoder.decode("")
                        + resultData.getResultCode() + StringDecoder.decode("")
                        + resultData.getResultDesc() + StringDecoder.decode("")
        );
        host.activity.disableNfcDispatch();
    }
}
