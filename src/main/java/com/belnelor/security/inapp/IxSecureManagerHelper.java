/*
 * Configures and drives a malware scanning engine through one lazily created, process-wide
 * instance. The host sets scanner flags, database, splash options and a listener, then calls
 * start. start checks for background restriction, makes sure the database directory exists and may
 * show a splash, either as an activity or as a full-screen toast. It then usually hands off to
 * scheduleScan, which seeds the pattern store, picks task codes from database readiness and
 * scanner flags, and replaces pending alarms with them. Results reach the host through
 * IxSecureEventListener or a local broadcast receiver; registering a receiver blocks later
 * listener changes and suppresses the splash.
 */
package com.belnelor.security.inapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.belnelor.core.root.RootDetector;
import com.belnelor.log.AppHelper;
import com.belnelor.common.log.LocalBroadcaster;
import com.belnelor.engine.database.EngineManager;
import com.belnelor.engine.database.PatternSeed;
import com.belnelor.engine.core.ScanPrefs;
import com.belnelor.engine.database2.MalwareLogManager;
import com.belnelor.engine.database2.DebugLog;
import com.belnelor.engine.service.IxAlarmForegroundService;
import com.belnelor.ixSmart.nsrs.ReportManager;
import com.belnelor.security.inapp.ui.IxAlertDialogActivity;
import com.belnelor.security.inapp.ui.IxSplashActivity;

import java.io.File;
import java.util.ArrayList;

public class IxSecureManagerHelper {

    /**
     * The single shared instance, created on first getInstance; every setting lives on it, so
     * settings persist for the process until init resets them.
     */
    private static IxSecureManagerHelper instance;
    /**
     * Bit set of TYPE_SCANNER_* flags. One branch of scheduleScan compares it exactly and the
     * other tests bits, so the combined value 3 does not behave like either flag alone.
     */
    private int scannerType = TYPE_SCANNER_PATTERN;
    /**
     * Passed unchanged to RootDetector.isRooted in checkRooting; it is 0 by default and after
     * init.
     */
    private int rootCheckModule = 0;
    private boolean malFoundCancelEnabled = true;
    public boolean resultDialogDisabled = false;
    private boolean localReceiverRegistered = false; // set once a local broadcast receiver is registered
    private boolean ongoingNotiEnabled = true;
    /**
     * DATABASE_* flag handed to PatternSeed and EngineManager when scheduling; init leaves it as
     * set.
     */
    private int databaseType = DATABASE_KR;
    private boolean showSplash = true;
    public static final int SPLASH_REQUEST_DEFAULT_VALUE = -1;
    /**
     * Splash ratios are percentages of screen width: start uses 1 to 100 as given, and 0 or
     * anything above 100 falls back to three quarters of the width.
     */
    public static final int SPLASH_RATIO_MAX_VALUE = 100;
    public static final int SPLASH_RATIO_DEFAULT_SIZE = 0;
    private IxRootCheckListener rootCheckListener;
    private IxSecureEventListener eventListener;
    private ActivityResultLauncher splashResultLauncher;

    private int splashRequestCode;
    public static final int DATABASE_KR = 0x00000001;
    public static final int DATABASE_GB = 0x00000002;
    public static final int DATABASE_ALL = DATABASE_KR | DATABASE_GB;

    public static final int TYPE_SCANNER_PATTERN = 0x00000001; // Pattern 검사 모듈 Flag
    public static final int TYPE_SCANNER_CLOUD = 0x00000002; // Cloud 검사 모듈 Flag
    public static final int FLAG_DISABLE_BUSYBOX_CHECKED  = 0x00000001;

    public static final int STATUS_SERVICE_END = 0;
    public static final int STATUS_SERVICE_START = 1;
    public static final int STATUS_UPDATE_START = 2;
    public static final int STATUS_UPDATE_FINISH = 3;
    public static final int STATUS_SCAN_START = 4;
    public static final int STATUS_SCAN_FINISH = 5;
    public static final int STATUS_UPDATE_TIMEOUT = 6;
    public static final int STATUS_NO_PATTERN_DB = 7; // 패턴 검사 모듈 DB 없음
    public static final int STATUS_UNSTABLE_CLOUD = 8; // 클라우드 검사 모듈 불안정

    public static final int TODO_UPDATE = 145;// 업데이트
    public static final int TODO_SCAN = 146;// 스캔
    public static final int TODO_AUTO_UPDATE  = 148; // 자동업데이트
    public static final int TODO_RESERV_SCAN = 149;// 예약검사
    public static final int TODO_REALTIME_SCAN = 150;//실시간검사
    public static final int TODO_CLOUD_SCANNER = 151;//cloud scanner
    public static final int TODO_ALARM_PKG_CHANGED = 152;//check new packages
    public static final int TODO_SET_ALARMS = 153;

    /**
     * True only when every bit of flag is set: with scannerType 3, hasFlag(2) is true, while with
     * scannerType 1, hasFlag(3) is false.
     */
    protected final boolean hasFlag(int flag) {
        return (this.scannerType & flag) == flag;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private IxSecureManagerHelper() {
    }

    public int getRootCheckModule() {
        return rootCheckModule;
    }

    public final boolean isOngoingNotiEnabled() {
        return ongoingNotiEnabled;
    }

    public final IxSecureEventListener getEventListener() {
        return eventListener;
    }

    private boolean useSplashActivity = false;
    /**
     * Milliseconds sent to the splash activity as the "timeout" extra; 30000 unless
     * setUseSplashActivity changes it.
     */
    private int splashTimeout = 30000;
    private int splashPortraitRatio = SPLASH_RATIO_DEFAULT_SIZE;
    private int splashLandscapeRatio = SPLASH_RATIO_DEFAULT_SIZE;

    /**
     * Runs only with an active network. The report runs on a new thread so the caller is not
     * blocked, and it raises the run count before sending both count messages.
     */
    private static void reportUsageStats(Context context) {
        if(AppHelper.hasActiveNetwork(context)) {
            final Context context1 = context;
            Thread thread = new Thread(new Runnable(){
                @Override
                public final void run() {
                    ReportManager mgr = ReportManager.getInstance(context1);
                    mgr.increaseRunCount(ReportManager.SERVICE_TYPE.SDK_MA);
                    mgr.send(ReportManager.SERVICE_TYPE.SDK_MA, ReportManager.MESSAGE_TYPE.SETUP_CNT_MSG);
                    mgr.send(ReportManager.SERVICE_TYPE.SDK_MA, ReportManager.MESSAGE_TYPE.SERVICE_CNT_MSG);
                }});
            thread.start();
        }
    }

    public void setRootCheckModule(int rootCheckModule){
        this.rootCheckModule = rootCheckModule;
    }

    /**
     * Does nothing when no root listener is set, so checkRooting still returns its result without
     * one.
     */
    public void notifyFromCheckRootModule(boolean result){
        if(this.rootCheckListener!=null){
            this.rootCheckListener.onRootingToolFound(result);
        }
    }

    /**
     * The unlocked check skips synchronization once the instance exists, and the locked recheck
     * stops two racing threads from each creating one.
     */
    public static IxSecureManagerHelper getInstance(){
        if(instance==null){
            synchronized (IxSecureManagerHelper.class){
                if(null==instance){
                    instance = new IxSecureManagerHelper();
                }
            }
        }
        return instance;
    }

    /*
	  Listener 설정
  	*/
    public interface IxSecureEventListener{
        /**
         * return to host application, when status is changed.
         *
         * @param status STATUS_SERVICE_START
         *               STATUS_SERVICE_END
         *               STATUS_UPDATE_START
         *               STATUS_UPDATE_TIMEOUT
         *               STATUS_UPDATE_FINISH
         *               STATUS_SCAN_START
         *               STATUS_SCAN_FINISH
         *               STATUS_NO_PATTERN_DB
         *               STATUS_UNSTABLE_CLOUD
         */
        void onStatusChanged(int status);

        void onMalwareFound(int count);

        void onMalwareFoundArrayList(ArrayList arrayList);

        /**
         * Receives the package name of malware found by the realtime scan.
         */
        void onRealtimeMalwareFound(String packageName);

        /**
         * The listener notifies the host application whether or not there is a remaining malicious code.
         */
        void onRemainMalware(boolean hasRemain);
    }

    /**
     * Ignored once a local receiver has been registered, so any listener set before that stays
     * until init clears it.
     */
    public void setEventListener(IxSecureEventListener eventListener){

        if (this.localReceiverRegistered == true) {
            return;
        }
        this.eventListener = eventListener;
    }

    public interface IxRootCheckListener{
        void onRootingToolFound(boolean isRooted);
    }

    public void setCheckRootListener(IxRootCheckListener rootCheckListener){
        this.rootCheckListener = rootCheckListener;
    }

    public void disableResultDialog() {
        this.resultDialogDisabled = true;
    }

    public void enableMalFoundCancelBtn(boolean enable) {
        this.malFoundCancelEnabled = enable;
    }

    /**
     * Receivers registered through LocalBroadcaster; addLocalBroadcastReceiver keeps this list to
     * at most one entry.
     */
    private final ArrayList<BroadcastReceiver> localReceivers = new ArrayList<>();

    public final ArrayList<BroadcastReceiver> getLocalReceivers() {
        return this.localReceivers;
    }

    /**
     * Only empties the list; it does not unregister the receivers from LocalBroadcaster.
     */
    public final void clearLocalReceivers() {
        if (!localReceivers.isEmpty()) {
            localReceivers.clear();
        }
    }

    /**
     * Registers a receiver for the local broadcasts; once registered, the event listener can no longer be set.
     */
    public void addLocalBroadcastReceiver(Context context, BroadcastReceiver receiver) {

        // This flag also makes start skip both splash forms and makes notifyRemainMalware send
        // broadcasts.
        localReceiverRegistered = true;

        String intentFltAction = "broadcast_intent_filter_action"; //intent filter name
        IntentFilter intentFilter = new IntentFilter(intentFltAction);
        // The old receivers are dropped before the new one is registered, so the list ends holding
        // only this one, even when it is added again.
        if(!localReceivers.isEmpty()) {
            for(BroadcastReceiver rcvr : localReceivers) {
                LocalBroadcaster.getInstance(context.getApplicationContext()).unregisterReceiver(rcvr);
            }

            clearLocalReceivers();
        }
        LocalBroadcaster.getInstance(context.getApplicationContext()).registerReceiver(receiver, intentFilter);
        localReceivers.add(receiver);
    }

    /**
     * Malware remains when the malware log still holds entries. A registered receiver gets
     * "mal_remain" as 1 or 0, and the listener, if set, gets the boolean; both fire when the
     * listener was set before a receiver was registered. When nothing remains, the scan
     * notification is cancelled.
     */
    public final void notifyRemainMalware(Context context) {
        boolean isRemain = MalwareLogManager.getInstance(context).hasEntries();

        if (this.localReceiverRegistered == true) {
            Intent i = new Intent("broadcast_intent_filter_action");
            i.putExtra("mal_remain", isRemain ? 1 : 0);
            LocalBroadcaster.getInstance(context).sendBroadcast(i);
        }

        if(this.eventListener != null) {
            this.eventListener.onRemainMalware(isRemain);
        }

        if (!isRemain) {
            EngineManager.cancelScanNotification(context);
        }
    }

    public final int getDatabaseType() {
        DebugLog.trace();
        return databaseType;
    }

    public void setDatabaseType(int databaseType) {
        this.databaseType = databaseType;
        DebugLog.trace();
        " Set Database Type :: ".concat(String.valueOf(databaseType));
    }

    public void setScannerType(int scannerType) {
        this.scannerType = scannerType;
    }

    public final int getScannerType() {
        return scannerType;
    }

    public final boolean isMalFoundCancelEnabled(){
        return malFoundCancelEnabled;
    }

    // Restores the default settings.
    public void init() {

        // Leaves databaseType, ongoingNotiEnabled, the root listener and splashRequestCode as they
        // were, and clears the receiver flag so setEventListener works again.
        this.scannerType = TYPE_SCANNER_PATTERN;
        this.rootCheckModule = 0;
        this.showSplash = true;
        this.useSplashActivity = false;
        this.splashTimeout = 30000;
        this.splashPortraitRatio = IxSecureManagerHelper.SPLASH_RATIO_DEFAULT_SIZE;
        this.splashLandscapeRatio = IxSecureManagerHelper.SPLASH_RATIO_DEFAULT_SIZE;
        this.malFoundCancelEnabled = true;
        this.resultDialogDisabled = false;
        this.localReceiverRegistered = false;
        this.eventListener = null; // 이벤트 리스너
        this.splashResultLauncher = null;
        clearLocalReceivers();
    }

    /**
     * Notifies the root listener, if any, before returning the same result.
     */
    public boolean checkRooting(Context context){
        final boolean isRooted = RootDetector.isRooted(context, this.rootCheckModule);
        notifyFromCheckRootModule(isRooted);
        return isRooted;
    }

    /**
     * Shows the splash screen if configured and schedules the update and scan tasks.
     *
     * @param context Applicaion Context
     * @return true
     * @throws IxBackgroundRestrictedException if the app is background restricted
     */
    public boolean start(Context context) throws IxBackgroundRestrictedException {
        DebugLog.trace();

        // Background restriction is only queried on API 28 and later; on earlier versions start
        // never throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final ActivityManager activityManager = (ActivityManager)
                    context.getSystemService(Context.ACTIVITY_SERVICE);

            if (activityManager.isBackgroundRestricted()) {
                // App is put into restricted mode
                DebugLog.trace();
                throw new IxBackgroundRestrictedException();
            }
        }

        // Takes the path of a "tmp" database and cuts it at the last "tmp", leaving the database
        // directory with its trailing separator; mkdir creates only that last directory level.
        File tmpMalwareFile = context.getDatabasePath("tmp");
        String ixMALdir = tmpMalwareFile.getAbsolutePath().substring(0, tmpMalwareFile.getAbsolutePath().lastIndexOf("tmp"));
        File dirFile = new File(ixMALdir);
        if(!dirFile.exists()) {
            dirFile.mkdir();
        }


        // Both splash forms are skipped once a local receiver is registered.
        if (this.localReceiverRegistered == false) {

            if(this.useSplashActivity) {
                DebugLog.trace();
                // The context must be an Activity on this path, or the cast throws
                // ClassCastException.
                final Activity activity = (Activity) context;
                final int SPLASH_REQUEST_CODE = this.splashRequestCode;
                Intent intent = new Intent(activity, IxSplashActivity.class);
                intent.putExtra("timeout", this.splashTimeout);
                intent.putExtra("portrait_size", this.splashPortraitRatio);
                intent.putExtra("landscape_size", this.splashLandscapeRatio);
                // With a launcher, the request code travels as the "result_splash" extra; without
                // one, it becomes the startActivityForResult request code.
                if(this.splashResultLauncher != null) {
                    intent.putExtra("result_splash", SPLASH_REQUEST_CODE);
                    this.splashResultLauncher.launch(intent);
                }else {
                    activity.startActivityForResult(intent, SPLASH_REQUEST_CODE);
                }
                // Returns without calling scheduleScan, so start does not schedule tasks on this
                // path.
                return true;
            }
            else if (this.showSplash) {
                final int portraitRatio  = this.splashPortraitRatio;
                final int landscapeRatio = this.splashLandscapeRatio;
                // The toast splash does not block: scheduling continues right after show.
                Toast toast = new Toast(context);
                toast.setGravity(Gravity.FILL, 0,0);
                toast.setDuration(Toast.LENGTH_LONG);
                RelativeLayout layout = new RelativeLayout(context); //basic relative layout
                layout.setLayoutParams(new LinearLayout.LayoutParams(  ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT)); //<=   layout fill parent
                layout.setGravity(Gravity.CENTER );
                layout.setBackgroundColor(Color.parseColor("#77000000"));
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;

                int splash_width;
                // Width at most height counts as portrait. A 1080 by 1920 screen gives 810 px with
                // portrait ratio 0 and 540 px with 50; a 1920 by 1080 screen with landscape ratio
                // 120 falls back to 1440 px.
                if (width <= height) {
                    if (portraitRatio <= SPLASH_RATIO_DEFAULT_SIZE || SPLASH_RATIO_MAX_VALUE < portraitRatio) {
                        splash_width = (width * 3) / 4;
                    } else {
                        splash_width = (width * portraitRatio) / SPLASH_RATIO_MAX_VALUE;
                    }
                } else {
                    if (landscapeRatio <= SPLASH_RATIO_DEFAULT_SIZE || SPLASH_RATIO_MAX_VALUE < landscapeRatio) {
                        splash_width = (width * 3) / 4;
                    } else {
                        splash_width = (width * landscapeRatio) / SPLASH_RATIO_MAX_VALUE;
                    }
                }
                // Height keeps a 72:46 shape with integer division, so a width of 810 gives 517
                // and a width of 540 gives 345.
                int splash_height = (splash_width * 46 / 72);// aspect ratio : width(720), height(460)

                ImageView content = new ImageView(context); //image view
                // getIdentifier returns 0 when the host package has no drawable of that name.
                final int resId = context.getResources().getIdentifier("zix_splash", "drawable", context.getPackageName());
                content.setBackgroundResource( resId); // image to be imported
                content.setLayoutParams(new LinearLayout.LayoutParams( splash_width, splash_height)); //image size
                layout.addView(content); // add image into view

                //Toast style modification and display
                toast.setView(layout);
                toast.show();
            }
        }

        // Reached on the toast path, the no-splash path and whenever a receiver is registered.
        scheduleScan(context.getApplicationContext());
        return true;
    }

    public final boolean scheduleScan(Context context) {
        // reset the stored network state
        if (3 != ScanPrefs.getNetworkState(context)) {
            ScanPrefs.resetNetworkState(context);
        }

        ScanPrefs.setLastScanTime(context, 0L);

        // Task codes go to the alarm service in the order they are added here.
        ArrayList<Integer> scanTypeList = new ArrayList<>();

        // The first start installs the shipped pattern store, so the engine is ready at once.
        PatternSeed.installIfAbsent(context, this.databaseType);

        // When not ready, a cloud scan is always queued, and an update is added unless scannerType
        // is exactly TYPE_SCANNER_CLOUD, so the combined value 3 also gets one. The
        // first-pattern-file flag records whether that update was queued.
        if (EngineManager.isDatabaseReady(context, this.databaseType) == false) {
            // If you do not have a Pattern database, you need to reset the engine
            AppHelper.resetEngine(context);

            DebugLog.trace();

            scanTypeList.add(TODO_CLOUD_SCANNER);

            if (TYPE_SCANNER_CLOUD != this.scannerType) {
                DebugLog.trace();
                scanTypeList.add(TODO_UPDATE);
                ScanPrefs.setFirstMalPatternDbFile(context, true);
            }
            else {
                ScanPrefs.setFirstMalPatternDbFile(context, false);
            }
        }
        else {
            // Pattern scanner: update first
            if ((TYPE_SCANNER_PATTERN & this.scannerType) == TYPE_SCANNER_PATTERN) {
                DebugLog.trace();
                scanTypeList.add(TODO_UPDATE);
            }
            // Use a Cloud Scanner or a Pattern Scanner as a default
            if ((TYPE_SCANNER_CLOUD & this.scannerType) == TYPE_SCANNER_CLOUD) {
                DebugLog.trace();
                scanTypeList.add(TODO_CLOUD_SCANNER);
            } else {
                DebugLog.trace();
                scanTypeList.add(TODO_SCAN);
            }

            ScanPrefs.setFirstMalPatternDbFile(context, false);
        }

        // Cancel pending alarms before scheduling the new tasks
        EngineManager.cancelAlarm(context, IxSecureManagerService.class);
        // The six-hour check is cancelled too, and startAlarmService receives the whole list at
        // once, so earlier schedules do not pile up.
        EngineManager.cancelSixHourCheck(context);
        EngineManager.startAlarmService(context, scanTypeList);

        // Usage is reported on every call, including each call made from start.
        reportUsageStats(context);

        return true;
    }

    public void showResults(Context context) {
        final Intent intent = new Intent(context, IxAlertDialogActivity.class);
        // NEW_TASK lets this start from a non-Activity context; SINGLE_TOP avoids a second copy
        // when the dialog activity is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * This method is used to stop the scanner service.
     *
     * @param context Application Context
     * @return true
     */
    public boolean stop(Context context){
        // Disable the background scheduler.
        EngineManager.cancelAlarm(context, IxSecureManagerService.class);
        EngineManager.cancelSixHourCheck(context);
        // Unlike scheduleScan, this also cancels minute commands and the scan notification.
        EngineManager.cancelMinuteCommands(context);

        EngineManager.cancelScanNotification(context);

        // Stop the foreground service if it is running
        if(IxAlarmForegroundService.isRunning()) {
            context.stopService(new Intent(context.getApplicationContext(), IxAlarmForegroundService.class));
        }

        return true;
    }

    public void disableOngoingNoti() {
        this.ongoingNotiEnabled = false;
    }

    public void setShowSplash(boolean use) {
        this.showSplash = use;
    }

    /**
     * Values are stored as given; range checks happen in start.
     */
    public void setSplashRatioSize(int portraitRation, int landscapeRation) {
        this.splashPortraitRatio = portraitRation;
        this.splashLandscapeRatio = landscapeRation;
    }

    /**
     * @param use true-IxSplashActivity is called and works / false-SplashActivity is not called
     */
    public void setUseSplashActivity(boolean use, int requestCode) {
        // Uses the same 30000 ms timeout as the field default and init.
        setUseSplashActivity(use, requestCode, 30000);
    }

    public void setUseSplashActivity(boolean use, int requestCode, int timeout) {

        this.useSplashActivity = use;
        this.splashRequestCode = requestCode;
        this.splashTimeout = timeout;
    }

    /**
     * When set, start launches the splash activity through this launcher instead of
     * startActivityForResult; init clears it.
     */
    public void setSplashResultLauncher(ActivityResultLauncher<Intent> launcher){
        this.splashResultLauncher = launcher;
    }
}
