package app.callflow;

import com.pririra.service.tappay.view.TapPayActivity;
import com.velderia.cellfie.entry.callback.CellfieEntryCallback;
import com.velderia.cellfie.entry.data.ResponseCode;
import com.velderia.cellfie.entry.data.ReturnData;

/**
 * Passes the card payment's progress and result to the TapPay screen.
 */
public class TapPayEntryCallback2 implements CellfieEntryCallback {
    public final TapPayActivity activity;
    public final ReturnData returnData;

    public TapPayEntryCallback2(TapPayActivity activity, ReturnData returnData) {
        this.activity = activity;
        this.returnData = returnData;
    }

    @Override
    public void success() {
        activity.runOnUiThread(new TapPayEntryCallbackPlain2Runner(this));
    }

    @Override
    public void fail() {
        activity.runOnUiThread(new PaymentFailureTask(this, ResponseCode.valueOfCode(returnData.getOutResponseCode()), returnData));
    }

    @Override
    public void execute() {
        activity.runOnUiThread(new TapPayResponseTask(this, ResponseCode.valueOfCode(returnData.getOutResponseCode())));
    }
}
