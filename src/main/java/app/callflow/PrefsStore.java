package app.callflow;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    private static final String keyFirst = StringDecoder.decode("");
    private static final String keyFifth = StringDecoder.decode("");
    private static final String keySecond = StringDecoder.decode("");
    private static final String keyThird = StringDecoder.decode("");
    private static final String keyFourth = StringDecoder.decode("");
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    public static PrefsStore getInstance() {
        return PrefsStoreHolder.getInstance();
    }

    public void open(Context context) {
        if (context == null) {
            return;
        }
        this.prefs = context.getSharedPreferences(context.getApplicationContext().getPackageName() + StringDecoder.decode("") + StringDecoder.decode(""), 0);
        this.editor = this.prefs.edit();
    }

    public void putToken(String str) {
        if (this.editor == null || this.prefs == null) {
            return;
        }
        this.editor.putString(keyFirst, str);
    }

    public String getToken() {
        SharedPreferences.Editor editor = this.editor;
        if (editor == null) {
            return null;
        }
        SharedPreferences ePrefs = this.prefs;
        if (ePrefs == null) {
            return null;
        }
        return this.prefs.getString(keyFirst, null);
    }

    public String getDecryptedValue() {
        if (this.editor == null || this.prefs == null) {
            return null;
        }
        String key = this.prefs.getString(keyFourth, null);
        if (!StringUtil.isEmpty(key) && !key.startsWith(StringDecoder.decode(""))) {
            return CryptoUtil.decrypt(key, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
        }
        return key;
    }

    public String getValue() {
        SharedPreferences.Editor editor = this.editor;
        if (editor == null) {
            return null;
        }
        SharedPreferences ePrefs = this.prefs;
        if (ePrefs == null) {
            return null;
        }
        return this.prefs.getString(keyFourth, null);
    }

    public void putValue(String str) {
        if (this.editor == null || this.prefs == null) {
            return;
        }
        String keyStr = keyFourth;
        if (!StringUtil.isEmpty(str) && str.startsWith(StringDecoder.decode(""))) {
            String enc = CryptoUtil.encrypt(str, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false);
            if (!StringUtil.isEmpty(enc)) {
                this.editor.putString(keyStr, enc);
                return;
            }
        }
        this.editor.putString(keyStr, str);
    }

    public void putPhone(String str) {
        SharedPreferences.Editor editor = this.editor;
        if (editor == null) {
            return;
        }
        SharedPreferences ePrefs = this.prefs;
        if (ePrefs == null) {
            return;
        }
        editor.putString(keySecond, str);
    }

    public String getPhone() {
        SharedPreferences.Editor editor = this.editor;
        if (editor == null) {
            return null;
        }
        SharedPreferences ePrefs = this.prefs;
        if (ePrefs == null) {
            return null;
        }
        return this.prefs.getString(keySecond, null);
    }

    public void putName(String str) {
        if (this.editor == null || this.prefs == null) {
            return;
        }
        this.editor.putString(keyThird, str);
    }

    public void commit() {
        if (this.editor == null || this.prefs == null) {
            return;
        }
        this.editor.apply();
    }
}
