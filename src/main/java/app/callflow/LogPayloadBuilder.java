package app.callflow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of the TapPay screens' public-key request.
 */
public class LogPayloadBuilder {
    public static String buildLog(Constants2 mode, String packageName) {
        try {
            return new JSONObject().put("mode", mode.name()).put("packageName", packageName).toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
