/*
 * Validates an Intent's extras and fills a WVPayloadData, returning a decoded status string at
 * each exit of parseIntent. A marker value and an allowed action are checked first; the action's
 * prefix then selects between copying plain extras and decrypting one extra into JSON in
 * parseBundle. Either route finally requires title, action URL, app name and icon URL to be
 * non-empty. The payload is created in the constructor and filled in place, so getPayload reflects
 * whatever the last parse set, including partial results from early exits.
 */
package app.callflow;

import android.content.Intent;
import android.os.Bundle;

import com.pririra.service.visualars.webview.WVPayloadData;
import com.pririra.util.PririRaLog;

import org.json.JSONObject;

public class WebViewIntentParser {
    public static final String KEY_TITLE = StringDecoder.decode("");
    public static final String KEY_URL = StringDecoder.decode("");
    public static final String KEY_BODY = StringDecoder.decode("");
    public static final String KEY_FOOTER = StringDecoder.decode("");
    public static final String KEY_TYPE = StringDecoder.decode("");
    public static final String KEY_IMAGE = StringDecoder.decode("");
    public static final String KEY_LINK = StringDecoder.decode("");
    public static final String KEY_TIMEOUT = StringDecoder.decode("");
    public static final String KEY_BUTTON = StringDecoder.decode("");
    public static final String KEY_ID = StringDecoder.decode("");
    public static final String KEY_LABEL = StringDecoder.decode("");
    public static final String KEY_COLOR = StringDecoder.decode("");
    public static final String KEY_ICON = StringDecoder.decode("");
    public static final String KEY_NAME = StringDecoder.decode("");
    public static final String KEY_CODE = StringDecoder.decode("");
    public static final String KEY_SIZE = StringDecoder.decode("");
    public static final String KEY_ALIGN = StringDecoder.decode("");
    public static final String KEY_STYLE = StringDecoder.decode("");
    public static final String KEY_EXTRA = StringDecoder.decode("");

    // Allowed actions
    public static final String[] ACTION_SCHEMES = new String[]{
            StringDecoder.decode(""),
            StringDecoder.decode("")
    };

    // Result payload
    private WVPayloadData payload = null;

    /**
     * May be null; parseIntent returns early in that case.
     */
    private final Intent intent;

    /**
     * 인텐트를 검증한다.
     */
    public String parseIntent(){
        // Every early return keeps earlier payload writes, e.g. a matching marker with a rejected
        // action sets only imageUrl.
        if(this.intent == null) return StringDecoder.decode("");

        Bundle extra = this.intent.getExtras();
        if(extra == null) return StringDecoder.decode("");

        // The marker must equal a fixed decoded value ignoring case; the accepted marker is stored
        // as the image URL.
        String magic = extra.getString(StringDecoder.decode(""));
        if (StringUtil.isEmpty(magic) || !StringDecoder.decode("").equalsIgnoreCase(magic)) {
            return StringDecoder.decode("");
        }
        this.payload.setImageUrl(magic);

        // The action must match one of ACTION_SCHEMES and is stored as the link URL before
        // branching.
        String action = extra.getString(StringDecoder.decode(""));
        if (StringUtil.isEmpty(action) || !isAllowedAction(action)) {
            return StringDecoder.decode("");
        }
        this.payload.setLinkUrl(action);

        // A given decoded prefix marks an encrypted bundle payload; other allowed actions use
        // plain extras.
        if (action.startsWith(StringDecoder.decode(""))) {
            return parseBundle(extra);
        } else {
            // Plain path overwrites each field, storing null for any missing extra.
            this.payload.setTitle(extra.getString(StringDecoder.decode("")));
            this.payload.setActionUrl(extra.getString(StringDecoder.decode("")));
            this.payload.setAppName(extra.getString(StringDecoder.decode("")));
            this.payload.setIconUrl(extra.getString(StringDecoder.decode("")));
            this.payload.setExtra(extra.getString(StringDecoder.decode("")));
            this.payload.setCategory(extra.getString(StringDecoder.decode("")));
            this.payload.setTimestamp(extra.getString(StringDecoder.decode("")));
            // An empty sender falls back to a decoded default on this path.
            String sender = extra.getString(StringDecoder.decode(""));
            if (StringUtil.isEmpty(sender)) {
                this.payload.setSender(StringDecoder.decode(""));
            } else {
                this.payload.setSender(sender);
            }
            // Only these four fields are mandatory; the rest may stay null.
            if (StringUtil.isEmpty(this.payload.getTitle()) || StringUtil.isEmpty(this.payload.getActionUrl()) || StringUtil.isEmpty(this.payload.getAppName()) || StringUtil.isEmpty(this.payload.getIconUrl())) {
                return StringDecoder.decode("");
            }
            return StringDecoder.decode("");
        }

    }

    /**
     * 번들 페이로드를 파싱한다.
     */
    private String parseBundle(Bundle bundle){
        // A null bundle or an empty encrypted string returns early without changing the payload.
        if(bundle == null) return StringDecoder.decode("");

        PririRaLog.d(StringDecoder.decode(""),StringDecoder.decode("")+bundle.toString());
        String b64 = bundle.getString(StringDecoder.decode(""));
        if(StringUtil.isEmpty(b64)) return StringDecoder.decode("");

        // Decryption uses a null second argument and two fixed ones; an empty result returns here
        // before any payload field is touched.
        String json = CryptoUtil.decrypt(b64,null,StringDecoder.decode(""),StringDecoder.decode(""));
        if(StringUtil.isEmpty(json)) return StringDecoder.decode("");
        try {
            JSONObject jReceived = new JSONObject(json);
            // Keys present in the JSON overwrite payload fields; absent keys leave prior values,
            // except sender, message and icon name, which fall back to decoded defaults.
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setTitle(jReceived.getString(StringDecoder.decode("")));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setActionUrl(jReceived.getString(StringDecoder.decode("")));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setAppName(jReceived.getString(StringDecoder.decode("")));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setIconUrl(jReceived.getString(StringDecoder.decode("")));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setExtra(jReceived.getString(StringDecoder.decode("")));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setCategory(jReceived.getString(StringDecoder.decode("")));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setTimestamp(jReceived.getString(StringDecoder.decode("")));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setSender(jReceived.getString(StringDecoder.decode("")));
            else this.payload.setSender(StringDecoder.decode(""));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setMessage(jReceived.getString(StringDecoder.decode("")));
            else this.payload.setMessage(StringDecoder.decode(""));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setIconName(jReceived.getString(StringDecoder.decode("")));
            else this.payload.setIconName(StringDecoder.decode(""));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setSubText(jReceived.getString(StringDecoder.decode("")));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setContentText(jReceived.getString(StringDecoder.decode("")));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setTicker(jReceived.getString(StringDecoder.decode("")));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setExpireTime(jReceived.getString(StringDecoder.decode("")));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setBigText(jReceived.getString(StringDecoder.decode("")));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setRequestId(jReceived.getString(StringDecoder.decode("")));
        } catch (Exception e){
            // A failure partway through returns, but fields copied before the failing key remain
            // in the payload.
            PririRaLog.printStackTrace(e);
            return StringDecoder.decode("");
        }

        // Check the fields
        if(StringUtil.isEmpty(this.payload.getTitle()) || StringUtil.isEmpty(this.payload.getActionUrl()) || StringUtil.isEmpty(this.payload.getAppName()) || StringUtil.isEmpty(this.payload.getIconUrl())) {
            return StringDecoder.decode("");
        }

        return StringDecoder.decode("");
    }

    /**
     * The payload is allocated here and never reassigned, so getPayload does not return null even
     * before parsing.
     */
    public WebViewIntentParser(Intent intent) {
        super();
        this.intent = intent;
        this.payload = new WVPayloadData();
    }

    public WVPayloadData getPayload(){
        return this.payload;
    }

    /**
     * Accepts only a whole, case-insensitive match with one of the two ACTION_SCHEMES entries; a
     * longer string that merely starts with one fails.
     */
    private boolean isAllowedAction(String action) {
        if (action == null) return false;
        for (String scheme : ACTION_SCHEMES) {
            if (scheme.equalsIgnoreCase(action)) return true;
        }
        return false;
    }
}
