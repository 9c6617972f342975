package com.belnelor.security.inapp;

import static com.belnelor.EngineTestSupport.addPattern;
import static com.belnelor.EngineTestSupport.installApp;
import static com.belnelor.EngineTestSupport.resetEngine;
import static com.belnelor.EngineTestSupport.runScheduledServices;
import static com.belnelor.EngineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelor.core.root.RootDetector;
import com.belnelor.engine.database.EngineManager;
import com.belnelor.security.inapp.ui.IxAlertDialogActivity;
import com.belnelor.security.inapp.ui.IxScanResultActivity;
import com.belnelor.security.inapp.ui.IxSplashActivity;
import com.mo.kosaf.task.SummonInca;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IxSecureManagerHelperTest {

    private static final byte[] EVIL_DEX = Arrays.copyOf(new byte[]{1, 2, 3, 4, 5}, 20);
    private static final byte[] CLEAN_DEX = Arrays.copyOf(new byte[]{9, 8, 7}, 20);

    private final List<Integer> statuses = new ArrayList<>();
    private final List<Object> found = new ArrayList<>();
    private final List<Boolean> remain = new ArrayList<>();
    private final List<Boolean> rooted = new ArrayList<>();
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        resetEngine();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The configuration SummonInca makes before it calls start(activity). */
    private IxSecureManagerHelper startAsSummonIncaDoes() throws Exception {
        return startAsSummonIncaDoes(IxSecureManagerHelper.TYPE_SCANNER_PATTERN);
    }

    private IxSecureManagerHelper startAsSummonIncaDoes(int scannerType) throws Exception {
        IxSecureManagerHelper helper = IxSecureManagerHelper.getInstance();
        helper.setEventListener(new IxSecureManagerHelper.IxSecureEventListener() {
            public void onStatusChanged(int status) { statuses.add(status); }
            public void onMalwareFound(int count) { }
            public void onMalwareFoundArrayList(ArrayList list) { found.addAll(list); }
            public void onRealtimeMalwareFound(String packageName) { }
            public void onRemainMalware(boolean hasRemain) { remain.add(hasRemain); }
        });
        helper.setShowSplash(false);
        helper.setUseSplashActivity(false, 0x1001);
        helper.setScannerType(scannerType);
        helper.setCheckRootListener(rooted::add);
        helper.start(activity);
        return helper;
    }

    @Test
    public void installedMalwareIsFoundNotifiedAndOfferedForUninstall() throws Exception {
        installApp(app, "com.test.evil", EVIL_DEX);
        installApp(app, "com.test.clean", CLEAN_DEX);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("mal_list")) {
                    found.addAll(intent.getStringArrayListExtra("mal_list"));
                }
            }
        }, new IntentFilter("broadcast_intent_filter_action"));
        new SummonInca(activity).execute();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        addPattern(app, EVIL_DEX, "1/1/B");
        runScheduledServices(app);
        waitFor(() -> !found.isEmpty());

        assertEquals(Arrays.asList("com.test.evil"), found);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(4097));

        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(IxAlertDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        Activity dialogActivity = Robolectric.buildActivity(IxAlertDialogActivity.class, dialogIntent).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent resultIntent = shadowOf(dialogActivity).getNextStartedActivity();
        assertEquals(IxScanResultActivity.class.getName(), resultIntent.getComponent().getClassName());
        ActivityController<IxScanResultActivity> screen = Robolectric.buildActivity(IxScanResultActivity.class, resultIntent).setup();
        IxScanResultActivity results = screen.get();
        ListView list = results.getListView();
        assertEquals(1, list.getAdapter().getCount());
        TextView diagnosis = list.getAdapter().getView(0, null, list).findViewById(
                app.getResources().getIdentifier("virusname", "id", app.getPackageName()));
        assertTrue(diagnosis.getText().toString().endsWith("Trojan/Android.Verify.B"));

        results.findViewById(app.getResources().getIdentifier("all_delete_btn", "id", app.getPackageName())).performClick();
        Intent uninstall = shadowOf(results).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.test.evil", uninstall.getDataString());

        // Once it is uninstalled the list empties, and closing it reports that no malware remains,
        // also to a host receiver that was added twice.
        List<Integer> remainBroadcasts = new ArrayList<>();
        BroadcastReceiver remainReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                remainBroadcasts.add(intent.getIntExtra("mal_remain", -1));
            }
        };
        IxSecureManagerHelper.getInstance().addLocalBroadcastReceiver(app, remainReceiver);
        IxSecureManagerHelper.getInstance().addLocalBroadcastReceiver(app, remainReceiver);
        shadowOf(app.getPackageManager()).removePackage("com.test.evil");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.test.evil")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isFinishing());
        screen.destroy();
        assertNull(shadowOf(notifications).getNotification(4097));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(remainBroadcasts.contains(0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cleanDeviceScansCleanAndEnds() throws Exception {
        installApp(app, "com.test.clean", CLEAN_DEX);
        startAsSummonIncaDoes();
        runScheduledServices(app);
        waitFor(() -> statuses.contains(IxSecureManagerHelper.STATUS_SERVICE_END));

        assertTrue(statuses.containsAll(Arrays.asList(IxSecureManagerHelper.STATUS_SCAN_START, IxSecureManagerHelper.STATUS_SCAN_FINISH)));
        assertEquals(Arrays.asList(false), remain);
        assertTrue(found.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The run leaves the installed store as its config describes it, so the next start keeps it.
        assertTrue(EngineManager.isDatabaseReady(app, IxSecureManagerHelper.DATABASE_KR));
    }

    @Test
    public void cloudScanWithoutItsServerEndsWithoutVerdicts() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        installApp(app, "com.test.evil", EVIL_DEX);
        startAsSummonIncaDoes(IxSecureManagerHelper.TYPE_SCANNER_CLOUD);
        runScheduledServices(app);
        waitFor(() -> statuses.contains(IxSecureManagerHelper.STATUS_SERVICE_END));

        assertEquals(Arrays.asList(IxSecureManagerHelper.STATUS_SERVICE_START, IxSecureManagerHelper.STATUS_SCAN_START,
                IxSecureManagerHelper.STATUS_SCAN_FINISH, IxSecureManagerHelper.STATUS_SERVICE_END), statuses);
        assertEquals(Arrays.asList(false), remain);
        assertTrue(found.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tamperedPatternStoreIsWipedAndUpdateQueued() throws Exception {
        IxSecureManagerHelper helper = startAsSummonIncaDoes();
        shadowOf(app).clearStartedServices();
        addPattern(app, EVIL_DEX, "1/1/B");

        helper.scheduleScan(app);

        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(Arrays.asList(IxSecureManagerHelper.TODO_CLOUD_SCANNER, IxSecureManagerHelper.TODO_UPDATE),
                intent.getIntegerArrayListExtra("cmdList"));
        assertFalse(app.getDatabasePath("mobptn_kr.db").exists());
    }

    @Test
    public void stopCancelsTheMinuteFallbackAlarm() throws Exception {
        EngineManager.scheduleMinuteCommands(app, new ArrayList<>(Arrays.asList(145, 146)));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        IxSecureManagerHelper.getInstance().stop(app);

        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void rootCheckFindsAnSuFile() throws Exception {
        // The detector's own list names su paths under external storage, the one place a test can write.
        Field field = RootDetector.class.getDeclaredField("suPaths");
        field.setAccessible(true);
        for (String path : (String[]) field.get(null)) {
            if (path.endsWith("/system/xbin/su") && !path.equals("/system/xbin/su")) {
                File su = new File(path);
                su.getParentFile().mkdirs();
                assertTrue(su.createNewFile());
            }
        }
        IxSecureManagerHelper helper = IxSecureManagerHelper.getInstance();
        helper.setCheckRootListener(rooted::add);

        assertTrue(helper.checkRooting(app));
        assertEquals(Arrays.asList(true), rooted);
    }

    @Test
    public void rootCheckPassesADeviceWithoutSu() {
        IxSecureManagerHelper helper = IxSecureManagerHelper.getInstance();
        helper.setCheckRootListener(rooted::add);

        assertFalse(helper.checkRooting(app));
        assertEquals(Arrays.asList(false), rooted);
    }

    @Test
    public void splashActivityShowsUntilTheServiceEnds() throws Exception {
        IxSecureManagerHelper helper = IxSecureManagerHelper.getInstance();
        helper.setUseSplashActivity(true, 7);
        helper.start(activity);

        Intent splashIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        IxSplashActivity splash = Robolectric.buildActivity(IxSplashActivity.class, splashIntent).setup().get();
        assertNotNull(shadowOf(app).getNextStartedService());
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.belnelor.inapp.STATE_CHANGE").putExtra("svcstatus", IxSecureManagerHelper.STATUS_SERVICE_END));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
    }
}
