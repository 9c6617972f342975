package app.callflow;

import android.webkit.WebView;

public class WebViewReloadTask implements Runnable {

    @Override
    public void run() {
        final WebView webView = GateController.getWebView();

        if (webView == null) {
            return;
        }

        if (GateController.getActionType() == 2) {
            webView.loadUrl(StringDecoder.decode(""));
        } else {
            webView.loadUrl(StringDecoder.decode(""));
        }
    }
}
