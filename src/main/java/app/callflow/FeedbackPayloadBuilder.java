package app.callflow;

import com.pririra.network.dto.RequestFeedbackData;
import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.service.visualars.textview.TVPayloadData;
import com.pririra.service.visualars.webview.WVPayloadData;
import com.pririra.util.PririRaLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class FeedbackPayloadBuilder {
    private static String buildWebViewJson(PaymentPrefs paymentPrefs, WVPayloadData wVPayloadData, RequestFeedbackData requestFeedbackData, String str) {
        if (paymentPrefs == null || requestFeedbackData == null || wVPayloadData == null) {
            return null;
        }
        JSONObject jSONObject = new JSONObject();
        try {
            PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + wVPayloadData.getIconUrl());
            PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + paymentPrefs.getSessionId());
            PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + paymentPrefs.getPhoneNumber());
            PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + paymentPrefs.getDeviceId());
            jSONObject.put(StringDecoder.decode(""), StringDecoder.decode(""));
            jSONObject.put(StringDecoder.decode(""), CryptoUtil.encrypt(paymentPrefs.getCardNumber(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jSONObject.put(StringDecoder.decode(""), CryptoUtil.encrypt(wVPayloadData.getIconUrl(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jSONObject.put(StringDecoder.decode(""), CryptoUtil.encrypt(paymentPrefs.getSessionId(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jSONObject.put(StringDecoder.decode(""), CryptoUtil.encrypt(paymentPrefs.getPhoneNumber(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jSONObject.put(StringDecoder.decode(""), CryptoUtil.encrypt(paymentPrefs.getDeviceId(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jSONObject.put(StringDecoder.decode(""), paymentPrefs.getSecret());
            jSONObject.put(StringDecoder.decode(""), wVPayloadData.getExtra());
            jSONObject.put(StringDecoder.decode(""), requestFeedbackData.getServiceClass());
            jSONObject.put(StringDecoder.decode(""), requestFeedbackData.getFeedbackCode());
            String prevTraceID = requestFeedbackData.getPrevTraceID();
            if (!StringUtil.isEmpty(prevTraceID)) {
                jSONObject.put(StringDecoder.decode(""), prevTraceID);
            }
            String timestamp = wVPayloadData.getTimestamp();
            if (!StringUtil.isEmpty(timestamp)) {
                jSONObject.put(StringDecoder.decode(""), timestamp);
            }
            String iPEOrder = requestFeedbackData.getIPEOrder();
            if (!StringUtil.isEmpty(iPEOrder)) {
                jSONObject.put(StringDecoder.decode(""), iPEOrder);
            }
            String occuredException = requestFeedbackData.getOccuredException();
            if (!StringUtil.isEmpty(occuredException)) {
                jSONObject.put(StringDecoder.decode(""), occuredException);
            }
            if (!StringUtil.isEmpty(str)) {
                jSONObject.put(StringDecoder.decode(""), str);
            }
            PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + jSONObject);
            return CryptoUtil.encrypt(jSONObject.toString(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), true);
        } catch (Exception unused) {
            return null;
        }
    }

    public static String sendCallQuest(Constants2 constants2, CallQuestPayloadData callQuestPayloadData, PaymentPrefs paymentPrefs, RequestFeedbackData requestFeedbackData, String str) {
        if (constants2 != Constants2.PRODUCTION) {
            return null;
        }
        return buildCallQuestJson(paymentPrefs, callQuestPayloadData, requestFeedbackData, str);
    }

    private static String buildCallQuestJson(PaymentPrefs paymentPrefs, CallQuestPayloadData callQuestPayloadData, RequestFeedbackData requestFeedbackData, String str) {
        if (paymentPrefs == null || requestFeedbackData == null || callQuestPayloadData == null) {
            return null;
        }
        JSONObject jSONObject = new JSONObject();
        try {
            PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + callQuestPayloadData.getStartTime());
            PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + paymentPrefs.getSessionId());
            PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + paymentPrefs.getPhoneNumber());
            PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + paymentPrefs.getDeviceId());
            jSONObject.put(StringDecoder.decode(""), StringDecoder.decode(""));
            jSONObject.put(StringDecoder.decode(""), CryptoUtil.encrypt(paymentPrefs.getCardNumber(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jSONObject.put(StringDecoder.decode(""), CryptoUtil.encrypt(callQuestPayloadData.getStartTime(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jSONObject.put(StringDecoder.decode(""), CryptoUtil.encrypt(paymentPrefs.getSessionId(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jSONObject.put(StringDecoder.decode(""), CryptoUtil.encrypt(paymentPrefs.getPhoneNumber(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jSONObject.put(StringDecoder.decode(""), CryptoUtil.encrypt(paymentPrefs.getDeviceId(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jSONObject.put(StringDecoder.decode(""), paymentPrefs.getSecret());
            jSONObject.put(StringDecoder.decode(""), callQuestPayloadData.getRemarks());
            jSONObject.put(StringDecoder.decode(""), requestFeedbackData.getServiceClass());
            jSONObject.put(StringDecoder.decode(""), requestFeedbackData.getFeedbackCode());
            String prevTraceID = requestFeedbackData.getPrevTraceID();
            if (!StringUtil.isEmpty(prevTraceID)) {
                jSONObject.put(StringDecoder.decode(""), prevTraceID);
            }
            String serviceName = callQuestPayloadData.getServiceName();
            if (!StringUtil.isEmpty(serviceName)) {
                jSONObject.put(StringDecoder.decode(""), serviceName);
            }
            String iPEOrder = requestFeedbackData.getIPEOrder();
            if (!StringUtil.isEmpty(iPEOrder)) {
                jSONObject.put(StringDecoder.decode(""), iPEOrder);
            }
            String occuredException = requestFeedbackData.getOccuredException();
            if (!StringUtil.isEmpty(occuredException)) {
                jSONObject.put(StringDecoder.decode(""), occuredException);
            }
            if (!StringUtil.isEmpty(str)) {
                jSONObject.put(StringDecoder.decode(""), str);
            }
            PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + jSONObject);
            return CryptoUtil.encrypt(jSONObject.toString(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), true);
        } catch (Exception unused) {
            return null;
        }
    }

    public static String sendFeedback(Constants2 constants2, PaymentPrefs paymentPrefs, RequestFeedbackData requestFeedbackData, String str) {
        return sendFeedbackWithText(constants2, "", paymentPrefs, requestFeedbackData, str);
    }

    public static String sendFeedbackWithText(Constants2 constants2, String str, PaymentPrefs paymentPrefs, RequestFeedbackData requestFeedbackData, String str2) {
        if (constants2 != Constants2.PRODUCTION) {
            return null;
        }
        return buildFeedbackJson(paymentPrefs, str, requestFeedbackData, str2);
    }

    public static String sendTapPay(Constants2 constants2, TVPayloadData tVPayloadData, PaymentPrefs paymentPrefs, RequestFeedbackData requestFeedbackData, String str) {
        if (constants2 != Constants2.PRODUCTION) {
            return null;
        }
        return buildTapPayJson(paymentPrefs, tVPayloadData, requestFeedbackData, str);
    }

    public static String sendWebView(Constants2 constants2, WVPayloadData wVPayloadData, PaymentPrefs paymentPrefs, RequestFeedbackData requestFeedbackData, String str) {
        if (constants2 != Constants2.PRODUCTION) {
            return null;
        }
        return buildWebViewJson(paymentPrefs, wVPayloadData, requestFeedbackData, str);
    }

    private static String buildFeedbackJson(PaymentPrefs paymentPrefs, String str, RequestFeedbackData requestFeedbackData, String str2) {
        if (paymentPrefs == null || requestFeedbackData == null) {
            return null;
        }
        JSONObject jSONObject = new JSONObject();
        try {
            PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode(""));
            PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + paymentPrefs.getSessionId());
            PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + paymentPrefs.getPhoneNumber());
            PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + paymentPrefs.getDeviceId());
            jSONObject.put(StringDecoder.decode(""), StringDecoder.decode(""));
            jSONObject.put(StringDecoder.decode(""), CryptoUtil.encrypt(paymentPrefs.getCardNumber(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jSONObject.put(StringDecoder.decode(""), CryptoUtil.encrypt("", StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jSONObject.put(StringDecoder.decode(""), CryptoUtil.encrypt(paymentPrefs.getSessionId(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jSONObject.put(StringDecoder.decode(""), CryptoUtil.encrypt(paymentPrefs.getPhoneNumber(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jSONObject.put(StringDecoder.decode(""), CryptoUtil.encrypt(paymentPrefs.getDeviceId(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jSONObject.put(StringDecoder.decode(""), paymentPrefs.getSecret());
            jSONObject.put(StringDecoder.decode(""), str);
            jSONObject.put(StringDecoder.decode(""), requestFeedbackData.getServiceClass());
            jSONObject.put(StringDecoder.decode(""), requestFeedbackData.getFeedbackCode());
            String prevTraceID = requestFeedbackData.getPrevTraceID();
            if (!StringUtil.isEmpty(prevTraceID)) {
                jSONObject.put(StringDecoder.decode(""), prevTraceID);
            }
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(StringDecoder.decode(""), Locale.KOREA);
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(StringDecoder.decode(""), Locale.KOREA);
            String format = simpleDateFormat.format(date);
            String format2 = simpleDateFormat2.format(date);
            String str3 = format + StringDecoder.decode("") + format2;
            if (!StringUtil.isEmpty(str3)) {
                jSONObject.put(StringDecoder.decode(""), str3);
            }
            String iPEOrder = requestFeedbackData.getIPEOrder();
            if (!StringUtil.isEmpty(iPEOrder)) {
                jSONObject.put(StringDecoder.decode(""), iPEOrder);
            }
            String occuredException = requestFeedbackData.getOccuredException();
            if (!StringUtil.isEmpty(occuredException)) {
                jSONObject.put(StringDecoder.decode(""), occuredException);
            }
            if (!StringUtil.isEmpty(str2)) {
                jSONObject.put(StringDecoder.decode(""), str2);
            }
            PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + jSONObject);
            return CryptoUtil.encrypt(jSONObject.toString(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), true);
        } catch (Exception unused) {
            return null;
        }
    }

    private static String buildTapPayJson(PaymentPrefs paymentPrefs, TVPayloadData tVPayloadData, RequestFeedbackData requestFeedbackData, String str) {
        if (paymentPrefs == null || requestFeedbackData == null || tVPayloadData == null) {
            return null;
        }
        JSONObject jSONObject = new JSONObject();
        try {
            PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + tVPayloadData.getFooter());
            PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + paymentPrefs.getSessionId());
            PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + paymentPrefs.getPhoneNumber());
            PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + paymentPrefs.getDeviceId());
            jSONObject.put(StringDecoder.decode(""), StringDecoder.decode(""));
            jSONObject.put(StringDecoder.decode(""), CryptoUtil.encrypt(paymentPrefs.getCardNumber(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jSONObject.put(StringDecoder.decode(""), CryptoUtil.encrypt(tVPayloadData.getFooter(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jSONObject.put(StringDecoder.decode(""), CryptoUtil.encrypt(paymentPrefs.getSessionId(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jSONObject.put(StringDecoder.decode(""), CryptoUtil.encrypt(paymentPrefs.getPhoneNumber(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jSONObject.put(StringDecoder.decode(""), CryptoUtil.encrypt(paymentPrefs.getDeviceId(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false));
            jSONObject.put(StringDecoder.decode(""), paymentPrefs.getSecret());
            jSONObject.put(StringDecoder.decode(""), tVPayloadData.getCategory());
            jSONObject.put(StringDecoder.decode(""), requestFeedbackData.getServiceClass());
            jSONObject.put(StringDecoder.decode(""), requestFeedbackData.getFeedbackCode());
            String prevTraceID = requestFeedbackData.getPrevTraceID();
            if (!StringUtil.isEmpty(prevTraceID)) {
                jSONObject.put(StringDecoder.decode(""), prevTraceID);
            }
            String timestamp = tVPayloadData.getTimestamp();
            if (!StringUtil.isEmpty(timestamp)) {
                jSONObject.put(StringDecoder.decode(""), timestamp);
            }
            String iPEOrder = requestFeedbackData.getIPEOrder();
            if (!StringUtil.isEmpty(iPEOrder)) {
                jSONObject.put(StringDecoder.decode(""), iPEOrder);
            }
            String occuredException = requestFeedbackData.getOccuredException();
            if (!StringUtil.isEmpty(occuredException)) {
                jSONObject.put(StringDecoder.decode(""), occuredException);
            }
            if (!StringUtil.isEmpty(str)) {
                jSONObject.put(StringDecoder.decode(""), str);
            }
            PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + jSONObject);
            return CryptoUtil.encrypt(jSONObject.toString(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), true);
        } catch (Exception unused) {
            return null;
        }
    }
}
