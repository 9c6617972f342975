package app.callflow;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pririra.service.visualars.webview.WVLayout;

/**
 * Tells the web view overlay when its page starts and finishes loading.
 */
public class WebViewNavigationClient extends WebViewClient {
    public final WVLayout layout;

    public WebViewNavigationClient(WVLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        WebLoadListener listener = WVLayout.getListenerOf(layout);
        if (listener != null) {
            listener.onLoadStarted();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebLoadListener listener = WVLayout.getListenerOf(layout);
        if (listener != null) {
            listener.onLoadFinished();
        }
    }
}
