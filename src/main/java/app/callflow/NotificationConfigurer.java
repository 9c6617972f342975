package app.callflow;

import android.app.Notification;

public interface NotificationConfigurer {

  void configure(int notificationId, Notification.Builder builder);
}
