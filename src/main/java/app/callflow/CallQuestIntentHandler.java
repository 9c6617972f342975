package app.callflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.util.PririRaLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CallQuestIntentHandler {

    public static final String SID = StringDecoder.decode("");

    public static final String REGION_BROWSER = StringDecoder.decode("");

    public static final String REGION_CONNECTION = StringDecoder.decode("");

    public static final String DIR = StringDecoder.decode("");

    public static final String REGION_MISSED = StringDecoder.decode("");

    public static final String REGION_BLUETOOTH_AUDIO = StringDecoder.decode("");

    public static final String REGION_OUTGOING = StringDecoder.decode("");

    public static final String REGION_INCOMING = StringDecoder.decode("");

    public static final String CALL_TIME = StringDecoder.decode("");

    public static final String CALL_TYPE = StringDecoder.decode("");

    public static final String CALL_AGREE = StringDecoder.decode("");

    public static final String SERVICE_NAME = StringDecoder.decode("");

    public static final String LAUNCH_GPAY = StringDecoder.decode("");

    private static final String DEVICE_ID = StringDecoder.decode("");

    private static final String BROWSER_KEY = StringDecoder.decode("");

    private static final String PUBLIC_KEY_INFO_URL = StringDecoder.decode("");

    private static final String REGISTER_TOKEN = StringDecoder.decode("");

    private static final String PUBLIC_KEY_INFO = StringDecoder.decode("");

    private static final String USER_AGREE = StringDecoder.decode("");

    private static final String POPUP_CALL = StringDecoder.decode("");

    private static final String PUBLIC_KEY = StringDecoder.decode("");

    private final CallQuestPayloadData payload;

    private final Intent intent;

    private final Context context;

    public CallQuestIntentHandler(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        this.payload = new CallQuestPayloadData();
    }

    public CallQuestPayloadData getPayload() {
        return payload;
    }

    private String applyPayload(Bundle bundle) {
        if (bundle == null) {
            return StringDecoder.decode("");
        }

        String callerNumber = bundle.getString(StringDecoder.decode(""));
        String calleeNumber = bundle.getString(StringDecoder.decode(""));
        String callTime = bundle.getString(StringDecoder.decode(""));
        String resultCode = bundle.getString(StringDecoder.decode(""));
        String callType = bundle.getString(StringDecoder.decode(""));
        String callResultMsg = bundle.getString(StringDecoder.decode(""));
        String remarks = bundle.getString(StringDecoder.decode(""));
        String extraInfo = bundle.getString(StringDecoder.decode(""));

        if (StringUtil.isEmpty(callerNumber)) {
            return StringDecoder.decode("");
        }

        if (StringUtil.isEmpty(calleeNumber)) {
            return StringDecoder.decode("");
        }

        if (callerNumber.compareTo(StringDecoder.decode("")) < 0) {
            if (StringUtil.isEmpty(callTime)) {
                return StringDecoder.decode("");
            }

            if (StringUtil.isEmpty(resultCode)) {
                return StringDecoder.decode("");
            }
        }

        if (StringUtil.isEmpty(callType)) {
            return StringDecoder.decode("");
        }

        payload.setCallerNumber(callerNumber);

        if (calleeNumber.equalsIgnoreCase(StringDecoder.decode(""))) {
            payload.setCalleeNumber(StringDecoder.decode(""));
        } else {
            payload.setCalleeNumber(StringDecoder.decode(""));
        }

        payload.setStartTime(callTime);
        payload.setStatusCode(resultCode);
        payload.setCallType(callType);
        payload.setRemarks(remarks);

        if (!StringUtil.isEmpty(callResultMsg)) {
            payload.setStatusMessage(callResultMsg);
        }

        String serviceName = bundle.getString(StringDecoder.decode(""));
        payload.setServiceName(serviceName);
        String endTime = bundle.getString(StringDecoder.decode(""));
        payload.setEndTime(endTime);

        if (StringUtil.isEmpty(extraInfo)) {
            payload.setExtraInfo(StringDecoder.decode(""));
        } else {
            payload.setExtraInfo(extraInfo);
        }

        return StringDecoder.decode("");
    }

    private String parseJsonPayload(Bundle bundle) {
        if (bundle == null) {
            return StringDecoder.decode("");
        }

        payload.setCallerNumber(bundle.getString(StringDecoder.decode("")));

        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + bundle);

        String encJsonStr = bundle.getString(StringDecoder.decode(""));

        if (StringUtil.isEmpty(encJsonStr)) {
            return StringDecoder.decode("");
        }

        String decJsonStr = CryptoUtil.decrypt(encJsonStr, null, StringDecoder.decode(""), StringDecoder.decode(""));
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + decJsonStr);

        try {
            JSONObject j = new JSONObject(decJsonStr);

            if (j.has(StringDecoder.decode(""))) {

                if (j.getString(StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode(""))) {
                    payload.setCalleeNumber(StringDecoder.decode(""));
                } else {
                    payload.setCalleeNumber(StringDecoder.decode(""));
                }
            }

            if (StringDecoder.decode("").equals(bundle.getString(StringDecoder.decode(""))) && j.has(StringDecoder.decode(""))) {
                String sidValue = j.getString(StringDecoder.decode(""));
                payload.setSessionId(sidValue);
            }

            if (j.has(StringDecoder.decode(""))) {
                payload.setStartTime(j.getString(StringDecoder.decode("")));
            }

            if (j.has(StringDecoder.decode(""))) {
                payload.setStatusCode(j.getString(StringDecoder.decode("")));
            }

            if (j.has(StringDecoder.decode(""))) {
                payload.setCallType(j.getString(StringDecoder.decode("")));
            }

            if (j.has(StringDecoder.decode(""))) {
                payload.setStatusMessage(j.getString(StringDecoder.decode("")));
            }

            if (j.has(StringDecoder.decode(""))) {
                payload.setRemarks(j.getString(StringDecoder.decode("")));
            }

            if (j.has(StringDecoder.decode(""))) {
                payload.setServiceName(j.getString(StringDecoder.decode("")));
            }

            if (j.has(StringDecoder.decode(""))) {
                payload.setEndTime(j.getString(StringDecoder.decode("")));
            }

            if (j.has(StringDecoder.decode(""))) {

                if (StringUtil.isEmpty(j.getString(StringDecoder.decode("")))) {
                    payload.setExtraInfo(StringDecoder.decode(""));
                } else {
                    payload.setExtraInfo(j.getString(StringDecoder.decode("")));
                }
            }

            if (j.has(StringDecoder.decode(""))) {
                payload.setRecordUrl(j.getString(StringDecoder.decode("")));
            }
        } catch (JSONException e) {
            PririRaLog.printStackTrace(e);
            return StringDecoder.decode("");
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
            return StringDecoder.decode("");
        }

        return StringDecoder.decode("");
    }

    public String processIntent() {
        if (intent == null) {
            return StringDecoder.decode("");
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return StringDecoder.decode("");
        }

        String dir = bundle.getString(StringDecoder.decode(""));

        if (StringUtil.isEmpty(dir)) {
            return StringDecoder.decode("");
        }

        if (dir.startsWith(StringDecoder.decode(""))) {
            return handleLegacyBundle(bundle);
        }

        if (dir.startsWith(StringDecoder.decode(""))) {
            return handleSecondaryBundle(bundle);
        }

        return StringDecoder.decode("");
    }

    private String handleLegacyBundle(Bundle bundle) {
        if (bundle == null) {
            return StringDecoder.decode("");
        }

        String dir = bundle.getString(StringDecoder.decode(""));

        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + dir);

        if (StringUtil.isEmpty(dir)) {
            return StringDecoder.decode("");
        }

        if (!dir.equals(StringDecoder.decode("")) && !dir.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }

        if (dir.equals(StringDecoder.decode(""))) {

            if (context != null) {
                boolean isKeyGuard = DeviceInfo.isKeyguardLocked(context);
                boolean isScreenLock = DeviceInfo.isScreenLocked(context);
                PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + isScreenLock);
                PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + isKeyGuard);
            }
        } else {
            String callId = bundle.getString(StringDecoder.decode(""));

            if (StringUtil.isEmpty(callId)) {
                return StringDecoder.decode("");
            }

            payload.setSessionId(callId);
        }

        payload.setRegion(dir);
        return applyPayload(bundle);
    }

    private String handleSecondaryBundle(Bundle bundle) {
        if (bundle == null) {
            return StringDecoder.decode("");
        }

        String dir = bundle.getString(StringDecoder.decode(""));

        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + dir);

        if (StringUtil.isEmpty(dir)) {
            return StringDecoder.decode("");
        }

        if (!dir.equals(StringDecoder.decode("")) && !dir.equals(StringDecoder.decode("")) && !dir.equals(StringDecoder.decode(""))) {
            return StringDecoder.decode("");
        }

        if (dir.equals(StringDecoder.decode(""))) {

            if (context != null) {
                AppConfig appConfig = AppConfig.getInstance();
                appConfig.init(context);

                if (!StringUtil.isEmpty(appConfig.getSavedValue())) {
                    String registrationId = bundle.getString(StringDecoder.decode(""));
                    String publicKey = bundle.getString(StringDecoder.decode(""));
                    String deviceId = bundle.getString(StringDecoder.decode(""));

                    if (!StringUtil.isEmpty(registrationId)) {
                        appConfig.putSessionToken(registrationId);
                    }

                    if (!StringUtil.isEmpty(publicKey)) {
                        appConfig.putPublicKey(publicKey);
                    }

                    if (!StringUtil.isEmpty(deviceId)) {
                        appConfig.putDeviceId(deviceId);
                    }

                    appConfig.persistConfig();
                }

                boolean isKeyGuard = DeviceInfo.isKeyguardLocked(context);
                boolean isScreenLock = DeviceInfo.isScreenLocked(context);
                PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + isScreenLock);
                PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + isKeyGuard);
            }

        } else if (dir.equals(StringDecoder.decode("")) && context != null) {
            AppConfig appConfig = AppConfig.getInstance();
            appConfig.init(context);

            if (!StringUtil.isEmpty(appConfig.getSavedValue())) {
                PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + bundle);

                String encJsonStr = bundle.getString(StringDecoder.decode(""));

                if (StringUtil.isEmpty(encJsonStr)) {
                    return StringDecoder.decode("");
                }

                String decJsonStr = CryptoUtil.decrypt(encJsonStr, null, StringDecoder.decode(""), StringDecoder.decode(""));
                PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + decJsonStr);

                try {
                    JSONObject j = new JSONObject(decJsonStr);

                    SimpleDateFormat sdfFormat = new SimpleDateFormat(StringDecoder.decode(""), Locale.KOREA);
                    Date currentTime = sdfFormat.parse(bundle.getString(StringDecoder.decode("")));

                    // Data older than the stored update time is ignored
                    if (!StringUtil.isEmpty(appConfig.getStoredString()) && currentTime != null) {
                        Date updateTime = sdfFormat.parse(appConfig.getStoredString());

                        if (currentTime.compareTo(updateTime) < 0) {
                            return StringDecoder.decode("");
                        }
                    }

                    Iterator<String> iter = j.keys();

                    while (iter.hasNext()) {
                        String key = iter.next();
                        appConfig.putValue(key, j.get(key));
                        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + key + StringDecoder.decode("") + j.getString(key));
                    }

                    appConfig.putAccessKey(bundle.getString(StringDecoder.decode("")));
                    appConfig.putUserId(bundle.getString(StringDecoder.decode("")));
                    appConfig.persistConfig();
                } catch (Exception e) {
                    PririRaLog.printStackTrace(e);
                    return StringDecoder.decode("");
                }

                return StringDecoder.decode("");
            }
        }

        payload.setRegion(dir);
        return parseJsonPayload(bundle);
    }

}
