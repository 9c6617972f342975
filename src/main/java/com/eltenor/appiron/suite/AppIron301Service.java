/*
 * Runs the periodic detection loop as a foreground service, using the shared AppIronSuite
 * singleton for updates and native detection. onCreate registers an inner update listener and
 * builds the timer task, and the first onStartCommand that carries an intent reads the interval,
 * delay and update settings and schedules that task. Each timer tick runs either an inner update,
 * whose result then triggers detect(), or detect() directly. Results reach the bound client
 * through AppIron301ServiceListener, and a positive detection or an unparseable result ends the
 * service through stopAppIronService.
 */
package com.eltenor.appiron.suite;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.eltenor.appiron.suite.result.AppIronSuiteResult;
import com.eltenor.appiron.suite.result.exception.AppIronSuiteResultException;
import com.eltenor.appiron.suite.service.R;

import java.util.Timer;
import java.util.TimerTask;

public class AppIron301Service extends Service {
    String TAG = "AppIron_3.0.1_Service";
    private final IBinder mBinder = new LocalBinder();
    private Context mContext;
    private Timer timer;
    private TimerTask timerTask;
    private AppIronSuite appIronSuite;
    /**
     * Read from the "update" extra and cleared after any failed inner update, so later ticks go
     * straight to detect() instead of retrying the update each interval.
     */
    private boolean useUpdate;
    /**
     * The first tick always runs an inner update whatever useUpdate says; this flag records that
     * it has been done.
     */
    private boolean initUpdate = false;
    private AppIron301ServiceListener serviceListener;
    /**
     * Once true, timer ticks and detect() do nothing, so a detection is reported at most once.
     */
    private boolean isDetected = false;
    private boolean isInit = false;
    /**
     * Both timing fields hold milliseconds once onStartCommand has converted them.
     */
    private int delayTime;
    private int intervalTime;
    private String detectResult;
    private AppIronSuiteResult appIronSuiteResult;
    private AppIronSuite.InnerUpdateListener innerUpdateListener;

    public synchronized void setAppIron301ServiceListener(AppIron301ServiceListener serviceListener) {
        this.serviceListener = serviceListener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.appIronSuite = AppIronSuite.getInstance();

        // Both outcomes end in detect(), so a failed update still produces a detection pass; the
        // failure branch also turns off updates for later ticks.
        this.innerUpdateListener = new AppIronSuite.InnerUpdateListener() {
            @Override
            public void onUpdateResult(int resultCode) {
                if (resultCode == AppIronSuite.UPDATE_SUCCESS) {
                    Log.i(TAG, "AppIron 3.0.1 Update SUCCESS [" + resultCode + "]");
                    detect();
                } else {
                    Log.i(TAG, "AppIron 3.0.1 Update FAIL [" + resultCode + "]");
                    useUpdate = false;
                    detect();
                }
            }
        };
        // getInstance() returns the singleton only if AppIronSuite.getInstance(Context...) has
        // already run, so the app must create the suite before this service starts.
        this.appIronSuite.setInnerUpdateCallBack(this.innerUpdateListener);
        // The task and timer are only built here; nothing runs until onStartCommand schedules
        // them.
        this.settingTimer();
    }

    @Override
    public int onStartCommand(Intent intent, int i, int i2) {
        // Only the first start that carries an intent configures and schedules the timer; later
        // starts just return START_NOT_STICKY.
        if (!isInit) {
            if (intent == null) {
                // With a null intent nothing is scheduled and isInit stays false, so a later start
                // with extras can still configure the service.
                return super.onStartCommand(null, i, i2);
            }
            mContext = getApplicationContext();
            this.intervalTime = intent.getIntExtra("timeInterval", 30);
            // The extra is in seconds; for example 5 is out of range and becomes 30, giving 30000
            // ms, while 60 gives 60000 ms.
            if (intervalTime < 10 || intervalTime > 180) {
                Log.e(TAG, "The configured interval time is too short or too long. Setting it to 30 seconds");
                this.intervalTime = 30;
            }
            this.intervalTime *= 1000;
            this.useUpdate = intent.getBooleanExtra("update", false);
            this.delayTime = intent.getIntExtra("delayTime", 0);
            // For example a delay of 3 becomes 3000 ms, while 15 falls outside 0 to 10 and becomes
            // 0.
            if (delayTime < 0 || delayTime > 10) {
                Log.e(TAG, "The configured  delay time is too short or too long. Setting it to 0 second");
                this.delayTime = 0;
            }
            this.delayTime = delayTime * 1000;
            // The first tick fires after delayTime ms, then every intervalTime ms, on the Timer's
            // own background thread.
            this.timer.schedule(this.timerTask, delayTime, intervalTime);
            startForeground(1, createNotification().build());
            isInit = true;
        }
        return START_NOT_STICKY;
    }

    /**
     * Runs the native detection on the calling thread, either the timer thread or the update
     * checker's callback thread. A result that parses but is not a detection changes nothing, and
     * the next tick tries again.
     */
    private void detect() {
        if (!this.isDetected) {
            this.detectResult = appIronSuite.detect();
            try {
                this.appIronSuiteResult = new AppIronSuiteResult(this.detectResult);
                if (this.appIronSuiteResult.isDetected()) {
                    this.isDetected = true;
                    Log.i(this.TAG, this.TAG + " detected, stop Service [" + this.detectResult + "]");
                    this.serviceListener.detectResult(this.detectResult);
                    stopAppIronService();
                }
            } catch (AppIronSuiteResultException e) {
                Log.e(this.TAG, this.TAG + " Exception occurred, " + e.getMessage() + ", stop Service");
                this.serviceListener.errorResult(e.getMessage());
                stopAppIronService();
            }
        }
    }

    private void settingTimer() {
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                // After the first forced update, useUpdate decides whether each tick detects
                // through another update or calls detect() directly.
                if (!isDetected) {
                    if (!initUpdate) {
                        appIronSuite.update(true);
                        initUpdate = true;
                    } else if (useUpdate) {
                        appIronSuite.update(true);
                    } else {
                        detect();
                    }
                }
            }
        };
        this.timer = new Timer();
    }

    private void stopAppIronService() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        ((NotificationManager) getSystemService("notification")).deleteNotificationChannel("suiteService");
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        if (this.timer != null) {
            this.timer.cancel();
        }
        stopForeground(true);
        stopSelf();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (this.timer != null) {
            this.timer.cancel();
        }
        stopForeground(true);
        stopSelf();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.timer != null) {
            this.timer.cancel();
        }
        stopForeground(true);
        stopSelf();
    }


    /**
     * The channel is created before the builder's notification is posted by startForeground, and
     * the title, text and icon come from the suite's setters, with built-in defaults when they are
     * unset.
     */
    private Notification.Builder createNotification() {
        Notification.Builder builder = new Notification.Builder(this, "suiteService");
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE));
        }
        ((NotificationManager) getSystemService("notification")).createNotificationChannel(new NotificationChannel("suiteService", "suiteService", NotificationManager.IMPORTANCE_DEFAULT));
        if (this.appIronSuite.getNotiIconRes() != 0) {
            builder.setSmallIcon(this.appIronSuite.getNotiIconRes());
        } else {
            builder.setSmallIcon(R.drawable.appiron_suite_logo);
        }
        if (this.appIronSuite.getNotiTitle() != null) {
            builder.setContentTitle(this.appIronSuite.getNotiTitle());
        } else {
            builder.setContentTitle("AppIron 3.0.1 Service");
        }
        if (this.appIronSuite.getNotiBody() != null) {
            builder.setContentText(this.appIronSuite.getNotiBody());
        } else {
            builder.setContentText("AppIron 3.0.1 실시간 탐지 중입니다.");
        }
        // -1 is Notification.DEFAULT_ALL, which enables the default sound, vibration and lights.
        builder.setDefaults(-1);
        builder.setCategory("msg").setPriority(Notification.PRIORITY_HIGH).setVisibility(Notification.VISIBILITY_PUBLIC);
        return builder;
    }

    /**
     * Implemented by AppIronSuite's ServiceConnection, which sets it once the bind completes.
     */
    public interface AppIron301ServiceListener {
        void detectResult(String result);

        void errorResult(String message);
    }

    /**
     * Only valid for in-process binding; AppIronSuite casts the IBinder from onBind to this type
     * to reach the service.
     */
    public class LocalBinder extends Binder {
        AppIron301Service getInstance() {
            return AppIron301Service.this;
        }
    }
}
