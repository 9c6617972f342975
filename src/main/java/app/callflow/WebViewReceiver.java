package app.callflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririra.service.visualars.webview.WVLayout;

/**
 * Closes the web view overlay when the SDK asks for it by broadcast.
 */
public class WebViewReceiver extends BroadcastReceiver {
    public final WVLayout layout;

    public WebViewReceiver(WVLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        GateController.disableView();
    }
}
