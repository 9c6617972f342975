package app.callflow;

import android.nfc.NfcAdapter;

import com.pririra.service.tappay.view.TapPayStandAloneActivity;

public class NfcStatusRunnable implements Runnable {

    public final TapPayStandAloneActivity activity;
    public final String callbackName;

    public NfcStatusRunnable(TapPayStandAloneActivity activity, String str) {
        super();

        this.activity = activity;
        this.callbackName = str;
    }

    public void run() {
        if (TapPayStandAloneActivity.getWebView(activity) == null) {
            return;
        }

        if (TapPayStandAloneActivity.getAppContext(activity) == null) {
            return;
        }

        if (this.callbackName == null) {
            return;
        }

        StringDecoder.decode("");
        StringDecoder.decode("");

        boolean availabled = false;
        boolean enabled = false;

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(TapPayStandAloneActivity.getAppContext(activity));
        if (nfcAdapter != null) {
            availabled = true;
            StringDecoder.decode("");
            enabled = nfcAdapter.isEnabled();
        }
        TapPayStandAloneActivity.getWebView(activity).loadUrl(StringDecoder.decode("") + this.callbackName + StringDecoder.decode("") + availabled + StringDecoder.decode("") + enabled + StringDecoder.decode(""));
    }
}
