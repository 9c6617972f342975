/*
 * Opens a target app or URI for a call quest by posting a notification whose tap starts the built
 * intent, instead of starting the activity directly. launchWithFallback routes the target through
 * launchTarget, which builds either a data-URI action intent (launchAction) or an explicit
 * package/class intent (launchComponent); every path ends in showNotification. Launch methods and
 * showNotification return status strings that callers compare with a decoded constant to decide
 * whether to notify the LauncherPririRa service listener and report through FeedbackReporter.
 * setNotificationContent must run before any launch, because showNotification reads title, text,
 * package name and interval from it, and alternateMode picks the channel, notification id and
 * report variant.
 */
package app.callflow;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pririra.launcher.LauncherPririRa;
import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.util.PririRaLog;
import com.pririra.util.ResourceUtil;

public class NotificationLauncher {
    private final Context context;
    private String intervalSeconds;
    private String packageName;
    private final String requestId;
    private String text;
    private String title;
    private boolean alternateMode = false;
    private final CallQuestPayloadData payloadData;

    /**
     * An empty target returns at once. When launchTarget's result differs from the constant, the
     * listener gets onDone then onMessage with the request id and a report is filed, with
     * resultCode sent only in alternate mode; otherwise playStoreUri is tried through launchUri.
     */
    public String launchWithFallback(String target, String className, String deeplinkUrl, String playStoreUri, int resultCode) {
        if (StringUtil.isEmpty(target)) {
            return StringDecoder.decode("");
        }
        if (!StringDecoder.decode("").equals(launchTarget(target, className, deeplinkUrl))) {
            ResultCallback listener = LauncherPririRa.getInstance().getServiceListener();
            if (listener != null) {
                PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
                listener.onDone();
                listener.onMessage(this.requestId);
            }
            if (this.alternateMode) {
                FeedbackReporter.reportCallQuestWithCode(this.context, StringDecoder.decode(""), "", this.requestId, this.payloadData, resultCode);
            } else {
                FeedbackReporter.reportCallQuestWithService(this.context, StringDecoder.decode(""), "", this.requestId, this.payloadData);
            }
            return StringDecoder.decode("");
        }
        // Target could not be launched: fall back to the alternative URI if one is given
        if (playStoreUri == null || playStoreUri.length() == 0) {
            return StringDecoder.decode("");
        }
        return launchUri(playStoreUri, resultCode);
    }

    private String showNotification(Intent intent) {
        if (this.context == null || intent == null) {
            return StringDecoder.decode("");
        }
        // Each mode builds on its own channel, and the enabled check below picks its channel by
        // whether requestId equals a fixed constant.
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(StringDecoder.decode(""));
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + intent);
        Notification.Builder builder = this.alternateMode ? new Notification.Builder(this.context, StringDecoder.decode("")) : new Notification.Builder(this.context, StringDecoder.decode(""));
        if (StringDecoder.decode("").equals(this.requestId)) {
            // A disabled channel is reported with the service variant in both modes and nothing is
            // posted.
            if (!NotificationChannelHelper.isChannelEnabled(this.context, StringDecoder.decode(""))) {
                FeedbackReporter.reportCallQuestWithService(this.context, StringDecoder.decode(""), "", this.requestId, this.payloadData);
                return StringDecoder.decode("");
            }
        } else if (!NotificationChannelHelper.isChannelEnabled(this.context, StringDecoder.decode(""))) {
            FeedbackReporter.reportCallQuestWithService(this.context, StringDecoder.decode(""), "", this.requestId, this.payloadData);
            return StringDecoder.decode("");
        }
        // Only when packageName matches the constant, ignoring case, does the tap open the given
        // intent; otherwise the notification carries an empty Intent.
        PendingIntent pendingIntent = StringDecoder.decode("").equalsIgnoreCase(this.packageName) ? PendingIntent.getActivity(this.context, 0, intent, 201326592) : PendingIntent.getActivity(this.context, 0, new Intent(), 201326592);
        // Empty title or text falls back to a fixed default.
        if (StringUtil.isEmpty(this.title)) {
            builder.setContentTitle(StringDecoder.decode(""));
        } else {
            builder.setContentTitle(this.title);
        }
        if (StringUtil.isEmpty(this.text)) {
            builder.setContentText(StringDecoder.decode(""));
        } else {
            builder.setContentText(this.text);
        }
        builder.setSmallIcon(ResourceUtil.getIdentifier(this.context, StringDecoder.decode(""), StringDecoder.decode("")));
        builder.setAutoCancel(true);
        builder.setCategory(StringDecoder.decode(""));
        builder.setContentIntent(pendingIntent);
        // Each mode uses its own fixed id, so a new notification replaces the previous one of the
        // same mode.
        if (this.alternateMode) {
            notificationManager.notify(6000, builder.build());
        } else {
            notificationManager.notify(1000, builder.build());
        }
        // intervalSeconds must parse as a long or parseLong throws NumberFormatException; "30"
        // gives 30000 ms, while "0" or a negative value skips the cancel timer.
        long timeMs = Long.parseLong(this.intervalSeconds) * 1000;
        if (timeMs <= 0) {
            return StringDecoder.decode("");
        }
        // The interval is passed as both timer arguments.
        new NotificationCancelTimer(this, timeMs, timeMs, notificationManager).start();
        return StringDecoder.decode("");
    }

    /**
     * A null or empty id is replaced by a fixed constant, so requestId is never empty afterwards.
     */
    public NotificationLauncher(Context context, CallQuestPayloadData payloadData, String str) {
        this.context = context;
        this.payloadData = payloadData;
        if (StringUtil.isEmpty(str)) {
            this.requestId = StringDecoder.decode("");
        } else {
            this.requestId = str;
        }
    }

    public String launchUri(String playStoreUri, int resultCode) {
        if (StringUtil.isEmpty(playStoreUri)) {
            return StringDecoder.decode("");
        }
        // The suffix depends on whether the URI contains the marker after its first character; a
        // marker at index 0 counts as absent.
        String packageName = playStoreUri.indexOf(StringDecoder.decode("")) > 0 ? playStoreUri + StringDecoder.decode("") : playStoreUri + StringDecoder.decode("");
        Intent intent = new Intent(StringDecoder.decode(""), Uri.parse(packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String result = showNotification(intent);
        // Any result other than the constant is returned unchanged, with no listener call and no
        // report.
        if (!StringDecoder.decode("").equals(result)) {
            return result;
        }
        ResultCallback listener = LauncherPririRa.getInstance().getServiceListener();
        if (listener != null) {
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
            listener.onDone();
            listener.onMessage(this.requestId);
        }
        if (this.alternateMode) {
            FeedbackReporter.reportCallQuestWithCode(this.context, StringDecoder.decode(""), "", this.requestId, this.payloadData, resultCode);
        } else {
            FeedbackReporter.reportCallQuestWithService(this.context, StringDecoder.decode(""), "", this.requestId, this.payloadData);
        }
        return StringDecoder.decode("");
    }

    public static boolean isAlternateMode(NotificationLauncher launcher) {
        return launcher.alternateMode;
    }

    /**
     * Must be called before a launch; a null intervalSeconds makes showNotification throw.
     */
    public void setNotificationContent(String title, String text, String intervalSeconds, String packageName) {
        this.title = title;
        this.text = text;
        this.intervalSeconds = intervalSeconds;
        this.packageName = packageName;
    }

    public void setAlternateMode(boolean bool) {
        this.alternateMode = bool;
    }

    private String launchAction(String str, String str2) {
        if (StringUtil.isEmpty(str)) {
            return StringDecoder.decode("");
        }
        if (!StringUtil.isEmpty(str2)) {
            str = str + StringDecoder.decode("") + str2;
        }
        Intent intent = new Intent();
        intent.setAction(StringDecoder.decode(""));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(str));
        return showNotification(intent);
    }

    /**
     * A target containing the marker after its first character is treated as a URI and className
     * is ignored; otherwise an empty className ends the launch.
     */
    private String launchTarget(String str, String str2, String str3) {
        if (StringUtil.isEmpty(str)) {
            return StringDecoder.decode("");
        }
        String trim = str.trim();
        if (str.indexOf(StringDecoder.decode("")) > 0) {
            return launchAction(trim, str3);
        }
        if (StringUtil.isEmpty(str2)) {
            return StringDecoder.decode("");
        }
        return launchComponent(trim, str2.trim(), str3);
    }

    /**
     * Both names are required; dataUri is attached only when it is not blank.
     */
    private String launchComponent(String packageName, String className, String dataUri) {
        if (!StringUtil.isEmpty(packageName) && !StringUtil.isEmpty(className)) {
            Intent intent = new Intent(StringDecoder.decode(""));
            intent.addCategory(StringDecoder.decode(""));
            intent.setPackage(packageName);
            intent.setClassName(packageName, className);
            if (dataUri != null && dataUri.trim().length() > 0) {
                intent.setData(Uri.parse(dataUri));
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return showNotification(intent);
        }
        return StringDecoder.decode("");
    }
}
