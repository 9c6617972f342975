package app.callflow;

import com.pririra.service.tappay.view.TapPayStandAloneActivity;

/**
 * The public key could not be had: stops the stand-alone TapPay screen's vibration and card reading.
 */
public class PayError implements Runnable {
    public final PublicKeyResponseHandler host;

    public PayError(PublicKeyResponseHandler host) {
        this.host = host;
    }

    @Override
    public void run() {
        TapPayStandAloneActivity.getVibrator(host.activity).cancel();
        host.activity.disableNfcDispatch();
    }
}
