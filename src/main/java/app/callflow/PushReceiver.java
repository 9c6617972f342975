/*
 * Handles a broadcast for an IPEEmptyActivity by reading the push payload and service data through
 * that activity's static accessors. It first checks whether the push has outlived its validity
 * window, and reports and closes if so. Otherwise it shows a detail link, text link or notice
 * through VisualLinkLauncher, chosen by quest name and SDK level. The paths through onReceive end
 * by releasing the receiver and finishing the activity. The context kept from onReceive is what
 * isTimeExpired passes to the error report.
 */
package app.callflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pririra.service.callquest.infopush.IPEEmptyActivity;
import com.pririra.util.PririRaLog;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;

public class PushReceiver extends BroadcastReceiver {
    /**
     * Owning activity, whose payload, service data, start time and lock flag drive every decision
     * here.
     */
    public final IPEEmptyActivity activity;
    /**
     * Null until onReceive runs, and overwritten on each call; isTimeExpired must run after it is
     * set.
     */
    private Context context = null;

    /**
     * Returns false whenever data is missing, a field is empty, or parsing fails, so only a fully
     * parsed and elapsed window counts as expired.
     */
    private boolean isTimeExpired() {
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        if (IPEEmptyActivity.getPayloadData(this.activity) != null &&
                IPEEmptyActivity.getStartTime(this.activity) > 0L) {
            String dateSent = IPEEmptyActivity.getPayloadData(this.activity).getServiceName();
            String serviceDate = IPEEmptyActivity.getServiceData(this.activity).getContact();
            String payloadExt = IPEEmptyActivity.getServiceData(this.activity).getDurationSeconds();
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + dateSent);
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + serviceDate);
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + payloadExt);
            if (!StringUtil.isEmpty(dateSent) && !StringUtil.isEmpty(serviceDate) && !StringUtil.isEmpty(payloadExt)) {
                SimpleDateFormat format = new SimpleDateFormat(StringDecoder.decode(""), Locale.KOREA);
                try {
                    long dateSent_time = Objects.requireNonNull(format.parse(dateSent)).getTime();
                    long serviceDate_time = Objects.requireNonNull(format.parse(serviceDate)).getTime();
                    // The duration field is in seconds and is converted to milliseconds to match
                    // the parsed dates.
                    long payloadExt_time = Long.parseLong(payloadExt) * 1000L;
                    // A zero or negative duration is treated as having no limit rather than as
                    // already expired.
                    if (payloadExt_time <= 0L)
                        return false;
                    PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + dateSent_time);
                    PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + serviceDate_time);
                    PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + payloadExt_time);
                    // Remaining validity: the allowed time minus the delay between the two timestamps
                    long diffTime = payloadExt_time - (serviceDate_time - dateSent_time);
                    PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + diffTime);
                    PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + (System.currentTimeMillis() - IPEEmptyActivity.getStartTime(this.activity)));
                    // Elapsed time is measured from the activity's start time; with diffTime
                    // 20000, 20000 ms or more since start counts as expired and is reported.
                    if (System.currentTimeMillis() - IPEEmptyActivity.getStartTime(this.activity) >= diffTime) {
                        FeedbackReporter.reportCallQuestError(this.context, StringDecoder.decode(""), "", IPEEmptyActivity.getPayloadData(this.activity));
                        return true;
                    }
                } catch (Exception e) {
                    PririRaLog.printStackTrace(e);
                }
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Any other action skips display and falls through to release and finish.
        if (intent.getAction().equals(StringDecoder.decode(""))) {

            try {
                PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
                VisualLinkLauncher launcher = new VisualLinkLauncher(this.activity, IPEEmptyActivity.getPayloadData(this.activity), IPEEmptyActivity.getServiceData(this.activity).getTicket());

                if (IPEEmptyActivity.getServiceData(this.activity) != null) {
                    // The expired case releases and finishes itself, then returns early.
                    if (isTimeExpired()) {
                        IPEEmptyActivity.releaseReceiver(this.activity);
                        this.activity.finish();
                        return;
                    }
                    // The quest name, compared without case, selects which display to use; a name
                    // matching neither branch shows nothing.
                    if (IPEEmptyActivity.getServiceData(this.activity).getQuestName().equalsIgnoreCase(StringDecoder.decode(""))) {
                        // API level 30 and up gets the detail link, which also carries the
                        // category; older levels get the text link.
                        if (Build.VERSION.SDK_INT >= 30) {
                            launcher.showDetailLink(IPEEmptyActivity.getServiceData(this.activity).getThumbnailUrl(),
                                    IPEEmptyActivity.getServiceData(this.activity).getCategory(),
                                    IPEEmptyActivity.getServiceData(this.activity).getDescription(),
                                    IPEEmptyActivity.getServiceData(this.activity).getSubtitle(),
                                    IPEEmptyActivity.isLockFlagSet(this.activity),
                                    IPEEmptyActivity.getServiceData(this.activity).getRank());
                        } else {
                            launcher.showTextLink(IPEEmptyActivity.getServiceData(this.activity).getThumbnailUrl(),
                                    IPEEmptyActivity.getServiceData(this.activity).getDescription(),
                                    IPEEmptyActivity.getServiceData(this.activity).getSubtitle(),
                                    IPEEmptyActivity.isLockFlagSet(this.activity),
                                    IPEEmptyActivity.getServiceData(this.activity).getRank());
                        }
                    } else if (IPEEmptyActivity.getServiceData(this.activity).getQuestName().equalsIgnoreCase(StringDecoder.decode(""))) {
                        launcher.showNotice(IPEEmptyActivity.getServiceData(this.activity).getImageUrl(),
                                IPEEmptyActivity.isLockFlagSet(this.activity),
                                IPEEmptyActivity.getServiceData(this.activity).getRank());
                    }
                }
            } catch (Exception e) {
                PririRaLog.printStackTrace(e);
            }
        }
        // Reached after display, after a caught exception, or for a non-matching action.
        IPEEmptyActivity.releaseReceiver(this.activity);
        this.activity.finish();
    }

    private PushReceiver(IPEEmptyActivity activity) {
        this.activity = activity;
    }

    /**
     * Requires an AccessMarker, but only the activity is stored.
     */
    public PushReceiver(IPEEmptyActivity activity, AccessMarker marker) {
        this(activity);
    }
}
