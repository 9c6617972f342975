package app.callflow;

import com.pririra.network.dto.RequestNfcFeedbackData;
import com.pririra.service.visualars.webview.WVPayloadData;

import org.json.JSONObject;

/**
 * The NFC feedback log (shape of {@link FeedbackPayloadBuilder#sendWebView}): built for the production server only.
 */
public class NfcFeedbackLogBuilder {
    public static String buildNfcLogForMode(Constants2 mode, WVPayloadData payload, PaymentPrefs paymentPrefs,
                                            RequestNfcFeedbackData request, String appVersion) {
        if (mode != Constants2.PRODUCTION || payload == null || paymentPrefs == null || request == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("requestId", payload.getRequestId());
            json.put("deviceId", paymentPrefs.getDeviceId());
            json.put("sessionId", paymentPrefs.getSessionId());
            json.put("appVersion", appVersion);
            String[] names = {"merchantId", "merchantName", "merchantNo", "tuchId", "authKey", "deviceIdCode", "dataKey", "version"};
            String[] values = request.values();
            for (int i = 0; i < names.length; i++) {
                json.put(names[i], values[i]);
            }
            return json.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
