package app.callflow;

import com.pririra.service.visualars.webview.WVService;

/**
 * Ends {@link WVService} when its web view overlay ends.
 */
public class WebViewStopCallback implements TaskCallback {
    public final WVService service;

    public WebViewStopCallback(WVService service) {
        this.service = service;
    }

    @Override
    public void onDone() {
        OverlayViewManager helper = WVService.getNotificationHelper(service);
        if (helper != null) {
            helper.hide();
        }
        service.stopForeground(android.app.Service.STOP_FOREGROUND_REMOVE);
        service.stopSelf();
    }
}
