package app.callflow;

import com.pririra.service.tappay.view.TapPayActivity;
import com.pririra.util.PririRaLog;

public class TapPayCancelTask implements Runnable {

    public final PublicKeyCallback2 ownerAdapter;

    @Override
    public void run() {
        TapPayActivity.getTimer(ownerAdapter.activity).cancel();

        if (TapPayActivity.getWebView(ownerAdapter.activity) == null) {
            return;
        }

        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

        TapPayActivity.getWebView(ownerAdapter.activity).loadUrl(StringDecoder.decode("") + TapPayActivity.getCallbackName(ownerAdapter.activity) + StringDecoder.decode(""));

        final String serviceName = StringDecoder.decode("");
        final String data = StringDecoder.decode("");
        final String appOs = StringDecoder.decode("");
        final String sdkVersion = StringDecoder.decode("");
        final String charCode = String.valueOf(8999);
        final String msg = StringDecoder.decode("");

        final NfcFeedbackSender nfcFeedbackSender = new NfcFeedbackSender(TapPayActivity.getFeedbackContext(ownerAdapter.activity), TapPayActivity.getFeedbackParams(ownerAdapter.activity));

        nfcFeedbackSender.setRequestData(serviceName, StringDecoder.decode(""), data, appOs, sdkVersion, charCode, msg, "");
        nfcFeedbackSender.send();

        ownerAdapter.activity.clearSuspended();
    }

    public TapPayCancelTask(PublicKeyCallback2 ownerAdapter) {
        this.ownerAdapter = ownerAdapter;
    }
}
