package app.callflow;

import com.pririra.network.dto.ResponseModelPublicKeyData;
import com.pririra.service.tappay.view.TapPayStandAloneActivity;
import com.pririra.util.PririRaLog;

public class PublicKeyResponseHandler implements PublicKeyCallback {

    public final byte[] keyBytes;
    public final String sessionKey;
    public final TapPayStandAloneActivity activity;

    @Override
    public void onPublicKeyReceived(ResponseModelPublicKeyData publicKeyData, String msg) {
        PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + msg);

        if (publicKeyData == null || msg == null) {
            if (TapPayStandAloneActivity.getHandler(activity) != null) {
                TapPayStandAloneActivity.getHandler(activity).post(new PayError(this));
            }

        } else {

            if (StringDecoder.decode("").equals(publicKeyData.getResultCode())) {
                final String payUrl = TapPayStandAloneActivity.accessDecryptPayload(activity, keyBytes, publicKeyData.getKey());
                int size = keyBytes.length;

                // Overwrite the key material once it has been used
                for (int i = 0; i < size; i++) {
                    keyBytes[i] = '0';
                }

                if (TapPayStandAloneActivity.getHandler(activity) != null) {
                    TapPayStandAloneActivity.getHandler(activity).post(new PayUrlLoader(this, payUrl, publicKeyData));
                }
            } else {
                if (TapPayStandAloneActivity.getHandler(activity) != null) {
                    TapPayStandAloneActivity.getHandler(activity).post(new PayResultLoader(this, publicKeyData));
                }
            }
        }
    }

    @Override
    public void onCancelled() {
        PririRaLog.i(StringDecoder.decode(""),
                StringDecoder.decode(""));
    }

    public PublicKeyResponseHandler(TapPayStandAloneActivity activity, byte[] keyBytes, String sessionKey) {
        this.activity = activity;
        this.keyBytes = keyBytes;
        this.sessionKey = sessionKey;
    }
}
