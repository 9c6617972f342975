/*
 * Validates an Android Intent and fills a TVPayloadData from its extras, returning a decoded
 * status string at each exit of parseIntent. A marker value and an action from a fixed list are
 * checked first; the action's prefix then decides whether fields are copied straight from plain
 * extras or whether parseBundle decrypts one extra into JSON and copies whichever keys are
 * present. Both routes finally require title, summary, body and footer to be non-empty. The
 * payload is created once in the constructor and mutated in place, so getPayload should be read
 * after parseIntent.
 */
package app.callflow;

import android.content.Intent;
import android.os.Bundle;

import com.pririra.service.visualars.textview.TVPayloadData;
import com.pririra.util.PririRaLog;

import org.json.JSONObject;

public class TextViewIntentParser {

    private static final String KEY_TITLE = StringDecoder.decode("");
    private static final String KEY_TEXT = StringDecoder.decode("");
    private static final String KEY_COLOR = StringDecoder.decode("");
    private static final String KEY_SIZE = StringDecoder.decode("");
    private static final String KEY_ALIGN = StringDecoder.decode("");
    private static final String KEY_STYLE = StringDecoder.decode("");
    private static final String KEY_LINK = StringDecoder.decode("");
    private static final String KEY_ICON = StringDecoder.decode("");
    private static final String KEY_LABEL = StringDecoder.decode("");
    private static final String KEY_ID = StringDecoder.decode("");
    private static final String KEY_NAME = StringDecoder.decode("");
    private static final String KEY_BODY = StringDecoder.decode("");
    private static final String KEY_FOOTER = StringDecoder.decode("");
    private static final String KEY_CODE = StringDecoder.decode("");
    private static final String KEY_EXTRA = StringDecoder.decode("");
    private static final String KEY_TIMEOUT = StringDecoder.decode("");
    private static final String KEY_TYPE = StringDecoder.decode("");
    private static final String KEY_IMAGE = StringDecoder.decode("");

    /**
     * Accepted action values for isAllowedAction, compared whole and ignoring case, so an action
     * must equal one entry rather than merely start with it.
     */
    private static final String[] ACTION_SCHEMES = new String[]{
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode(""),
            StringDecoder.decode("")
    };

    /**
     * Never reset between parses; the bundle path sets only keys it finds, so reusing one parser
     * keeps earlier values for keys a later intent lacks.
     */
    private TVPayloadData payload;

    /**
     * May be null; parseIntent checks for that before reading extras.
     */
    private final Intent intent;

    public TextViewIntentParser(Intent it){
        super();
        this.intent = it;
        this.payload = new TVPayloadData();
    }

    public TVPayloadData getPayload(){
        return this.payload;
    }

    /**
     * Each check returns at once, so the payload may be left partly filled: a matching marker with
     * a rejected action leaves imageUrl set and linkUrl untouched.
     */
    public String parseIntent(){
        if(this.intent == null) return StringDecoder.decode("");

        Bundle extra = this.intent.getExtras();
        if(extra == null) return StringDecoder.decode("");

        // The marker must equal a fixed decoded value ignoring case, and the accepted marker is
        // then stored as the payload's image URL.
        String magic = extra.getString(StringDecoder.decode(""));
        if (StringUtil.isEmpty(magic) || !StringDecoder.decode("").equalsIgnoreCase(magic)) {
            return StringDecoder.decode("");
        }
        this.payload.setImageUrl(magic);

        // The action must match an allowed scheme and is stored as the link URL before the branch
        // below.
        String action = extra.getString(StringDecoder.decode(""));
        if (StringUtil.isEmpty(action) || !isAllowedAction(action)) {
            return StringDecoder.decode("");
        }
        this.payload.setLinkUrl(action);

        // Actions with a given decoded prefix carry their content encrypted in the bundle; all
        // other allowed actions carry it as plain extras.
        if (action.startsWith(StringDecoder.decode(""))) {
            return parseBundle(extra);
        } else {
            // Plain path overwrites each field, storing null for any missing extra.
            this.payload.setTitle(extra.getString(StringDecoder.decode("")));
            this.payload.setSummary(extra.getString(StringDecoder.decode("")));
            this.payload.setBody(extra.getString(StringDecoder.decode("")));
            this.payload.setFooter(extra.getString(StringDecoder.decode("")));
            this.payload.setButtonLabel(extra.getString(StringDecoder.decode("")));
            this.payload.setCategory(extra.getString(StringDecoder.decode("")));
            this.payload.setTimestamp(extra.getString(StringDecoder.decode("")));
            // An empty sender is replaced by a decoded default on this path.
            String sender = extra.getString(StringDecoder.decode(""));
            if (StringUtil.isEmpty(sender)) {
                this.payload.setSender(StringDecoder.decode(""));
            } else {
                this.payload.setSender(sender);
            }
            // Only these four fields are mandatory; the others may remain null.
            if (StringUtil.isEmpty(this.payload.getTitle()) || StringUtil.isEmpty(this.payload.getSummary()) || StringUtil.isEmpty(this.payload.getBody()) || StringUtil.isEmpty(this.payload.getFooter())) {
                return StringDecoder.decode("");
            }
            return StringDecoder.decode("");
        }
    }

    /**
     * Decrypts one bundle string with a null second argument and two fixed ones, then copies each
     * present JSON key into the payload; sender and priority get decoded defaults when absent,
     * while other absent keys keep whatever the payload already held.
     */
    private String parseBundle(Bundle bundle){
        if(bundle == null) return StringDecoder.decode("");

        // Writes the whole bundle, including the encrypted value, to the debug log.
        PririRaLog.d(StringDecoder.decode(""),StringDecoder.decode("")+bundle.toString());
        String b64 = bundle.getString(StringDecoder.decode(""));
        if(StringUtil.isEmpty(b64)) return StringDecoder.decode("");

        // The decrypted text goes straight to the JSONObject constructor; a null or unparsable
        // result throws there and the handler below returns a decoded status.
        String json = CryptoUtil.decrypt(b64,null,StringDecoder.decode(""),StringDecoder.decode(""));
        try {
            JSONObject jReceived = new JSONObject(json);
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setTitle(jReceived.getString(StringDecoder.decode("")));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setSummary(jReceived.getString(StringDecoder.decode("")));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setBody(jReceived.getString(StringDecoder.decode("")));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setFooter(jReceived.getString(StringDecoder.decode("")));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setButtonLabel(jReceived.getString(StringDecoder.decode("")));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setCategory(jReceived.getString(StringDecoder.decode("")));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setTimestamp(jReceived.getString(StringDecoder.decode("")));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setSender(jReceived.getString(StringDecoder.decode("")));
            else this.payload.setSender(StringDecoder.decode(""));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setPriority(jReceived.getString(StringDecoder.decode("")));
            else this.payload.setPriority(StringDecoder.decode(""));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setChannel(jReceived.getString(StringDecoder.decode("")));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setSubText(jReceived.getString(StringDecoder.decode("")));
            if(jReceived.has(StringDecoder.decode(""))) this.payload.setContentText(jReceived.getString(StringDecoder.decode("")));
        } catch (Exception e){
            // A failure partway through returns, but fields already copied before the failing key
            // stay in the payload.
            PririRaLog.printStackTrace(e);
            return StringDecoder.decode("");
        }

        // Same four mandatory fields as the plain path.
        if(StringUtil.isEmpty(this.payload.getTitle()) || StringUtil.isEmpty(this.payload.getSummary()) || StringUtil.isEmpty(this.payload.getBody()) || StringUtil.isEmpty(this.payload.getFooter())) {
            return StringDecoder.decode("");
        }

        return StringDecoder.decode("");
    }

    /**
     * Summarises selected payload fields in a fixed order; body, timestamp and content text are
     * not included.
     */
    @Override
    public String toString(){
        StringBuilder b = new StringBuilder();

        b.append(StringDecoder.decode(""));
        b.append(this.payload.getImageUrl());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(this.payload.getTitle());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(this.payload.getSummary());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(this.payload.getFooter());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(this.payload.getLinkUrl());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(this.payload.getButtonLabel());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(this.payload.getCategory());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(this.payload.getSubText());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(this.payload.getSender());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(this.payload.getPriority());

        return b.toString();
    }

    /**
     * Linear search over ACTION_SCHEMES; a null action is rejected before the loop.
     */
    private boolean isAllowedAction(String action) {
        if (action == null) return false;
        for (String scheme : ACTION_SCHEMES) {
            if (scheme.equalsIgnoreCase(action)) return true;
        }
        return false;
    }
}
