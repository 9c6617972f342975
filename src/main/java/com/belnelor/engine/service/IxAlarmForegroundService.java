package com.belnelor.engine.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.belnelor.common.util.LocalBroadcaster;
import com.belnelor.engine.database.EngineManager;
import com.belnelor.security.inapp.IxSecureManagerHelper;
import com.belnelor.security.inapp.IxSecureManagerService;

import java.util.ArrayList;

/**
 * Foreground hop between the helper's schedule and IxSecureManagerService: it hands the "cmdList"
 * on, followed by command 153 that arms the periodic update and scan alarms, and stays in the
 * foreground until the service reports status 0 (at once when the ongoing notification is
 * disabled).
 */
public class IxAlarmForegroundService extends Service {

    private static final int NOTIFICATION_ID = 4098;
    private static boolean running = false;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("svcstatus", -1) == IxSecureManagerHelper.STATUS_SERVICE_END) {
                stopSelf();
            }
        }
    };

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        LocalBroadcaster.getInstance(this).registerReceiver(stateReceiver,
                new IntentFilter("com.belnelor.inapp.STATE_CHANGE"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID, buildNotification());
        // The commands arrived, so the one-minute fallback alarm has done its job.
        EngineManager.cancelMinuteCommands(this);
        if (intent != null) {
            ArrayList<Integer> commands = new ArrayList<>();
            if (intent.getIntegerArrayListExtra("cmdList") != null) {
                commands.addAll(intent.getIntegerArrayListExtra("cmdList"));
            }
            // Queued last, so re-arming the alarms never interleaves with the running update or scan.
            commands.add(IxSecureManagerHelper.TODO_SET_ALARMS);
            startService(new Intent(this, IxSecureManagerService.class).putIntegerArrayListExtra("cmdList", commands));
        }
        if (!IxSecureManagerHelper.getInstance().isOngoingNotiEnabled()) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private Notification buildNotification() {
        String title = getString(getResources().getIdentifier("zix_splash_activity_sdk_start", "string", getPackageName()));
        NotificationChannel channel = new NotificationChannel("ch_inappsdk_ongoing", title, NotificationManager.IMPORTANCE_MIN);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        return new Notification.Builder(this, "ch_inappsdk_ongoing")
                .setSmallIcon(getResources().getIdentifier("tray_info_r", "drawable", getPackageName()))
                .setContentTitle(title)
                .setOngoing(true)
                .build();
    }

    @Override
    public void onDestroy() {
        running = false;
        LocalBroadcaster.getInstance(this).unregisterReceiver(stateReceiver);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
