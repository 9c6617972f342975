package app.callflow;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pririra.util.PririRaLog;

/**
 * Web client of a page's popup window: web links load in the popup, other links open outside.
 */
public class WebViewClientAdapter extends WebViewClient {
    public final PopupWebChromeClient client;
    private final Context context;

    public WebViewClientAdapter(PopupWebChromeClient client, Context context) {
        this.client = client;
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String scheme = request.getUrl().getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
        }
        return true;
    }
}
