package app.callflow;

import com.velderia.cellfie.entry.data.ResponseCode;
import com.pririra.service.tappay.view.TapPayStandAloneActivity;

public class ErrorPageLoader implements Runnable {
    public final CellfieCallbackAdapter presenter;

    @Override
    public void run() {
        if(TapPayStandAloneActivity.getWebView(this.presenter.activity) == null) {
            return;
        }
        TapPayStandAloneActivity.getWebView(this.presenter.activity).loadUrl(
                StringDecoder.decode("")
                        + TapPayStandAloneActivity.getMerchantId(this.presenter.activity)
                        + StringDecoder.decode("")
                        + ResponseCode.C600
                        + StringDecoder.decode("")
                        + ResponseCode.C600.getMessage()
                        + StringDecoder.decode("")
        );
    }

    public ErrorPageLoader(CellfieCallbackAdapter presenter) {
        this.presenter = presenter;
    }
}
