package app.callflow;

import com.pririra.network.dto.ResponseModelPublicKeyData;
import com.pririra.service.tappay.view.TapPayStandAloneActivity;
import com.pririra.util.PririRaLog;

/**
 * Loads public key data into TapPay WebView
 * Helper task for loading payment data into the WebView interface
 */
public class PayUrlLoader implements Runnable {
    public final PublicKeyResponseHandler host;
    public final String payToken;
    public final ResponseModelPublicKeyData keyData;

    public PayUrlLoader(PublicKeyResponseHandler host, String payToken, ResponseModelPublicKeyData keyData) {
        this.host = host;
        this.payToken = payToken;
        this.keyData = keyData;
    }

    @Override
    public void run() {
        if (TapPayStandAloneActivity.getWebView(host.activity) == null) {
            return;
        }

        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + host.sessionKey);

        TapPayStandAloneActivity.getWebView(host.activity).loadUrl(
                StringDecoder.decode("")
                        + TapPayStandAloneActivity.getOrderId(host.activity) + StringDecoder.decode("")
                        + payToken + StringDecoder.decode("")
                        + keyData.getUUID() + StringDecoder.decode("")
        );
        host.activity.disableNfcDispatch();
    }
}
