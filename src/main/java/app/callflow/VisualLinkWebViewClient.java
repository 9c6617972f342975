package app.callflow;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pririra.service.callquest.visualLink.VLWebView;
import com.pririra.util.PririRaLog;

/**
 * Web client of the visual link's page: web links stay in the page, other links (tel:, app schemes) open outside.
 */
public class VisualLinkWebViewClient extends WebViewClient {
    public final VLWebView webView;

    public VisualLinkWebViewClient(VLWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            webView.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
        }
        return true;
    }
}
