package app.callflow;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * Back key in a page's popup window: goes back in the popup, or closes it.
 */
public class WebViewBackKeyListener implements DialogInterface.OnKeyListener {
    public final PopupWebChromeClient client;
    public final WebView webView;

    public WebViewBackKeyListener(PopupWebChromeClient client, WebView webView) {
        this.client = client;
        this.webView = webView;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            dialog.dismiss();
            webView.destroy();
        }
        return true;
    }
}
