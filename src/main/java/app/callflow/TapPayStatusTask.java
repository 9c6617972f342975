package app.callflow;

import com.pririra.service.tappay.view.TapPayActivity;

public class TapPayStatusTask implements Runnable {

    public final TapPayActivity activity;

    @Override
    public void run() {

        if (TapPayActivity.getWebView(activity) == null
                || TapPayActivity.getFeedbackContext(activity) == null
                || TapPayActivity.getFeedbackParams(activity) == null
                || TapPayActivity.getStatusCallbackName(activity) == null) {
            return;
        }

        TapPayActivity.getWebView(activity).loadUrl(StringDecoder.decode("") + TapPayActivity.getStatusCallbackName(activity)
                + StringDecoder.decode("")
                + (TapPayActivity.getNfcAdapter(activity) != null && TapPayActivity.getNfcAdapter(activity).isEnabled())
                + StringDecoder.decode(""));

        final String serviceName = StringDecoder.decode("");
        final String data = StringDecoder.decode("");
        final String appOs = StringDecoder.decode("");
        final String sdkVersion = StringDecoder.decode("");
        final String charCode = StringDecoder.decode("");
        final String msg = "";

        String[] cuInfo = new String[]{StringDecoder.decode(""), StringDecoder.decode("")};

        if (TapPayActivity.getNfcAdapter(activity) != null) {
            cuInfo[0] = StringDecoder.decode("");

            if (TapPayActivity.getNfcAdapter(activity).isEnabled()) {
                cuInfo[1] = StringDecoder.decode("");
            }
        }

        final NfcFeedbackSender nfcFeedbackSender = new NfcFeedbackSender(TapPayActivity.getFeedbackContext(activity), TapPayActivity.getFeedbackParams(activity));

        nfcFeedbackSender.setRequestData(serviceName, StringDecoder.decode(""), data, appOs, sdkVersion, charCode, msg, cuInfo[0] + cuInfo[1]);
        nfcFeedbackSender.send();
    }

    public TapPayStatusTask(TapPayActivity activity) {
        this.activity = activity;
    }
}
