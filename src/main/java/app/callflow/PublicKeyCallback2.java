package app.callflow;

import com.pririra.network.dto.ResponseModelPublicKeyData;
import com.pririra.service.tappay.view.TapPayActivity;
import com.pririra.util.PririRaLog;

/**
 * The TapPay screen's public-key answer (twin of {@link PublicKeyResponseHandler}): opens the payment page.
 */
public class PublicKeyCallback2 implements PublicKeyCallback {
    public final TapPayActivity activity;
    public final byte[] keyBytes;
    public final String sessionKey;

    public PublicKeyCallback2(TapPayActivity activity, byte[] keyBytes, String sessionKey) {
        this.activity = activity;
        this.keyBytes = keyBytes;
        this.sessionKey = sessionKey;
    }

    @Override
    public void onPublicKeyReceived(ResponseModelPublicKeyData publicKeyData, String msg) {
        PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + msg);
        for (int i = 0; i < keyBytes.length; i++) {
            keyBytes[i] = '0';
        }
        if (publicKeyData != null && msg != null) {
            activity.runOnUiThread(new TapPayPageLoader(this));
        }
    }

    @Override
    public void onCancelled() {
        PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode(""));
    }
}
