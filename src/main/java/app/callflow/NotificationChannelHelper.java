package app.callflow;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Whether the SDK's notifications can show on a channel.
 */
public final class NotificationChannelHelper {
    private NotificationChannelHelper() {
    }

    /**
     * @return false when notifications are off for the app, or the channel exists and is muted
     */
    public static boolean isChannelEnabled(Context context, String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null || !manager.areNotificationsEnabled()) {
            return false;
        }
        NotificationChannel channel = StringUtil.isEmpty(channelId) ? null : manager.getNotificationChannel(channelId);
        return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    /**
     * Creates the channel under the given id, named by the app's label, unless it is there already.
     */
    public static void createChannel(Context context, String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null || StringUtil.isEmpty(channelId) || manager.getNotificationChannel(channelId) != null) {
            return;
        }
        CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
        manager.createNotificationChannel(new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT));
    }
}
