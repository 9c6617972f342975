/*
 * Restores the intent that launched the activity, either from saved state after recreation or from
 * getIntent() on a fresh start. It reads a payload parcel, a service parcel and a start timestamp
 * from that intent, and derives a lock flag from the service flags. It then registers an exported
 * PushReceiver, built with this activity, and keeps the activity open only while that receiver
 * exists. Static accessors that take an instance let other classes read the private fields and
 * release the receiver.
 */
package com.pririra.service.callquest.infopush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.service.callquest.CallQuestServiceData;
import com.pririra.util.PririRaLog;

import app.callflow.StringDecoder;
import app.callflow.AppConstants;
import app.callflow.FeedbackReporter;
import app.callflow.PushReceiver;

public class IPEEmptyActivity extends Activity {

    /**
     * Milliseconds value read from a long extra; stays 0 when the extra is absent.
     */
    private long startTime;
    private CallQuestServiceData serviceData = null;
    private Intent launchIntent = null;
    private CallQuestPayloadData payloadData = null;
    private PushReceiver receiver = null;
    /**
     * True when any of the three lock bits is present in the service flags; stays false when no
     * service data was read.
     */
    private boolean lockFlagSet;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (launchIntent != null) {
            outState.putParcelable(StringDecoder.decode(""), launchIntent);
        }
    }

    /**
     * Clearing the field after unregistering makes a second call do nothing; an exception from
     * unregisterReceiver is logged and not rethrown.
     */
    private void unregisterPushReceiver() {
        try {
            if (receiver != null) {

                unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        unregisterPushReceiver();

        if (savedInstanceState == null) {
            launchIntent = getIntent();
        } else {
            // On API 33 and above, a failed typed lookup reports feedback and finishes, and the
            // return skips every later step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                try {
                    launchIntent = savedInstanceState.getParcelable(StringDecoder.decode(""), Intent.class);
                } catch (Exception e) {
                    FeedbackReporter.reportFeedback(this, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
                    finish();
                    return;
                }
            } else {
                launchIntent = savedInstanceState.getParcelable(StringDecoder.decode(""));
            }
        }

        if (launchIntent != null) {
            try {
                // API 34 and above use typed extras, API 33 uses untyped top-level extras, and
                // older versions read both parcels from a nested bundle extra.
                if (Build.VERSION.SDK_INT >= 34) {
                    payloadData = launchIntent.getParcelableExtra(StringDecoder.decode(""), CallQuestPayloadData.class);
                    serviceData = launchIntent.getParcelableExtra(StringDecoder.decode(""), CallQuestServiceData.class);
                } else if (Build.VERSION.SDK_INT == 33) {
                    payloadData = launchIntent.getParcelableExtra(StringDecoder.decode(""));
                    serviceData = launchIntent.getParcelableExtra(StringDecoder.decode(""));
                } else {
                    Bundle data = launchIntent.getBundleExtra(StringDecoder.decode(""));
                    payloadData = data.getParcelable(StringDecoder.decode(""));
                    serviceData = data.getParcelable(StringDecoder.decode(""));
                }
            } catch (Exception e) {
                FeedbackReporter.reportFeedback(this, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
                finish();
            }

            startTime = launchIntent.getLongExtra(StringDecoder.decode(""), 0L);

            if (serviceData != null) {
                // Set when any of the lock-related bits is present in the service flags
                byte rawFlags = serviceData.getFlags();
                // For example, flags of 0 give false, while flags that share any bit with one of
                // the three constants give true.
                lockFlagSet = (AppConstants.LOCK_FLAG_PRIMARY.byteValue() & rawFlags) != 0
                        || (AppConstants.LOCK_FLAG_SECONDARY.byteValue() & rawFlags) != 0
                        || (rawFlags & AppConstants.LOCK_FLAG_TERTIARY.byteValue()) != 0;

                // The receiver is only created once service data is present, so its existence
                // marks a usable launch.
                receiver = new PushReceiver(this, null);
                registerReceiver(receiver, new IntentFilter(StringDecoder.decode("")), Context.RECEIVER_EXPORTED);
            }
        }

        // Without a registered receiver (no intent or no service data) the activity closes at
        // once.
        if (receiver == null) {
            finish();
        }
    }

    @Override
    public void onDestroy() {

        unregisterPushReceiver();

        super.onDestroy();
    }

    public static long getStartTime(IPEEmptyActivity inst) {
        return inst.startTime;
    }

    public static CallQuestPayloadData getPayloadData(IPEEmptyActivity inst) {
        return inst.payloadData;
    }

    public static CallQuestServiceData getServiceData(IPEEmptyActivity inst) {
        return inst.serviceData;
    }

    public static void releaseReceiver(IPEEmptyActivity inst) {
        inst.unregisterPushReceiver();
    }

    public static boolean isLockFlagSet(IPEEmptyActivity inst) {
        return inst.lockFlagSet;
    }
}
