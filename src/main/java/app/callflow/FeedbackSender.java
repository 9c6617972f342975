package app.callflow;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pririra.network.dto.RequestFeedbackData;
import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.service.visualars.textview.TVPayloadData;
import com.pririra.service.visualars.webview.WVPayloadData;
import com.pririra.util.PririRaLog;

/**
 * Sends feedback data to the server
 */
public class FeedbackSender {
    private final Context applicationContext;
    private RequestFeedbackData transactionFeedback;
    private int delayMs;

    public FeedbackSender(Context context, RequestFeedbackData feedbackData) {
        this.applicationContext = context;
        this.transactionFeedback = feedbackData;
        this.delayMs = 0;
    }

    /**
     * Sends feedback using default request data
     */
    public void sendFeedback() {
        if (applicationContext == null || transactionFeedback == null) {
            return;
        }

        String credentials = buildAppInfo();
        if (StringUtil.isEmpty(credentials)) {
            return;
        }

        PaymentPrefs prefs = PaymentPrefs.getInstance();
        prefs.initialize(applicationContext);

        if (prefs.isComplete()) {
            Constants2 endpoints = Constants2.DEFAULT;
            String payload = FeedbackPayloadBuilder.sendFeedback(
                    endpoints, prefs, transactionFeedback, getAppVersion(applicationContext)
            );

            if (!StringUtil.isEmpty(payload)) {
                RequestRetrier retrier = new RequestRetrier();
                retrier.setRetryCount(1);
                retrier.requestData(
                        new LoggingCallback(this),
                        credentials,
                        payload,
                        endpoints,
                        StringDecoder.decode("")
                );
            }
        }
    }

    /**
     * Sends feedback with text view payload data
     */
    public void sendTextViewFeedback(TVPayloadData payloadData) {
        if (payloadData == null) {
            sendFeedback();
            return;
        }

        if (applicationContext == null || transactionFeedback == null) {
            return;
        }

        String credentials = buildAppInfo();
        if (StringUtil.isEmpty(credentials)) {
            return;
        }

        PaymentPrefs prefs = PaymentPrefs.getInstance();
        prefs.initialize(applicationContext);

        if (prefs.isComplete()) {
            Constants2 endpoints = Constants2.DEFAULT;
            String payload = FeedbackPayloadBuilder.sendTapPay(
                    endpoints, payloadData, prefs, transactionFeedback, getAppVersion(applicationContext)
            );

            if (!StringUtil.isEmpty(payload)) {
                RequestRetrier retrier = new RequestRetrier();
                retrier.setRetryCount(1);
                retrier.requestData(
                        new DefaultCallback(this),
                        credentials,
                        payload,
                        endpoints,
                        StringDecoder.decode("")
                );
            }
        }
    }

    /**
     * Sends feedback with web view payload data
     */
    public void sendWebViewFeedback(WVPayloadData payloadData) {
        if (payloadData == null) {
            sendFeedback();
            return;
        }

        if (applicationContext == null || transactionFeedback == null) {
            return;
        }

        String credentials = buildAppInfo();
        if (StringUtil.isEmpty(credentials)) {
            return;
        }

        PaymentPrefs prefs = PaymentPrefs.getInstance();
        prefs.initialize(applicationContext);

        if (prefs.isComplete()) {
            Constants2 endpoints = Constants2.DEFAULT;
            String payload = FeedbackPayloadBuilder.sendWebView(
                    endpoints, payloadData, prefs, transactionFeedback, getAppVersion(applicationContext)
            );

            if (!StringUtil.isEmpty(payload)) {
                RequestRetrier retrier = new RequestRetrier();
                retrier.setRetryCount(1);
                retrier.requestData(
                        new DefaultCallback(this),
                        credentials,
                        payload,
                        endpoints,
                        StringDecoder.decode("")
                );
            }
        }
    }

    /**
     * Sends feedback with CallQuest payload data
     */
    public void sendCallQuestFeedback(CallQuestPayloadData payloadData) {
        if (payloadData == null) {
            sendFeedback();
            return;
        }

        if (applicationContext == null || transactionFeedback == null) {
            return;
        }

        String credentials = buildAppInfo();
        if (StringUtil.isEmpty(credentials)) {
            return;
        }

        PaymentPrefs prefs = PaymentPrefs.getInstance();
        prefs.initialize(applicationContext);

        if (prefs.isComplete()) {
            Constants2 endpoints = Constants2.DEFAULT;
            String payload = FeedbackPayloadBuilder.sendCallQuest(
                    endpoints, payloadData, prefs, transactionFeedback, getAppVersion(applicationContext)
            );

            if (!StringUtil.isEmpty(payload)) {
                RequestRetrier retrier = new RequestRetrier();
                retrier.setRetryCount(1);
                retrier.requestData(
                        new DefaultCallback(this),
                        credentials,
                        payload,
                        endpoints,
                        StringDecoder.decode("")
                );
            }
        }
    }

    private String buildAppInfo() {
        PririRaLog.d(
                StringDecoder.decode(""),
                StringDecoder.decode("")
        );

        if (applicationContext == null) {
            return null;
        }

        AppConfig appConfig = AppConfig.getInstance();
        appConfig.init(applicationContext);
        String cardConfigs = appConfig.getCardList();
        String clientId = getConfigValue(ConfigKey.FEEDBACK);

        String cardType = StringDecoder.decode("");
        if (!StringUtil.isEmpty(cardConfigs)) {
            ConfigTable configTable = ConfigTable.getInstance();
            configTable.load(applicationContext, cardConfigs);
            cardType = configTable.getType(ConfigKey.FEEDBACK);
        }

        if (StringUtil.isEmpty(cardType)) {
            return clientId;
        } else {
            return clientId + StringDecoder.decode("") + cardType;
        }
    }

    private String getAppVersion(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo details = pm.getPackageInfo(context.getPackageName(), 0);
            return details.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    private String getConfigValue(ConfigKey configKey) {
        PririRaLog.d(
                StringDecoder.decode(""),
                StringDecoder.decode("")
        );

        if (applicationContext == null) {
            return null;
        }

        AppConfig appConfig = AppConfig.getInstance();
        appConfig.init(applicationContext);
        String cardData = appConfig.getCardList();
        if (StringUtil.isEmpty(cardData)) {
            return StringDecoder.decode("");
        }

        ConfigTable configTable = ConfigTable.getInstance();
        configTable.load(applicationContext, cardData);
        String configValue = configTable.getValue(configKey);
        return StringUtil.isEmpty(configValue) ? StringDecoder.decode("") : configValue;
    }
}
