package app.callflow;

import android.webkit.WebView;

public class WebViewRefreshTask implements Runnable {

    @Override
    public void run() {
        WebView webView = GateController.getWebView();

        if (webView == null) {
            return;
        }

        webView.loadUrl(StringDecoder.decode(""));
    }
}
