package app.callflow;

import android.webkit.WebView;

public class UrlLoader implements Runnable {
    public final String url;

    @Override
    public void run() {
        WebView webView = GateController.getWebView();
        if (webView != null && !StringUtil.isEmpty(this.url)) {
            if (this.url.equals(StringDecoder.decode(""))) {
                webView.loadUrl(StringDecoder.decode(""));
            } else {
                webView.loadUrl(StringDecoder.decode(""));
            }
        }
    }

    public UrlLoader(String str) {
        this.url = str;
    }
}
