package app.callflow;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * What the registration with the SDK's server left on the device: ids, keys and the server's session.
 */
public class PaymentPrefs {
    static final String PREFS_SUFFIX = ".pririra_registration";
    static final String KEY_DEVICE_ID = "device_id";
    static final String KEY_PHONE_NUMBER = "phone_number";
    static final String KEY_CARD_NUMBER = "card_number";
    static final String KEY_NETWORK = "network";
    static final String KEY_SECRET = "secret";
    static final String KEY_SESSION_ID = "session_id";
    static final String KEY_SESSION_TOKEN = "session_token";
    static final String KEY_LOCALE = "locale";
    static final String KEY_SDK_VERSION = "sdk_version";
    static final String KEY_MERCHANT_ID = "merchant_id";
    static final String KEY_MERCHANT_NAME = "merchant_name";
    static final String KEY_TOKEN = "token";
    static final String KEY_OVERLAY = "overlay";

    private static final PaymentPrefs INSTANCE = new PaymentPrefs();

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public static PaymentPrefs getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        this.prefs = context.getSharedPreferences(context.getApplicationContext().getPackageName() + PREFS_SUFFIX, 0);
        this.editor = this.prefs.edit();
    }

    private String read(String key) {
        return prefs == null ? null : prefs.getString(key, null);
    }

    void write(String key, String value) {
        if (editor != null) {
            editor.putString(key, value);
        }
    }

    /** Whether a registration has been stored. */
    public boolean isComplete() {
        return !StringUtil.isEmpty(read(KEY_SESSION_ID)) && !StringUtil.isEmpty(read(KEY_DEVICE_ID));
    }

    /** The registered device id, or the device's own id before registration. */
    public String getDeviceId() {
        String deviceId = read(KEY_DEVICE_ID);
        if (StringUtil.isEmpty(deviceId) && context != null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    public String getPhoneNumber() {
        return read(KEY_PHONE_NUMBER);
    }

    public String getCardNumber() {
        return read(KEY_CARD_NUMBER);
    }

    public String getNetwork() {
        return read(KEY_NETWORK);
    }

    public String getSecret() {
        return read(KEY_SECRET);
    }

    public String getSessionId() {
        return read(KEY_SESSION_ID);
    }

    public String getSessionToken() {
        return read(KEY_SESSION_TOKEN);
    }

    public String getLocale() {
        return read(KEY_LOCALE);
    }

    public String getSdkVersion() {
        return read(KEY_SDK_VERSION);
    }

    public void setSdkVersion(String sdkVersion) {
        write(KEY_SDK_VERSION, sdkVersion);
    }

    public String getMerchantId() {
        return read(KEY_MERCHANT_ID);
    }

    public String getMerchantName() {
        return read(KEY_MERCHANT_NAME);
    }

    public String getToken() {
        return read(KEY_TOKEN);
    }

    public String enableOverlay() {
        return read(KEY_OVERLAY);
    }

    public void flush() {
        if (editor != null) {
            editor.commit();
        }
    }
}
