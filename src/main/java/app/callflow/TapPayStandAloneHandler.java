package app.callflow;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pririra.service.tappay.view.TapPayStandAloneActivity;

/**
 * The stand-alone TapPay screen's handler (twin of {@link TapPayHandler}): once the configuration is fetched
 * (5000/6000), opens the page the deep link returns to.
 */
public class TapPayStandAloneHandler extends Handler {
    public final TapPayStandAloneActivity activity;

    public TapPayStandAloneHandler(TapPayStandAloneActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if ((message.what == 5000 || message.what == 6000) && TapPayStandAloneActivity.getWebView(activity) != null
                && TapPayStandAloneActivity.getReturnUrl(activity) != null) {
            TapPayStandAloneActivity.getWebView(activity).loadUrl(TapPayStandAloneActivity.getReturnUrl(activity));
        }
    }
}
