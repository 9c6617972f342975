/*
 * Decides when to show a lock-screen link or notice delivered by a push, based on device lock and
 * screen state. onCreate restores the launch intent the same way across recreation, then takes one
 * of two paths. If a boolean extra is set it only registers a LockReceiver. Otherwise it reads the
 * payload, the service data and a start time, computes lockFlagSet and checks the device state.
 * When the keyguard is locked or the screen is off it registers an IpeLockReceiver and waits;
 * otherwise it shows the content at once and finishes. Static methods expose receiver release and
 * display to code that holds the instance.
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

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;

import app.callflow.DeviceInfo;
import app.callflow.LockReceiver;
import app.callflow.StringDecoder;
import app.callflow.AppConstants;
import app.callflow.FeedbackReporter;
import app.callflow.IpeLockReceiver;
import app.callflow.StringUtil;
import app.callflow.VisualLinkLauncher;

public class IPELockServiceActivity extends Activity {

    /**
     * Milliseconds value from a long extra, used as the reference point when isExpired measures
     * elapsed time; 0 turns the expiry check off.
     */
    private long startTime;
    private CallQuestServiceData serviceData = null;
    /**
     * At most one of the keyguard and screen receivers is registered, because onCreate unregisters
     * everything before choosing one of them.
     */
    private IpeLockReceiver keyguardReceiver = null;
    private IpeLockReceiver screenReceiver = null;
    private LockReceiver callReceiver = null;
    private Intent launchIntent = null;
    private CallQuestPayloadData payloadData = null;
    private boolean lockFlagSet;

    /**
     * Returns true only when every input is present and parses, the TTL is positive, and the time
     * elapsed since startTime has used up the remaining lifetime. Every other outcome, including a
     * parse exception, returns false, so the content is still shown.
     */
    private boolean isExpired() {

        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

        // A startTime of 0 means the launch carried no start time, and in that case the content is
        // never treated as expired.
        if (payloadData != null && startTime > 0L) {

            String serverTime = payloadData.getServiceName();
            String receivedTime = serviceData.getContact();
            String ttlString = serviceData.getDurationSeconds();

            PririRaLog.d(StringDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode("")).append(serverTime).toString());
            PririRaLog.d(StringDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode("")).append(receivedTime).toString());
            PririRaLog.d(StringDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode("")).append(ttlString).toString());

            // An empty value in any of the three fields skips the check rather than blocking the
            // display.
            if (StringUtil.isEmpty(serverTime) || StringUtil.isEmpty(receivedTime) || StringUtil.isEmpty(ttlString)) {
                return false;
            }

            try {

                // Both timestamps are parsed with the same pattern and locale, so their difference
                // in milliseconds can be compared directly.
                SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode(""), Locale.KOREA);
                long serverMs = Objects.requireNonNull(sdf.parse(serverTime)).getTime();
                long receivedMs = Objects.requireNonNull(sdf.parse(receivedTime)).getTime();
                // A TTL that is not numeric throws NumberFormatException, which the catch below
                // logs before returning false.
                long ttlMs = Long.parseLong(ttlString) * 1000;

                // A TTL of "0" or a negative value such as "-5" turns the expiry check off.
                if (ttlMs <= 0)
                    return false;

                PririRaLog.d(StringDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode("")).append(serverMs).toString());
                PririRaLog.d(StringDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode("")).append(receivedMs).toString());
                PririRaLog.d(StringDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode("")).append(ttlMs).toString());

                // Remaining lifetime after subtracting the delivery delay
                long timeDiff = ttlMs - (receivedMs - serverMs);

                PririRaLog.d(StringDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode("")).append(timeDiff).toString());
                PririRaLog.d(StringDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode("")).append(System.currentTimeMillis() - startTime).toString());

                // Continuing the example, once 55000 ms or more have passed since startTime, the
                // error is reported and true is returned, so launchLockScreen shows nothing.
                if ((System.currentTimeMillis() - startTime) >= timeDiff) {
                    FeedbackReporter.reportCallQuestError(this, StringDecoder.decode(""), "", payloadData);
                    return true;
                }

            } catch (Exception e) {
                PririRaLog.printStackTrace(e);
            }
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        unregisterReceivers();

        if (savedInstanceState == null) {
            launchIntent = getIntent();
        } else {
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

            Bundle extras = launchIntent.getExtras();

            // An intent with no extras returns here, without registering a receiver and without
            // finishing.
            if (extras == null) {
                return;
            }

            // When this flag is set, only the LockReceiver is registered; the payload, the start
            // time and the display logic are not used on this path.
            if (extras.getBoolean(StringDecoder.decode(""), false)) {
                callReceiver = new LockReceiver(this,null);
                registerReceiver(callReceiver, new IntentFilter(StringDecoder.decode("")), Context.RECEIVER_EXPORTED);
            } else {

                startTime = launchIntent.getLongExtra(StringDecoder.decode(""), 0L);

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
                    PririRaLog.printStackTrace(e);
                    PririRaLog.d(StringDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode("")).append(e.getMessage()).toString());
                    FeedbackReporter.reportFeedback(this, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
                    finish();
                }

                if (serviceData != null) {

                    try {

                        Context context = getApplicationContext();
                        boolean isKeyguardLocked = DeviceInfo.isKeyguardLocked(context);
                        boolean isDisplayOn = DeviceInfo.isScreenOn(context);

                        // Clears any earlier registration before registering a new receiver, so
                        // one activity never holds two of them.
                        unregisterReceivers();

                        // Set when any of the lock-related bits is present in the service flags
                        byte flags = serviceData.getFlags();
                        // For example, flags of 0 give false, while flags that share any bit with
                        // one of the three constants give true.
                        lockFlagSet = (AppConstants.LOCK_FLAG_PRIMARY.byteValue() & flags) != 0
                                || (AppConstants.LOCK_FLAG_SECONDARY.byteValue() & flags) != 0
                                || (flags & AppConstants.LOCK_FLAG_TERTIARY.byteValue()) != 0;

                        // A locked keyguard takes priority; the screen state matters only when the
                        // keyguard is unlocked. With the keyguard unlocked and the screen on, the
                        // content is shown right away and the activity closes.
                        if (isKeyguardLocked) {
                            keyguardReceiver = new IpeLockReceiver(this, null);
                            registerReceiver(keyguardReceiver, new IntentFilter(StringDecoder.decode("")), Context.RECEIVER_EXPORTED);
                        } else if (!isDisplayOn) {
                            screenReceiver = new IpeLockReceiver(this, null);
                            registerReceiver(screenReceiver, new IntentFilter(StringDecoder.decode("")), Context.RECEIVER_EXPORTED);
                        } else {
                            launchLockScreen();
                            finish();
                        }

                    } catch (Exception e) {
                        PririRaLog.printStackTrace(e);
                    }
                }
            }
        }
    }

    /**
     * Builds the launcher from the payload and the service ticket, returns early when isExpired
     * reports the TTL as used up, and picks the view by matching the quest name without regard to
     * case. For the first match, API 30 and above get the detail link, which includes the
     * category, and older versions get the text link. The second match shows a notice image. Any
     * other quest name shows nothing, and exceptions are logged.
     */
    private void launchLockScreen() {

        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

        try {
            VisualLinkLauncher helper = new VisualLinkLauncher(this, payloadData, serviceData.getTicket());

            if (serviceData != null) {
                if (isExpired())
                    return;

                if (serviceData.getQuestName().equalsIgnoreCase(StringDecoder.decode(""))) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        helper.showDetailLink(serviceData.getThumbnailUrl(), serviceData.getCategory(), serviceData.getDescription(), serviceData.getSubtitle(), lockFlagSet, serviceData.getRank());
                    } else {
                        helper.showTextLink(serviceData.getThumbnailUrl(), serviceData.getDescription(), serviceData.getSubtitle(), lockFlagSet, serviceData.getRank());
                    }
                } else if (serviceData.getQuestName().equalsIgnoreCase(StringDecoder.decode(""))) {
                    helper.showNotice(serviceData.getImageUrl(), lockFlagSet, serviceData.getRank());
                }
            }
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
        }
    }

    /**
     * Static so that code holding the instance can unregister its receivers from outside the
     * activity.
     */
    public static void releaseReceivers(IPELockServiceActivity inst) {
        inst.unregisterReceivers();
    }

    /**
     * Runs the same expiry check and display as an immediate launch, using the fields that
     * onCreate already stored.
     */
    public static void triggerLockScreen(IPELockServiceActivity inst) {
        inst.launchLockScreen();
    }

    @Override
    public void onDestroy() {

        // Releases every remaining registration so that no receiver outlives the activity.
        unregisterReceivers();

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (launchIntent != null) {
            outState.putParcelable(StringDecoder.decode(""), launchIntent);
        }
    }

    /**
     * Each field is set to null after it is unregistered, so repeated calls from onCreate,
     * onDestroy and releaseReceivers do not unregister a receiver twice.
     */
    private void unregisterReceivers() {

        try {
            if (keyguardReceiver != null) {
                unregisterReceiver(keyguardReceiver);
                keyguardReceiver = null;
            }

            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }

            if (callReceiver != null) {
                unregisterReceiver(callReceiver);
                callReceiver = null;
            }

        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
        }
    }
}
