package app.callflow;

import android.content.Context;
import android.content.SharedPreferences;

import com.pririra.util.PririRaLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's configuration as the server hands it out (config pushes and registration): the values are kept under
 * the keys the server gives them, the ids of the registration under their own.
 */
public class AppConfig {
    static final String PREFS_SUFFIX = ".pririra_config";
    static final String KEY_SESSION_TOKEN = "session_token";
    static final String KEY_PUBLIC_KEY = "public_key";
    static final String KEY_DEVICE_ID = "device_id";
    static final String KEY_ACCESS_KEY = "access_key";
    static final String KEY_USER_ID = "user_id";
    static final String KEY_UPDATE_TIME = "update_time";
    static final String KEY_TRIAL_MINUTES = "trial_minutes";
    static final String KEY_SERVICE_TIMES = "service_times";
    static final String KEY_SERVICE_END_TIME = "service_end_time";
    static final String KEY_CONFIG_LIST = "config_list";
    static final String KEY_NFC_FEEDBACK_URL = "nfc_feedback_url";
    static final String KEY_URL_LIST = "url_list";
    static final String KEY_URL_LIST_RAW = "url_list_raw";
    static final String KEY_NOTIFICATION_SUB_TEXT = "notification_sub_text";
    static final String KEY_NOTIFICATION_TEXT = "notification_text";
    static final String KEY_LINK_RULES = "link_rules";
    static final String KEY_VIEW_CONFIG = "view_config";

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public static AppConfig getInstance() {
        return AppConfigProvider.getInstance();
    }

    public void init(Context context) {
        if (context == null) {
            return;
        }
        this.prefs = context.getSharedPreferences(context.getApplicationContext().getPackageName() + PREFS_SUFFIX, 0);
        this.editor = this.prefs.edit();
    }

    private String read(String key) {
        return prefs == null ? null : prefs.getString(key, null);
    }

    private void write(String key, String value) {
        if (editor != null) {
            editor.putString(key, value);
        }
    }

    public void putValue(String key, Object value) {
        write(key, value == null ? null : String.valueOf(value));
    }

    public void putSessionToken(String value) {
        write(KEY_SESSION_TOKEN, value);
    }

    public void putPublicKey(String value) {
        write(KEY_PUBLIC_KEY, value);
    }

    public void putDeviceId(String value) {
        write(KEY_DEVICE_ID, value);
    }

    public void putAccessKey(String value) {
        write(KEY_ACCESS_KEY, value);
    }

    public void putUserId(String value) {
        write(KEY_USER_ID, value);
    }

    public void persistConfig() {
        if (editor != null) {
            editor.commit();
        }
    }

    /** The registration's session token; empty while the device is not registered. */
    public String getSavedValue() {
        return read(KEY_SESSION_TOKEN);
    }

    /** Time of the last configuration update. */
    public String getStoredString() {
        return read(KEY_UPDATE_TIME);
    }

    /** Trial length in minutes, 0 when none is set. */
    public long getIntValue() {
        try {
            return Long.parseLong(read(KEY_TRIAL_MINUTES));
        } catch (Exception e) {
            return 0;
        }
    }

    /** Daily service windows, or null. */
    public JSONArray getArrayField() {
        try {
            String value = read(KEY_SERVICE_TIMES);
            return value == null ? null : new JSONArray(value);
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
            return null;
        }
    }

    public String getRawString() {
        return read(KEY_SERVICE_END_TIME);
    }

    /** The server list (a JSON array read by {@link ConfigTable}). */
    public String getCardList() {
        return read(KEY_CONFIG_LIST);
    }

    public String getStoredValue() {
        return read(KEY_NFC_FEEDBACK_URL);
    }

    public String getCardListJson() {
        return read(KEY_URL_LIST);
    }

    public String getCardListRaw() {
        return read(KEY_URL_LIST_RAW);
    }

    public String getDecryptedList() {
        return read(KEY_NOTIFICATION_SUB_TEXT);
    }

    public String getDecryptedToken() {
        return read(KEY_NOTIFICATION_TEXT);
    }

    public String getLinkRules() {
        return read(KEY_LINK_RULES);
    }

    /** The overlay and web view settings, or null. */
    public JSONObject getNestedConfig() {
        try {
            String value = read(KEY_VIEW_CONFIG);
            return value == null ? null : new JSONObject(value);
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
            return null;
        }
    }
}
