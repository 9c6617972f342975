/*
 * Wraps a JSON response whose root holds an encrypted section. The constructor parses the root,
 * decrypts one root value into a nested data object, and from that parses a further nested extra
 * object. Getters read string fields from one of these three levels through readRoot, readData and
 * readExtra, each returning null when its level or key is missing. When built with the valid flag,
 * parsing is skipped and source and status come from fields that only setSource and setStatus
 * fill; code, message and flag are plain settable state apart from the JSON.
 */
package app.callflow;

import android.content.Context;

import com.pririra.util.PririRaLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultData {
    private Context context = null;
    /**
     * Parsed root object; stays null when the context or JSON string is null, when valid mode is
     * chosen, or when the root text fails to parse.
     */
    private JSONObject rootJson = null;
    /**
     * Built from the decrypted root value; null if decryption yields an empty string or parsing
     * throws, which makes every readData and readExtra call return null.
     */
    private JSONObject dataJson = null;
    private JSONObject extraJson = null;

    /**
     * Set only by the constructor, so the mode is fixed for the object's lifetime and gates
     * setSource, setStatus, getSource and getStatus.
     */
    private boolean valid = false;

    private String source = null;
    private String status = StringDecoder.decode("");

    /**
     * Stays -1 until setCode is called; nothing in this class derives it from the JSON.
     */
    private int code = -1;
    private String message = StringDecoder.decode("");

    private boolean flag = false;

    /**
     * A null context returns before anything is stored, so even a request for valid mode leaves
     * valid false and every getter falls back to the null JSON readers.
     */
    public ResultData(Context ctx, String jsonString, boolean isVaild){
        if(ctx == null) return;
        this.context = ctx;

        // Valid mode returns before jsonString is read, so rootJson stays null and all JSON-backed
        // getters return null.
        if(isVaild){
            this.valid = isVaild;
            return;
        }

        if(jsonString == null) return;

        try {
            this.rootJson = new JSONObject(jsonString);

            // The encrypted section is read from the root and decrypted with three fixed
            // arguments; any exception here is caught below, leaving dataJson null.
            String data = readRoot(StringDecoder.decode(""));
            String decrypted = CryptoUtil.decrypt(data, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
            if(StringUtil.isEmpty(decrypted)) return;

            this.dataJson = new JSONObject(decrypted);

            // The extra section is a JSON string nested inside the decrypted data; when the key is
            // absent, extraJson stays null and readExtra returns null.
            String extra = readData(StringDecoder.decode(""));
            if(extra != null) this.extraJson = new JSONObject(extra);

        } catch (JSONException e) {
            // Both handlers only log, so a malformed payload yields a partly filled object rather
            // than an exception for the caller.
            PririRaLog.printStackTrace(e);
        } catch (Exception e){
            PririRaLog.printStackTrace(e);
        }
    }

    /**
     * Returns the root's value for key as a string, or null when the root was never parsed, the
     * key is absent, or getString throws.
     */
    private String readRoot(String key){
        if(this.rootJson == null) return null;
        if(!(this.rootJson.has(key))) return null;

        try {
            return this.rootJson.getString(key);
        } catch (Exception e){
            PririRaLog.printStackTrace(e);
            return null;
        }
    }

    /**
     * Also requires rootJson, so data fields are readable only after the root parsed successfully.
     */
    private String readData(String key){
        if(this.rootJson == null) return null;
        if(this.dataJson == null) return null;
        if(!(this.dataJson.has(key))) return null;

        try {
            return this.dataJson.getString(key);
        } catch (Exception e){
            PririRaLog.printStackTrace(e);
            return null;
        }
    }

    /**
     * Needs all three levels; because extraJson is only built after dataJson, the earlier null
     * checks simply short-circuit.
     */
    private String readExtra(String key){
        if(this.rootJson == null) return null;
        if(this.dataJson == null) return null;
        if(this.extraJson == null) return null;
        if(!(this.extraJson.has(key))) return null;

        try {
            return this.extraJson.getString(key);
        } catch (Exception e){
            PririRaLog.printStackTrace(e);
            return null;
        }
    }

    /**
     * Joins every getter's result into one labelled string in a fixed order; null fields appear as
     * the text null through StringBuilder, and outside valid mode the getSource call also writes a
     * debug log line.
     */
    @Override
    public String toString(){
        StringBuilder b = new StringBuilder();

        b.append(StringDecoder.decode(""));
        b.append(getUrl());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(getIcon());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(getAlign());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(getTimeout());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(getButton());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(getId());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(getSize());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(getExtra());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(getTitle());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(getImage());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(getLabel());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(getSource());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(getStatus());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(getColor());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(getDetail());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(getRef());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(getBody());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(getLink());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(getName());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(getStyle());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(getCodeText());

        b.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
        b.append(getFooter());

        return b.toString();
    }

    /**
     * These four getters read straight from the unencrypted root level.
     */
    public String getUrl(){
        return readRoot(StringDecoder.decode(""));
    }

    public String getIcon(){
        return readRoot(StringDecoder.decode(""));
    }

    public String getAlign(){
        return readRoot(StringDecoder.decode(""));
    }

    public String getTimeout(){
        return readRoot(StringDecoder.decode(""));
    }

    /**
     * Getters from here to getRef read the decrypted data level.
     */
    public String getButton(){
        return readData(StringDecoder.decode(""));
    }

    public String getId(){
        return readData(StringDecoder.decode(""));
    }

    public String getSize(){
        return readData(StringDecoder.decode(""));
    }

    public String getExtra(){
        return readData(StringDecoder.decode(""));
    }

    public String getTitle(){
        return readData(StringDecoder.decode(""));
    }

    public String getImage(){
        return readData(StringDecoder.decode(""));
    }

    public String getLabel(){
        return readData(StringDecoder.decode(""));
    }

    /**
     * In valid mode returns the stored source, null until setSource accepts a value; otherwise
     * logs the stored field, which is always null in that mode, and reads the data level.
     */
    public String getSource(){
        if(this.valid) return this.source;
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + this.source);
        return readData(StringDecoder.decode(""));
    }

    /**
     * In valid mode returns the stored status, which starts at its decoded default until setStatus
     * replaces it.
     */
    public String getStatus(){
        if(this.valid) return this.status;
        return readData(StringDecoder.decode(""));
    }

    public String getColor(){
        return readData(StringDecoder.decode(""));
    }

    public String getDetail(){
        return readData(StringDecoder.decode(""));
    }

    public String getRef(){
        return readData(StringDecoder.decode(""));
    }

    /**
     * These getters read the extra level nested inside the decrypted data.
     */
    public String getBody(){
        return readExtra(StringDecoder.decode(""));
    }

    public String getLink(){
        return readExtra(StringDecoder.decode(""));
    }

    public String getName(){
        return readExtra(StringDecoder.decode(""));
    }

    public String getStyle(){
        return readExtra(StringDecoder.decode(""));
    }

    public String getCodeText(){
        return readExtra(StringDecoder.decode(""));
    }

    /**
     * Unlike the getters just above, this reads the data level rather than extra.
     */
    public String getFooter(){
        return readData(StringDecoder.decode(""));
    }

    public void setCode(int code){
        this.code = code;
    }

    /**
     * Takes a number, not text: 1 through 100 give a decoded prefix followed by the number, e.g.
     * 42 appends "42", while 0, negatives and anything above 100 give a fixed decoded text.
     */
    public void setMessage(int code){
        if(code > 100 || code <= 0) this.message = StringDecoder.decode("");
        else this.message = StringDecoder.decode("") + code;
    }

    public void setFlag(boolean held){
        this.flag = held;
    }

    /**
     * Ignored unless valid mode was chosen at construction, and empty input never overwrites a
     * previously stored value.
     */
    public void setSource(String t){
        if(!this.valid) return;
        if(StringUtil.isEmpty(t)) return;
        this.source = t;
    }

    /**
     * Ignored outside valid mode. Empty input, values below 0 and values of 100 or more are each
     * replaced by a fixed decoded text, while 0 through 99 is stored as given, e.g. "7" stays "7"
     * but "150" is replaced.
     */
    public void setStatus(String code){
        if(!this.valid) return;

        if(StringUtil.isEmpty(code)){
            this.status = StringDecoder.decode("");
        } else if(StringUtil.toInt(code) < 0){
            this.status = StringDecoder.decode("");
        } else if(StringUtil.toInt(code) >= 100){
            this.status = StringDecoder.decode("");
        } else {
            this.status = code;
        }

        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + this.status);
    }

    public int getCode(){
        return this.code;
    }

    public String getMessage(){
        return this.message;
    }

    public boolean isFlag() {
        return this.flag;
    }

    /**
     * Reads another field from the decrypted data level.
     */
    public String getType(){
        return readData(StringDecoder.decode(""));
    }
}
