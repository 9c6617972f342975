package app.callflow;

import android.app.Notification;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

import com.pririra.util.PririRaLog;

/**
 * A one-pixel overlay window that keeps a visual ARS service visible to the system; once it is laid out, the
 * configured callback may put the service in the foreground (Android 15 lets a service started in the background
 * do so only while it shows such a window).
 */
public class OverlayViewManager {
    private final Context context;
    private final View view;
    private NotificationConfigurer callback = null;
    private Notification.Builder notificationBuilder = null;
    private boolean shown = false;

    public OverlayViewManager(Context context) {
        this.context = context;
        this.view = new View(context);
    }

    public void configure(NotificationConfigurer callback, Notification.Builder builder) {
        this.callback = callback;
        this.notificationBuilder = builder;
    }

    public void show() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
        try {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
            shown = true;
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
        }
    }

    public void hide() {
        if (shown) {
            shown = false;
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(view);
        }
    }

    public static View getView(OverlayViewManager manager) {
        return manager.view;
    }

    public static NotificationConfigurer getCallback(OverlayViewManager manager) {
        return manager.callback;
    }

    public static Notification.Builder getNotificationBuilder(OverlayViewManager manager) {
        return manager.notificationBuilder;
    }
}
