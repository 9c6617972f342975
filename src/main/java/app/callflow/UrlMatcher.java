package app.callflow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pririra.util.PririRaLog;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Opens a link in the app that a rule names: the rules are a JSON object from a link prefix to a package.
 */
public final class UrlMatcher {
    private UrlMatcher() {
    }

    /** Rules that came with a call quest push. */
    public static boolean handledByPayload(Context context, String url, String rules) {
        return openByRules(context, url, rules);
    }

    /** Rules of the SDK's configuration. */
    public static boolean handledByConfig(Context context, String url, String rules) {
        return openByRules(context, url, rules);
    }

    /** Rules that came with a payment request. */
    public static boolean handleForRequest(Context context, String url, String rules) {
        return openByRules(context, url, rules);
    }

    /** Rules of a configured list. */
    public static boolean handleFromList(Context context, String url, String rules) {
        return openByRules(context, url, rules);
    }

    /**
     * @return whether a rule matched and its app opened the link
     */
    private static boolean openByRules(Context context, String url, String rules) {
        if (context == null || StringUtil.isEmpty(url) || StringUtil.isBlank(rules)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(rules);
            for (Iterator<String> prefixes = json.keys(); prefixes.hasNext(); ) {
                String prefix = prefixes.next();
                if (!prefix.isEmpty() && url.startsWith(prefix)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setPackage(json.getString(prefix));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                }
            }
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
        }
        return false;
    }
}
