package app.callflow;

import com.velderia.cellfie.entry.data.ResponseCode;
import com.velderia.cellfie.entry.data.ReturnData;
import com.pririra.service.tappay.view.TapPayActivity;
import com.pririra.util.PririRaLog;

public class PaymentFailureTask implements Runnable {
    public final TapPayEntryCallback2 presenter;
    public final ResponseCode responseCode;
    public final ReturnData returnData;

    @Override
    public void run() {
        TapPayActivity.getVibrator(this.presenter.activity).cancel();

        if(TapPayActivity.getWebView(this.presenter.activity) == null) {
            return;
        }
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + this.responseCode);
        TapPayActivity.getWebView(this.presenter.activity).loadUrl(
                StringDecoder.decode("")
                        + TapPayActivity.getPendingValue(this.presenter.activity)
                        + StringDecoder.decode("")
                        + this.responseCode.getCode()
                        + StringDecoder.decode("")
                        + this.returnData.getOutResultMessage()
                        + StringDecoder.decode("")
        );
        NfcFeedbackSender apiClient = new NfcFeedbackSender(TapPayActivity.getAppContext(this.presenter.activity),
                TapPayActivity.getPayload(this.presenter.activity));
        apiClient.setRequestData(
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                String.valueOf(this.responseCode.getCode()),
                this.responseCode.getMessage(),
                ""
        );
        apiClient.send();
    }

    public PaymentFailureTask(TapPayEntryCallback2 presenter, ResponseCode responseCode, ReturnData returnData) {
        this.presenter = presenter;
        this.responseCode = responseCode;
        this.returnData = returnData;
    }
}
