package app.callflow;

import android.webkit.WebView;

public class WebViewReloader implements Runnable {
  @Override
  public void run() {
    WebView webView = GateController.getWebView();

    if (webView != null) {

      String url = StringDecoder.decode("");

      webView.loadUrl(url);
    }
  }
}
