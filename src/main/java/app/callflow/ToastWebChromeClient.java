package app.callflow;

import android.content.Context;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

public class ToastWebChromeClient extends WebChromeClient {
    private Toast toast;
    private Context context;

    public ToastWebChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if(this.toast != null) {
            this.toast.cancel();
        }

        this.toast = Toast.makeText(this.context, message, 0);
        this.toast.show();
        result.confirm();
        return true;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }
}
