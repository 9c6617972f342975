package app.callflow;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.pririra.util.PririRaLog;

public class PopupWebChromeClient extends WebChromeClient {
    private Toast toast;
    private Context context;

    public PopupWebChromeClient(Context context) {
        this.context = context;
    }

    public PopupWebChromeClient() {
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
    }

    @Override
    public void onCloseWindow(WebView window) {
        window.setVisibility(View.GONE);
        window.destroy();
        super.onCloseWindow(window);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView newWebView = new WebView(view.getContext());
        WebSettings webSettings = newWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        if(!isDialog) {
            String url = view.getHitTestResult().getExtra();
            view.getContext().startActivity(new Intent(StringDecoder.decode(""), Uri.parse(url)));
        }
        else {
            Dialog dialog = new Dialog(view.getContext());
            dialog.setContentView(newWebView);
            dialog.show();
            dialog.setOnKeyListener(new WebViewBackKeyListener(this, newWebView));
            newWebView.setWebViewClient(new WebViewClientAdapter(this, view.getContext()));
            newWebView.setWebChromeClient(new WebWindowClient(this, dialog));
        }

        newWebView.setDownloadListener(new DownloadStartListener(this));
        ((WebView.WebViewTransport)resultMsg.obj).setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if(this.toast != null) {
            this.toast.cancel();
        }

        PririRaLog.d(StringDecoder.decode(""), message);
        this.toast = Toast.makeText(this.context, message, 1);
        this.toast.show();
        result.confirm();
        return true;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        PririRaLog.d(StringDecoder.decode(""), consoleMessage.message() + "\n" + consoleMessage.messageLevel() + "\n" + consoleMessage.sourceId());
        return super.onConsoleMessage(consoleMessage);
    }

    public static Context getContext(PopupWebChromeClient client) {
        return client.context;
    }
}
