package app.callflow;

import android.webkit.WebView;

public class WebViewUrlLoader implements Runnable {

    public final String url;

    @Override
    public void run() {
        final WebView webView = GateController.getWebView();

        if (webView != null && !StringUtil.isEmpty(url)) {

            if (url.equals(StringDecoder.decode(""))) {
                webView.loadUrl(StringDecoder.decode(""));
            } else {
                webView.loadUrl(StringDecoder.decode(""));
            }
        }
    }

    public WebViewUrlLoader(String url) {
        this.url = url;
    }
}
