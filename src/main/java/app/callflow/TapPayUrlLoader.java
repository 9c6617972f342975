package app.callflow;

import com.pririra.service.tappay.view.TapPayActivity;

/**
 * Loads a TapPay URL built from the given value.
 */
public class TapPayUrlLoader implements Runnable {
    public final TapPayActivity activity;
    public final String url;

    public TapPayUrlLoader(TapPayActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        if (TapPayActivity.getWebView(activity) == null || TapPayActivity.getAppContext(activity) == null || url == null) {
            return;
        }

        PaymentPrefs paymentPrefs =
                PaymentPrefs.getInstance();

        paymentPrefs.initialize(TapPayActivity.getAppContext(activity));

        TapPayActivity.getWebView(activity).loadUrl(
                StringDecoder.decode("")
                        + url
                        + StringDecoder.decode("")
                        + paymentPrefs.getDeviceId()
                        + StringDecoder.decode("")
                        + activity.getPackageName()
                        + StringDecoder.decode("")
        );
    }
}
