package app.callflow;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;
import android.os.Build;


/**
 * Puts a visual ARS service (text or web view overlay) in the foreground once its overlay window is laid out.
 */
public class ForegroundNotifier implements NotificationConfigurer {
    public final Service service;

    public ForegroundNotifier(Service service) {
        this.service = service;
    }

    @Override
    public void configure(int visibility, Notification.Builder builder) {
        if (builder == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            service.startForeground(2000, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        } else {
            service.startForeground(2000, builder.build());
        }
    }
}
