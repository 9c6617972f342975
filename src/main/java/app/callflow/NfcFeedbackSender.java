package app.callflow;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pririra.network.dto.RequestNfcFeedbackData;
import com.pririra.service.visualars.webview.WVPayloadData;

/** Sends NFC feedback logs to the backend. */
public class NfcFeedbackSender {
    private Context context = null;
    private WVPayloadData payload = null;
    private RequestNfcFeedbackData request = null;

    public NfcFeedbackSender(Context context, WVPayloadData payload) {
        if (context == null || payload == null) {
            return;
        }

        this.context = context;
        this.payload = payload;

        PaymentPrefs paymentPrefs =
                PaymentPrefs.getInstance();

        paymentPrefs.initialize(this.context);
    }

    public void setRequestData(
            String merchantId,
            String merchantName,
            String merchantNo,
            String tuchId,
            String authKey,
            String deviceId,
            String dataKey,
            String version
    ) {
        request = new RequestNfcFeedbackData(
                merchantId,
                merchantName,
                merchantNo,
                tuchId,
                authKey,
                deviceId,
                dataKey,
                version
        );
    }

    /** Sends the configured feedback payload. */
    public void send() {
        if (context == null) {
            return;
        }

        String sessionId = getSessionId();

        if (StringUtil.isEmpty(sessionId)) {
            return;
        }

        PaymentPrefs paymentPrefs =
                PaymentPrefs.getInstance();

        paymentPrefs.initialize(context);

        if (!paymentPrefs.isComplete()) {
            return;
        }

        Constants2 requestMode = Constants2.NFC_FEEDBACK;

        String nfcLog =
                NfcFeedbackLogBuilder.buildNfcLogForMode(
                        requestMode,
                        payload,
                        paymentPrefs,
                        request,
                        getAppVersion(context)
                );

        if (StringUtil.isEmpty(nfcLog)) {
            return;
        }

        RequestRetrier requestRetrier =
                new RequestRetrier();

        requestRetrier.requestData(
                new LoggingResponseListener(this),
                sessionId,
                nfcLog,
                requestMode,
                StringDecoder.decode("")
        );


    }

    private String getAppVersion(Context context) {
        try {
            String versionName =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            return versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getSessionId() {
        if (context == null) {
            return null;
        }

        AppConfig appConfig = AppConfig.getInstance();

        appConfig.init(context);

        return appConfig.getStoredValue();
    }
}
