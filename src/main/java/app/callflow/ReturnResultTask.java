package app.callflow;

import com.velderia.cellfie.entry.data.ResponseCode;
import com.velderia.cellfie.entry.data.ReturnData;
import com.pririra.service.tappay.view.TapPayStandAloneActivity;
import com.pririra.util.PririRaLog;

// Passes the response code and result message to the web view
public class ReturnResultTask implements Runnable {

    public final TapPayEntryCallback owner;
    public final ReturnData returnData;
    public final ResponseCode responseCode;

    public ReturnResultTask(TapPayEntryCallback tapPayEntryCallback2, ReturnData returnData2, ResponseCode code) {
        this.owner = tapPayEntryCallback2;
        this.returnData = returnData2;
        this.responseCode = code;
    }

    @Override
    public void run() {

        if (TapPayStandAloneActivity.getVibrator(this.owner.activity) != null) {
            TapPayStandAloneActivity.getVibrator(this.owner.activity).cancel();
        }

        if (TapPayStandAloneActivity.getWebView(this.owner.activity) == null) {
            return;
        }

        // Overwrite the character data before reporting the result
        char[] chars = returnData.charData;
        for (int i = 0; i < chars.length; i++) {
            chars[i] = '0';
        }

        PririRaLog.d(
                StringDecoder.decode(""),
                StringDecoder.decode("") + responseCode
        );

        TapPayStandAloneActivity.getWebView(this.owner.activity).loadUrl(StringDecoder.decode("") +

                TapPayStandAloneActivity.getMerchantId(this.owner.activity) +
                StringDecoder.decode("") +
                this.responseCode.getCode() +

                StringDecoder.decode("") +

                this.returnData.getOutResultMessage() +
                StringDecoder.decode("")
        );

        this.owner.activity.disableNfcDispatch();
    }
}
