package app.callflow;

import com.pririra.service.tappay.view.TapPayStandAloneActivity;
import com.velderia.cellfie.entry.callback.CellfieEntryCallback;
import com.velderia.cellfie.entry.data.ResponseCode;
import com.velderia.cellfie.entry.data.ReturnData;

/**
 * Passes the card payment's progress and result to the stand-alone TapPay screen.
 */
public class TapPayEntryCallback implements CellfieEntryCallback {
    public final TapPayStandAloneActivity activity;
    public final ReturnData data;

    public TapPayEntryCallback(TapPayStandAloneActivity activity, ReturnData data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void success() {
        activity.runOnUiThread(new PaymentResponseHandler(this));
    }

    @Override
    public void fail() {
        activity.runOnUiThread(new ReturnResultTask(this, data, ResponseCode.valueOfCode(data.getOutResponseCode())));
    }

    @Override
    public void execute() {
        activity.runOnUiThread(new TapPayResultHandler(this, ResponseCode.valueOfCode(data.getOutResponseCode())));
    }
}
