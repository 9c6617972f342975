/*
 * Runs a background service that turns incoming start intents into a queue of integer commands for
 * engine updates, full pattern or cloud scans, single-package realtime scans, changed-package
 * scans and alarm setup, and runs them one at a time on the main thread. onStartCommand appends
 * commands and calls processCommands, which dispatches only the head of the queue and sets busy;
 * the work then posts MessageCode messages to CommandHandler. Update and scan callbacks finish by
 * posting FINISH_UPDATE, FINISH_SCANNER or WORK_FINISHED. WORK_FINISHED clears busy and dispatches
 * the next command. Status codes are sent to clients through two local broadcasts and the helper's
 * event listener, and a wake lock and Wi-Fi lock are held until the queue drains.
 */
package com.belnelor.security.inapp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ChangedPackages;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.belnelor.log.AppHelper;
import com.belnelor.common.util.LocalBroadcaster;
import com.belnelor.engine.ScanCallback;
import com.belnelor.engine.ScanEngine;
import com.belnelor.engine.ScanResult;
import com.belnelor.engine.core.ScanPrefs;
import com.belnelor.engine.core.ScanTarget;
import com.belnelor.engine.database.EngineManager;
import com.belnelor.engine.database2.DebugLog;
import com.belnelor.engine.updater.ICallbackUpdater;
import com.belnelor.engine.updater.UpdateManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Started (not bound) service; all queue, busy and callback state is touched from the main looper,
 * through onStartCommand, CommandHandler and the engine callbacks that post back to it.
 */
public class IxSecureManagerService extends Service {

    /**
     * Set only when CommandHandler starts an update; onDestroy cancels an update still running on
     * this callback.
     */
    private UpdateManager updater;                  // 업데이터 매니저

    /**
     * Set only by the START_SCANNER and START_CLOUD_SCANNER paths, so realtime and changed-package
     * scans started by scanPackages are not tracked here or stopped by onDestroy.
     */
    private ScanEngine scanner;                     // 엔진

    private ICallbackUpdater updaterCallback;       // 업데이트 콜백
    private ScanCallback scanCallback;              // 검사 콜백

    private CommandHandler handler;                 // 핸들러 (메인 스레드로 전달)

    /**
     * Holds boxed Integer command codes with no duplicates, because every insertion checks
     * contains first; index 0 is the command currently being worked on.
     */
    private ArrayList commandQueue;                 // 명령 큐
    /**
     * Shared by MalwareScanCallback and CloudScanCallback, which add each malware name once and
     * clear the list when their scan finishes.
     */
    private ArrayList malwareList;                  // 악성 코드 리스트

    private PowerManager.WakeLock wakeLock;         // CPU 가 잠들지 않도록 유지
    private WifiManager.WifiLock wifiLock;          // Wi-Fi 연결 유지

    private String realtimePackage;                 // 실시간 검사 대상 패키지명
    /**
     * Set in onCreate and cleared in onDestroy; CommandHandler drops every message while it is
     * false.
     */
    private boolean running;                        // 서비스 실행 여부
    /**
     * Set by each dispatched command and cleared only by the WORK_FINISHED message, so a second
     * processCommands call during running work is a no-op.
     */
    private boolean busy;                           // 서비스 작업 진행 여부

    public IxSecureManagerService() {
        busy = false;
        running = false;
        realtimePackage = null;
    }

    // 명령어 처리
    private void processCommands() {

        // Keeps only one command in flight; further commands wait in the queue until WORK_FINISHED
        // calls back in here.
        if (busy)
            return;

        // 대기중인 명령이 없는 경우 잠금을 해제한다.
        if (commandQueue.isEmpty()) {

            // With nothing left to do, both locks taken in onStartCommand are dropped so the
            // device can sleep.
            releaseWakeLock();
            releaseWifiLock();

            busy = false;

            // While the first-pattern-database flag is set, the end status is not broadcast; once
            // a pattern database file exists, the flag is cleared, and the next empty-queue pass
            // broadcasts STATUS_SERVICE_END.
            if (!ScanPrefs.isFirstMalPatternDbFile(getApplicationContext())) {
                updateStatus(IxSecureManagerHelper.STATUS_SERVICE_END);
            } else {

                if (ScanPrefs.hasMalPatternDbFile(getApplicationContext())) {
                    ScanPrefs.setFirstMalPatternDbFile(getApplicationContext(), false);
                }
            }
            return;
        }

        // Only the head command is looked at; it is unboxed from the raw list, and a code that
        // matches no case leaves busy unchanged and dispatches nothing.
        switch ((int) commandQueue.get(0)) {

            // 수동 업데이트 요청
            case IxSecureManagerHelper.TODO_UPDATE: {

                DebugLog.trace();

                busy = true;

                // Update commands leave the queue at dispatch, so FINISH_UPDATE only has to post
                // WORK_FINISHED to move on.
                removeCommand(IxSecureManagerHelper.TODO_UPDATE);

                handler.sendEmptyMessage(MessageCode.START_UPDATE.getCode());

                break;
            }

            // 자동 업데이트 요청
            case IxSecureManagerHelper.TODO_AUTO_UPDATE: {

                DebugLog.trace();

                busy = true;

                removeCommand(IxSecureManagerHelper.TODO_AUTO_UPDATE);

                handler.sendEmptyMessage(MessageCode.START_AUTO_UPDATE.getCode());

                break;
            }

            // 검사 요청
            case IxSecureManagerHelper.TODO_SCAN: {

                DebugLog.trace();

                busy = true;

                // Without a pattern file and without a ready malware database, the scan is
                // dropped, clients get STATUS_NO_PATTERN_DB, and the queue advances.
                if (!ScanPrefs.hasMalPatternDbFile(this) && !ScanPrefs.isMalwareDbReady(this)) {

                    removeCommand(IxSecureManagerHelper.TODO_SCAN);

                    updateStatus(IxSecureManagerHelper.STATUS_NO_PATTERN_DB);
                    handler.sendEmptyMessage(MessageCode.WORK_FINISHED.getCode());

                    break;
                }

                // A full scan already running on scanCallback leaves busy set; its callback's
                // FINISH_SCANNER later removes the head command and resumes dispatching.
                if (null != scanner && scanner.isScanning(scanCallback))
                    break;

                handler.sendEmptyMessage(MessageCode.START_SCANNER.getCode());
                break;
            }

            // 클라우드 검사 요청
            case IxSecureManagerHelper.TODO_CLOUD_SCANNER: {

                DebugLog.trace();

                busy = true;

                // A cloud scan is attempted only with an active network; otherwise it is cancelled
                // below.
                if (AppHelper.hasActiveNetwork(this)) {

                    if (null != scanner && scanner.isScanning(scanCallback))
                        break;

                    handler.sendEmptyMessage(MessageCode.START_CLOUD_SCANNER.getCode());
                    break;
                }

                updateStatus(IxSecureManagerHelper.STATUS_UNSTABLE_CLOUD);

                // Offline fallback: if pattern scanning is enabled and a pattern file exists, a
                // pattern scan is appended to the tail so it runs after this command is removed.
                if (IxSecureManagerHelper.getInstance().hasFlag(IxSecureManagerHelper.TYPE_SCANNER_PATTERN) && ScanPrefs.hasMalPatternDbFile(getApplicationContext()))
                    addCommand(IxSecureManagerHelper.TODO_SCAN);

                removeCommand(IxSecureManagerHelper.TODO_CLOUD_SCANNER);

                handler.sendEmptyMessage(MessageCode.WORK_FINISHED.getCode());
                break;
            }

            // 설정에 따라 검사 또는 클라우드 검사 요청
            case IxSecureManagerHelper.TODO_RESERV_SCAN: {

                DebugLog.trace();

                busy = true;

                // The chosen scan command goes to the tail, and this reservation entry is removed;
                // WORK_FINISHED then dispatches whatever is now at the head.
                queueScanCommand();
                removeCommand(IxSecureManagerHelper.TODO_RESERV_SCAN);

                handler.sendEmptyMessage(MessageCode.WORK_FINISHED.getCode());
                break;
            }

            // 실시간 검사 요청
            case IxSecureManagerHelper.TODO_REALTIME_SCAN: {

                DebugLog.trace();

                busy = true;

                updateStatus(IxSecureManagerHelper.STATUS_SERVICE_START);

                ArrayList targets = new ArrayList();
                // The realtime command stays queued during the scan;
                // RealtimeScanCallback.onScanFinished or the offline branch in scanPackages
                // removes it by value.
                if (null != realtimePackage) {

                    targets.add(realtimePackage);

                    try {

                        scanPackages(IxSecureManagerHelper.TODO_REALTIME_SCAN, targets);
                    } catch (Exception e) {

                        e.printStackTrace();
                        return;
                    }

                    targets.clear();

                    // Clearing the slot means a repeated dispatch without a new intent falls
                    // through to the removal path below.
                    realtimePackage = null;

                    break;
                }

                removeCommand(IxSecureManagerHelper.TODO_REALTIME_SCAN);

                handler.sendEmptyMessage(MessageCode.WORK_FINISHED.getCode());

                break;
            }

            // 변경된 패키지 검사 요청
            case IxSecureManagerHelper.TODO_ALARM_PKG_CHANGED: {

                DebugLog.trace();

                busy = true;

                updateStatus(IxSecureManagerHelper.STATUS_SERVICE_START);

                // A true result means a scan was handed to scanPackages, whose callback or offline
                // branch removes the command; false means there was nothing to scan.
                if (!checkChangedPackages()) {

                    removeCommand(IxSecureManagerHelper.TODO_ALARM_PKG_CHANGED);

                    handler.sendEmptyMessage(MessageCode.WORK_FINISHED.getCode());
                }
                break;
            }

            // 검사 엔진 초기화 요청
            case IxSecureManagerHelper.TODO_SET_ALARMS: {

                // This command sets busy and completes synchronously before WORK_FINISHED
                // is posted.
                DebugLog.trace();

                busy = true;

                // Runs synchronously, so the command can be removed and the queue advanced
                // straight away.
                initEngine(this);

                removeCommand(IxSecureManagerHelper.TODO_SET_ALARMS);

                handler.sendEmptyMessage(MessageCode.WORK_FINISHED.getCode());
                break;
            }
        }
    }

    // 명령어 삭제
    private void removeCommand(int command) {
        // contains and indexOf autobox the int; removal goes by index because remove(int) would
        // treat the command code itself as a position.
        if (commandQueue.contains(command)) {
            commandQueue.remove(commandQueue.indexOf(command));
        }
    }

    // 지정된 패키지를 검사한다.
    private void scanPackages(int command, ArrayList targets) throws Exception {

        // Broadcast before the option is chosen, so clients see a scan start even when the offline
        // branch ends it at once.
        updateStatus(IxSecureManagerHelper.STATUS_SCAN_START);

        try {

            // Without the cloud flag, the option is 1286 only when pattern scanning is enabled but
            // no pattern file exists, and 1281 otherwise.
            int scanOption = IxSecureManagerHelper.getInstance().hasFlag(IxSecureManagerHelper.TYPE_SCANNER_PATTERN)
                    && !ScanPrefs.hasMalPatternDbFile(getApplicationContext()) ? 1286 : 1281;

            // With the cloud flag, 1281 is picked only when pattern scanning is enabled, the
            // device is offline and a pattern file exists; for example, cloud plus pattern while
            // online gives 1286.
            if (IxSecureManagerHelper.getInstance().hasFlag(IxSecureManagerHelper.TYPE_SCANNER_CLOUD)) {

                scanOption = IxSecureManagerHelper.getInstance().hasFlag(IxSecureManagerHelper.TYPE_SCANNER_PATTERN)
                        && !AppHelper.hasActiveNetwork(this)
                        && ScanPrefs.hasMalPatternDbFile(getApplicationContext()) ? 1281 : 1286;
            }

            // Option 1286 cannot run offline: clients get the unstable-cloud and scan-finish
            // statuses, the caller's command is removed by value, and the queue advances.
            if (1286 == scanOption && !AppHelper.hasActiveNetwork(this)) {

                updateStatus(IxSecureManagerHelper.STATUS_UNSTABLE_CLOUD);
                updateStatus(IxSecureManagerHelper.STATUS_SCAN_FINISH);

                removeCommand(command);

                handler.sendEmptyMessage(MessageCode.WORK_FINISHED.getCode());
                return;
            }

            ScanEngine.init(getApplicationContext());
            // Each call gets a new RealtimeScanCallback carrying the caller's command, so the
            // finish handler removes the right queue entry; the last argument is true here, unlike
            // the full scans in CommandHandler.
            ScanEngine.getInstance().scan(new RealtimeScanCallback(command), scanOption, targets, true);

        } catch (Exception e) {

            // FINISH_SCANNER removes the head of the queue by index, not the caller's command by
            // value.
            handler.sendEmptyMessage(MessageCode.FINISH_SCANNER.getCode());

        }
    }

    // 현재 상태를 클라이언트에 전송한다.
    private void updateStatus(int statusCode) {

        // Each status goes out in a fixed order: the STATE_CHANGE broadcast, then the status
        // broadcast, then the helper's listener if one is set.
        broadcastState(statusCode);

        IxSecureManagerHelper helper = IxSecureManagerHelper.getInstance();

        broadcastStatus(statusCode);

        IxSecureManagerHelper.IxSecureEventListener helperListener = helper.getEventListener();
        if (null != helperListener) {
            helperListener.onStatusChanged(statusCode);
        }
    }

    // 서비스 상태 변경을 알린다.
    private void broadcastState(int statusCode) {

        // Carries the code under the extra "svcstatus", separate from the "status" extra that
        // broadcastStatus uses.
        Intent intent = new Intent("com.belnelor.inapp.STATE_CHANGE");
        intent.putExtra("svcstatus", statusCode);

        LocalBroadcaster.getInstance(this).sendBroadcast(intent);
    }

    // 로컬 브로드캐스트로 Status 전송
    private void broadcastStatus(int newStatus) {

        Intent intent = new Intent("broadcast_intent_filter_action");
        intent.putExtra("status", newStatus);

        LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    // 네이티브 라이브러리 로딩 및 루팅 검사
    final class NativeLoaderThread extends Thread {

        /**
         * Captures the outer service so the native check and the fallback can reach its context
         * from the worker thread.
         */
        private IxSecureManagerService service = IxSecureManagerService.this;

        @Override
        public final void run() {

            super.run();

            try {
                // The library must be loaded before the native method is called;
                // UnsatisfiedLinkError is an Error, not an Exception, which is why the catch names
                // both types.
                System.loadLibrary("npr_ma");
                service.ndkRootCheckModule();
            } catch (UnsatisfiedLinkError | Exception e) {

                // When loading the library or running the native check fails, the helper's own
                // rooting check runs instead.
                IxSecureManagerHelper.getInstance().checkRooting(service.getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service usable only through startService intents.
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        DebugLog.trace();

        // Runs the library load and rooting check off the main thread, so onCreate does not block
        // on it.
        new NativeLoaderThread().start();

        running = true;

        // Built with no Looper argument inside onCreate, so it uses the main thread's looper,
        // where all command processing then runs.
        handler = new CommandHandler(this);

        commandQueue = new ArrayList();
        malwareList = new ArrayList();

        // Clients get STATUS_SERVICE_START once per service instance, before any command is
        // queued.
        updateStatus(IxSecureManagerHelper.STATUS_SERVICE_START);
    }

    @Override
    public void onDestroy() {

        DebugLog.trace();

        // Receivers the helper registered with LocalBroadcaster are unregistered here, and the
        // helper's list is then cleared.
        ArrayList receivers = IxSecureManagerHelper.getInstance().getLocalReceivers();
        if (!receivers.isEmpty()) {

            Iterator iterator = receivers.iterator();
            while (iterator.hasNext()) {

                BroadcastReceiver receiver = (BroadcastReceiver) iterator.next();
                LocalBroadcaster.getInstance(getApplicationContext()).unregisterReceiver(receiver);
            }

            IxSecureManagerHelper.getInstance().clearLocalReceivers();
        }

        if (!malwareList.isEmpty()) {
            malwareList.clear();
        }

        // Only work started through the updater and scanner fields is cancelled; scans started
        // from scanPackages are not tracked there.
        if (null != updater && updater.isUpdating(updaterCallback)) {
            updater.cancelUpdate(updaterCallback);
        }

        if (null != scanner && scanner.isScanning(scanCallback)) {
            scanner.stopScan(scanCallback);
        }

        // Clearing running before the status update makes CommandHandler ignore any messages still
        // queued on the looper.
        running = false;
        updateStatus(IxSecureManagerHelper.STATUS_SERVICE_END);

        // Wake Lock 를 해제한다.
        releaseWakeLock();

        // WiFi Lock 을 해제한다.
        releaseWifiLock();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        DebugLog.trace();

        // A null intent is what the platform delivers when it restarts a sticky service; the scan
        // notification is cancelled and the service asks not to be restarted again.
        if(intent == null){
            EngineManager.cancelScanNotification(this);
            return START_NOT_STICKY;
        }

        //CPU Lock 을 설정한다.
        if (null == wakeLock) {

            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (null != powerManager) {

                // Acquired without a timeout and kept until the queue drains or the service is
                // destroyed; the null check avoids acquiring a second lock while one is held.
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "belnelor:wakelock");
                wakeLock.acquire();
            }
        }

        if (null == wifiLock) {

            WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            if (null != wifiManager) {

                wifiLock = wifiManager.createWifiLock("belnelor:wifilock");
                // With reference counting on, each acquire needs its own release; only one acquire
                // is made per lock instance, and releaseWifiLock nulls the field afterwards.
                wifiLock.setReferenceCounted(true);
                wifiLock.acquire();
            }
        }

        // 개별 명령 등록
        int command = intent.getIntExtra("command", -1);
        // The "command", "cmdList" and "realtime" extras are each handled independently, so one
        // intent can queue several commands.
        if (-1 != command) {

            // Duplicates are dropped, so a command already waiting keeps its original place in the
            // queue.
            if (!commandQueue.contains(command)) {
                commandQueue.add(command);
            }

            processCommands();
        }

        // Array 로 전달되는 경우의 명령 등록
        ArrayList commandList = intent.getIntegerArrayListExtra("cmdList");
        // List entries are appended in the order given, skipping codes already queued;
        // processCommands then dispatches the current head only.
        if (null != commandList) {

            Iterator iterator = commandList.iterator();
            while (iterator.hasNext()) {

                Integer listCommand = (Integer) iterator.next();
                if (!commandQueue.contains(listCommand)) {
                    commandQueue.add(listCommand);
                }
            }

            DebugLog.trace();

            processCommands();
        }

        // 실시간 검사 명령 등록
        String packageName = intent.getStringExtra("realtime");
        if (null != packageName) {

            DebugLog.trace();
            "IxSecureManager Service RealTime Package Name :: ".concat(String.valueOf(packageName));

            // Overwrites any package not yet scanned; see the realtimePackage field.
            realtimePackage = packageName;

            addCommand(IxSecureManagerHelper.TODO_REALTIME_SCAN);

            processCommands();
        }

        // Asks the platform to recreate the service if it is killed; the recreated start then
        // arrives with the null intent handled above.
        return START_STICKY;
    }

    // Local Broadcast Receiver 에 Malware List 를 전달한다.
    private void broadcastMalware(ArrayList malwareList) {

        // Uses the same action as broadcastStatus but carries the "mal_list" extra instead of
        // "status".
        Intent intent = new Intent("broadcast_intent_filter_action");
        // A copy: the local broadcast is delivered later, after the scan callback clears its list.
        intent.putStringArrayListExtra("mal_list", new ArrayList(malwareList));

        LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Reports malware for the realtime and changed-package scans started by scanPackages; command
     * is the queue entry to remove when the scan ends.
     */
    public final class RealtimeScanCallback implements ScanCallback {

        private IxSecureManagerService service;

        private int command;

        /**
         * Private, so only the enclosing service creates these, from scanPackages.
         */
        private RealtimeScanCallback(int command) {

            service = IxSecureManagerService.this;

            this.command = command;
        }

        @Override
        public final void onScanStarted() {
            // N/A
        }

        @Override
        public final void onScanResult(ScanResult result) {

            // Each malware result is reported on its own, as it arrives, rather than being
            // collected until the end.
            if (null != result && ScanResult.CODE_MALWARE == result.code) {

                // Only the first target of a result is read, as the package or file name shown to
                // clients.
                String malware = ((ScanTarget) result.targets.get(0)).target;
                IxSecureManagerHelper helper = IxSecureManagerHelper.getInstance();

                ArrayList malwareList = new ArrayList();
                malwareList.add(malware);

                service.broadcastMalware(malwareList);

                IxSecureManagerHelper.IxSecureEventListener helperListener = helper.getEventListener();
                if (null != helperListener) {
                    helperListener.onRealtimeMalwareFound(malware);
                }

                EngineManager.showScanNotification(service.getApplicationContext());

                // The result dialog is shown for every malware result unless the helper has
                // disabled it.
                if (!helper.resultDialogDisabled) {
                    IxSecureManagerHelper.getInstance().showResults(service.getApplicationContext());
                }
            }
        }

        @Override
        public final void onScanFinished() {

            // Removes its own command by value, because by now another command may have been
            // appended to the queue.
            service.removeCommand(command);

            service.updateStatus(IxSecureManagerHelper.STATUS_SCAN_FINISH);

            if (ScanPrefs.isFirstMalPatternDbFile(service.getApplicationContext())) {
                service.updateStatus(IxSecureManagerHelper.STATUS_SERVICE_END);
            }

            // Posts WORK_FINISHED rather than FINISH_SCANNER, so nothing else is removed from the
            // head of the queue.
            service.handler.sendEmptyMessage(MessageCode.WORK_FINISHED.getCode());
        }

        @Override
        public final void onScanCancelled() {
            // N/A
        }
    }

    /**
     * Gathers results from the full pattern scan started by START_SCANNER and reports them all
     * once the scan finishes.
     */
    public final class MalwareScanCallback implements ScanCallback {

        private IxSecureManagerService service;

        /**
         * Reset in onScanStarted; it counts every malware result, so a name reported twice gives a
         * count of 2 but a single entry in malwareList.
         */
        private int malwareCount;

        public MalwareScanCallback() {
            service = IxSecureManagerService.this;
        }

        @Override
        public final void onScanStarted() {

            DebugLog.trace();

            malwareCount = 0;
        }

        @Override
        public final void onScanResult(ScanResult result) {

            if (ScanResult.CODE_MALWARE == result.code) {

                malwareCount++;
                String malwareName = ((ScanTarget) result.targets.get(0)).target;

                // Dedup by name keeps the list free of repeats while the count above still grows.
                if (!service.malwareList.contains(malwareName)) {
                    service.malwareList.add(malwareName);
                }
            }

        }

        @Override
        public final void onScanFinished() {

            DebugLog.trace();

            // With at least one finding, the count broadcast, the list broadcast, the listener,
            // the notification and, if enabled, the dialog all fire; otherwise the helper is asked
            // to notify about remaining malware.
            if (malwareCount > 0) {

                Intent intent = new Intent("broadcast_intent_filter_action");
                intent.putExtra("mal_count", malwareCount);

                LocalBroadcaster.getInstance(service.getApplicationContext()).sendBroadcast(intent);

                // broadcastMalware copies the list, so the clear below does not empty the
                // broadcast's payload.
                service.broadcastMalware(service.malwareList);

                IxSecureManagerHelper.IxSecureEventListener helperListener = IxSecureManagerHelper.getInstance().getEventListener();
                if (null != helperListener) {
                    helperListener.onMalwareFound(malwareCount);
                    helperListener.onMalwareFoundArrayList(service.malwareList);
                }

                EngineManager.showScanNotification(service.getApplicationContext());

                if (!IxSecureManagerHelper.getInstance().resultDialogDisabled) {

                    IxSecureManagerHelper.getInstance().showResults(service.getApplicationContext());
                }
            } else {

                IxSecureManagerHelper.getInstance().notifyRemainMalware(service);
            }

            // Emptied after each report so the next full or cloud scan starts from nothing.
            service.malwareList.clear();

            service.handler.sendEmptyMessage(MessageCode.FINISH_SCANNER.getCode());
        }

        @Override
        public final void onScanCancelled() {
            DebugLog.trace();
        }
    }

    /**
     * Same reporting flow as MalwareScanCallback, for scans started by START_CLOUD_SCANNER, and it
     * also skips null results.
     */
    public final class CloudScanCallback implements ScanCallback {

        private IxSecureManagerService service;
        private int malwareCount;

        public CloudScanCallback() {
            service = IxSecureManagerService.this;
        }

        @Override
        public final void onScanStarted() {

            DebugLog.trace();

            malwareCount = 0;
        }

        @Override
        public final void onScanResult(ScanResult result) {

            if (null != result && ScanResult.CODE_MALWARE == result.code) {

                malwareCount++;
                // As in the pattern scan, only the first target's name is recorded.
                String malwareName = ((ScanTarget) result.targets.get(0)).target;

                if (!service.malwareList.contains(malwareName)) {
                    service.malwareList.add(malwareName);
                }
            }
        }

        @Override
        public final void onScanFinished() {

            DebugLog.trace();

            if (malwareCount > 0) {

                Intent intent = new Intent("broadcast_intent_filter_action");
                intent.putExtra("mal_count", malwareCount);

                LocalBroadcaster.getInstance(service.getApplicationContext()).sendBroadcast(intent);

                service.broadcastMalware(service.malwareList);

                IxSecureManagerHelper.IxSecureEventListener helperListener = IxSecureManagerHelper.getInstance().getEventListener();
                if (null != helperListener) {

                    helperListener.onMalwareFound(malwareCount);
                    helperListener.onMalwareFoundArrayList(service.malwareList);
                }

                EngineManager.showScanNotification(service.getApplicationContext());

                if (!IxSecureManagerHelper.getInstance().resultDialogDisabled) {

                    IxSecureManagerHelper.getInstance().showResults(service.getApplicationContext());
                }

            } else {
                IxSecureManagerHelper.getInstance().notifyRemainMalware(service);
            }

            service.malwareList.clear();

            service.handler.sendEmptyMessage(MessageCode.FINISH_SCANNER.getCode());
        }

        @Override
        public final void onScanCancelled() {
            DebugLog.trace();
        }
    }

    /**
     * Completes a manual update; only the overload taking an UpdateResult drives the queue, and
     * the other callbacks do nothing.
     */
    public final class ManualUpdateCallback implements ICallbackUpdater {

        private IxSecureManagerService service;

        public ManualUpdateCallback() {
            service = IxSecureManagerService.this;
        }

        @Override
        public final void onActionStarted() {
            DebugLog.trace();
        }

        @Override
        public final void onActionProgress(int progress, String message) {
            // N/A
        }

        @Override
        public final void onActionFinished(boolean result, String message) {
            // N/A
        }

        @Override
        public final void onActionFinished(boolean updated, UpdateManager.UpdateResult resultCode) {

            DebugLog.trace();

            // A timeout or missing network is reported only when a pattern file already exists, so
            // a first install with no database stays quiet.
            if (UpdateManager.UpdateResult.UPDATE_IS_TIMEOUT == resultCode
                    || UpdateManager.UpdateResult.NETWORK_IS_NOT_AVAILABLE == resultCode) {

                if (ScanPrefs.hasMalPatternDbFile(service.getApplicationContext())) {
                    service.updateStatus(IxSecureManagerHelper.STATUS_UPDATE_TIMEOUT);
                }

                service.handler.sendEmptyMessage(MessageCode.WORK_FINISHED.getCode());

            } else {

                // Any other result, success or not, goes through FINISH_UPDATE, which posts the
                // finish status and then WORK_FINISHED.
                service.handler.sendEmptyMessage(MessageCode.FINISH_UPDATE.getCode());
            }
        }
    }

    /**
     * Completes an automatic update and may queue a follow-up scan based on the outcome.
     */
    public final class AutoUpdateCallback implements ICallbackUpdater {

        private IxSecureManagerService service;

        public AutoUpdateCallback() {
            service = IxSecureManagerService.this;
        }

        @Override
        public final void onActionStarted() {
            DebugLog.trace();
        }

        @Override
        public final void onActionProgress(int progress, String message) {
            // N/A
        }

        @Override
        public final void onActionFinished(boolean result, String message) {
            // N/A
        }

        @Override
        public final void onActionFinished(boolean updated, UpdateManager.UpdateResult resultCode) {

            DebugLog.trace();

            if (UpdateManager.UpdateResult.UPDATE_IS_TIMEOUT == resultCode
                    || UpdateManager.UpdateResult.NETWORK_IS_NOT_AVAILABLE == resultCode) {

                // Unlike the manual path, the timeout status is always sent here.
                service.updateStatus(IxSecureManagerHelper.STATUS_UPDATE_TIMEOUT);

                service.handler.sendEmptyMessage(MessageCode.WORK_FINISHED.getCode());

            } else {

                // After a real update, a scan is queued: the cloud scan if the cloud flag is set,
                // and otherwise the pattern scan.
                if (updated) {

                    if (IxSecureManagerHelper.getInstance().hasFlag(IxSecureManagerHelper.TYPE_SCANNER_CLOUD)) {
                        service.addCommand(IxSecureManagerHelper.TODO_CLOUD_SCANNER);
                    } else {
                        service.addCommand(IxSecureManagerHelper.TODO_SCAN);
                    }

                    // Resetting the last scan time to 0 makes the 12-hour gate pass; for example,
                    // any current time minus 0 is far above 43200000.
                    ScanPrefs.setLastScanTime(service, 0L);

                } else {

                    // With no update and a database version of -1 while pattern scanning is
                    // enabled, a queued pattern scan is swapped for a cloud scan.
                    if (-1 == ScanPrefs.getMalwareDbVersion(service)
                            && IxSecureManagerHelper.getInstance().hasFlag(IxSecureManagerHelper.TYPE_SCANNER_PATTERN)) {
                        service.removeCommand(IxSecureManagerHelper.TODO_SCAN);
                        service.addCommand(IxSecureManagerHelper.TODO_CLOUD_SCANNER);
                    }
                }

                service.handler.sendEmptyMessage(MessageCode.FINISH_UPDATE.getCode());
            }
        }
    }

    /**
     * Static, so it only needs a context; it asks EngineManager to schedule both recurring alarms.
     */
    private static void initEngine(Context context) {

        EngineManager.scheduleSixHourCheck(context);
        EngineManager.scheduleDailyAlarm(context);
    }

    // 설정에 따라 검사 또는 클라우드 검사 명령을 등록한다.
    private void queueScanCommand() {

        // Defaults to the cloud scan; the pattern scan is chosen only when the cloud flag is off
        // and the database version is not -1. For example, with the cloud flag off and version -1,
        // the cloud scan is still queued.
        int command = IxSecureManagerHelper.TODO_CLOUD_SCANNER;
        if (!IxSecureManagerHelper.getInstance().hasFlag(IxSecureManagerHelper.TYPE_SCANNER_CLOUD)
                && -1 != ScanPrefs.getMalwareDbVersion(this)) {
            command = IxSecureManagerHelper.TODO_SCAN;
        }

        addCommand(command);
    }

    // Command Queue 에 명령 등록
    private void addCommand(int command) {
        // Appends to the tail, so the new command runs after everything already waiting.
        if (!commandQueue.contains(command)) {
            commandQueue.add(command);
        }
    }

    // WiFi Lock 을 해제한다.
    private void releaseWifiLock() {

        // isHeld guards against releasing a lock that is no longer held; nulling the field lets
        // onStartCommand create a fresh lock next time.
        if (null != wifiLock && wifiLock.isHeld()) {

            wifiLock.release();
            wifiLock = null;
        }
    }

    // Wake Lock 을 해제한다.
    private void releaseWakeLock() {

        if (null != wakeLock && wakeLock.isHeld()) {

            wakeLock.release();
            wakeLock = null;
        }
    }

    // 패키지 변경여부 확인
    private boolean checkChangedPackages() {

        ChangedPackages packages = null;

        PackageManager manager = getPackageManager();

        try {

            int sequenceNumber = ScanPrefs.getPackageSeq(getApplicationContext());
            // Sequence 0 asks for every change the platform knows, and only its sequence number is
            // used here.
            ChangedPackages changedPackages = getPackageManager().getChangedPackages(0);

            int latestSequenceNumber = null == changedPackages ? 0 : changedPackages.getSequenceNumber();

            // A stored sequence ahead of the platform's current one is rewound to the current
            // value so later alarms compare against it.
            if (latestSequenceNumber < sequenceNumber) {

                ScanPrefs.setPackageSeq(getApplicationContext(), latestSequenceNumber);
                changedPackages = manager.getChangedPackages(latestSequenceNumber);
                if (null == changedPackages) {
                    return false;
                }
            }

            // Changes since the sequence read at the start; a null result means nothing to scan,
            // and the caller finishes the command.
            packages = manager.getChangedPackages(sequenceNumber);
            if (null == packages) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        List packageList = packages.getPackageNames();
        Iterator iterator = packageList.iterator();
        while (iterator.hasNext()) {

            String packageName = (String) iterator.next();

            try {

                ApplicationInfo info = manager.getApplicationInfo(packageName, 0);
                // Bit 1 of ApplicationInfo.flags is FLAG_SYSTEM, so system apps are dropped from
                // the scan list.
                if ((info.flags & 1) != 0) {

                    iterator.remove();
                    continue;
                }
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                // A package missing by now, such as one just removed, is dropped instead of being
                // scanned.
                iterator.remove();
            }
        }

        // The list can be empty after filtering, for example when every change was a system app,
        // and then no scan is started.
        if (null == packageList || packageList.isEmpty()) {
            return false;
        }

        // 시퀀스 번호를 갱신한다.
        ScanPrefs.setPackageSeq(getApplicationContext(), packages.getSequenceNumber());

        // 변경된 패키지를 검사한다.
        // exception :: 검사에서 예외가 반환된 경우를 의미함
        ArrayList changedPackageList = new ArrayList(packageList);
		// The sequence has already been stored, so these packages are not offered again on the
		// next alarm even if the scan fails here.
		try {
			scanPackages(IxSecureManagerHelper.TODO_ALARM_PKG_CHANGED, changedPackageList);
		} catch (Exception e) {}

        return true;
    }

    // 루팅여부 확인
    public native void ndkRootCheckModule();

    /**
     * Static with a weak reference, so pending messages do not keep a destroyed service reachable.
     */
    static final class CommandHandler extends Handler {

        private WeakReference<IxSecureManagerService> serviceRef;

        CommandHandler(IxSecureManagerService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public final void handleMessage(Message msg) {

            IxSecureManagerService service = serviceRef.get();
            // Messages that arrive after onDestroy or after the service is collected are dropped
            // without action.
            if (null == service || !service.running) {
                return;
            }

            // msg.what is used as an ordinal, which works only because each MessageCode's code
            // equals its position in the enum.
            switch (MessageCode.values()[msg.what]) {

                // 엔진 업데이트 수행
                case START_UPDATE: {

                    // 첫 업데이트시는 진행도를 표시하지 않는다.
                    if (!ScanPrefs.isFirstMalPatternDbFile(service.getApplicationContext())) {
                        service.updateStatus(IxSecureManagerHelper.STATUS_UPDATE_START);
                    }

                    // updateMode is START_UPDATE's code, 1, which differs from START_AUTO_UPDATE's
                    // 5, so ManualUpdateCallback is chosen below.
                    int updateMode = MessageCode.START_UPDATE.getCode();

                    boolean hasActiveNetwork = AppHelper.hasActiveNetwork(service);

                    DebugLog.trace();

                    if (hasActiveNetwork) {

                        // The callback is kept in a field so onDestroy can check isUpdating and
                        // cancel it.
                        service.updaterCallback = updateMode != MessageCode.START_AUTO_UPDATE.getCode() ? service.new ManualUpdateCallback() : service.new AutoUpdateCallback();
                        service.updater = UpdateManager.getInstance(service);
                        service.updater.requestUpdate(service.updaterCallback);

                        break;
                    }

                    // Offline, the update ends at once, and clients get the timeout status.
                    service.updateStatus(IxSecureManagerHelper.STATUS_UPDATE_TIMEOUT);

                    if (ScanPrefs.isFirstMalPatternDbFile(service.getApplicationContext())) {
                        service.updateStatus(IxSecureManagerHelper.STATUS_SERVICE_END);
                    }

                    service.handler.sendEmptyMessage(MessageCode.WORK_FINISHED.getCode());

                    break;
                }

                // 자동 업데이트를 수행한다.
                case START_AUTO_UPDATE: {

                    service.updateStatus(IxSecureManagerHelper.STATUS_UPDATE_START);

                    // Here updateMode is 5, equal to START_AUTO_UPDATE's code, so
                    // AutoUpdateCallback is chosen.
                    int updateMode = MessageCode.START_AUTO_UPDATE.getCode();

                    boolean hasActiveNetwork = AppHelper.hasActiveNetwork(service);

                    DebugLog.trace();

                    if (hasActiveNetwork) {

                        service.updaterCallback = updateMode != MessageCode.START_AUTO_UPDATE.getCode() ? service.new ManualUpdateCallback() : service.new AutoUpdateCallback();
                        service.updater = UpdateManager.getInstance(service);
                        service.updater.requestUpdate(service.updaterCallback);

                        break;
                    }

                    service.updateStatus(IxSecureManagerHelper.STATUS_UPDATE_TIMEOUT);

                    if (ScanPrefs.isFirstMalPatternDbFile(service.getApplicationContext())) {
                        service.updateStatus(IxSecureManagerHelper.STATUS_SERVICE_END);
                    }

                    service.handler.sendEmptyMessage(MessageCode.WORK_FINISHED.getCode());

                    break;
                }

                // 엔진 업데이트 수행 완료 후 호출 핸들러
                case FINISH_UPDATE: {

                    // The finish status follows the same first-database rule as the start status
                    // in START_UPDATE.
                    if (!ScanPrefs.isFirstMalPatternDbFile(service.getApplicationContext())) {
                        service.updateStatus(IxSecureManagerHelper.STATUS_UPDATE_FINISH);
                    }

                    service.handler.sendEmptyMessage(MessageCode.WORK_FINISHED.getCode());

                    break;
                }

                // 검사 시작
                case START_SCANNER: {

                    // Sent even when the scan is skipped, so clients always see a start followed
                    // by a finish.
                    service.updateStatus(IxSecureManagerHelper.STATUS_SCAN_START);

                    // 검사 간격이 12시간을 넘은 경우에만 검사
                    if ((System.currentTimeMillis() - ScanPrefs.getLastScanTime(service.getApplicationContext())) > 43200000L) {

                        // Stamped before the scan runs, so a scan that fails or is cancelled still
                        // counts toward the 12-hour gate.
                        ScanPrefs.setLastScanTime(service.getApplicationContext(), System.currentTimeMillis());
                        ScanEngine.init(service.getApplicationContext());

                        try {

                            DebugLog.trace();
                            service.scanner = ScanEngine.getInstance();

                            service.scanCallback = service.new MalwareScanCallback();
                            // No target list is passed, unlike scanPackages; break skips the
                            // FINISH_SCANNER post, which the callback sends later.
                            service.scanner.scan(service.scanCallback, 1282, null, false);

                            break;
                        } catch (Exception e) {
                        }
                    }

                    // Reached when the gate blocks the scan or scan throws, for example a last
                    // scan 3 hours ago (10800000 ms), and it removes the head command.
                    service.handler.sendEmptyMessage(MessageCode.FINISH_SCANNER.getCode());

                    break;
                }

                // 클라우드 검사 시작
                case START_CLOUD_SCANNER: {
                    service.updateStatus(IxSecureManagerHelper.STATUS_SCAN_START);

                    // 검사 간격이 12시간을 넘은 경우에만 검사
                    if ((System.currentTimeMillis() - ScanPrefs.getLastScanTime(service.getApplicationContext())) > 43200000L) {

                        ScanPrefs.setLastScanTime(service.getApplicationContext(), System.currentTimeMillis());
                        ScanEngine.init(service.getApplicationContext());

                        try {

                            DebugLog.trace();
                            service.scanner = ScanEngine.getInstance();

                            service.scanCallback = service.new CloudScanCallback();
                            service.scanner.scan(service.scanCallback, 1285, null, false);
                            break;

                        } catch (Exception e) {
                        }
                    }

                    service.handler.sendEmptyMessage(MessageCode.FINISH_SCANNER.getCode());
                    break;
                }

                // 검사 모든 작업 종료 핸들러
                case FINISH_SCANNER: {

                    // Removes by index the scan command that has stayed at the head since
                    // dispatch.
                    if (!service.commandQueue.isEmpty()) {
                        service.commandQueue.remove(0);
                    }

                    // Posted before the statuses below, but handled after them on the same looper,
                    // so clients hear the finish before the next command starts.
                    service.handler.sendEmptyMessage(MessageCode.WORK_FINISHED.getCode());

                    service.updateStatus(IxSecureManagerHelper.STATUS_SCAN_FINISH);

                    // 첫 업데이트 시 상태를 초기화한다.
                    if (ScanPrefs.isFirstMalPatternDbFile(service.getApplicationContext())) {
                        service.updateStatus(IxSecureManagerHelper.STATUS_SERVICE_END);
                    }

                    // 대기 중인 실시간 검사 명령이 있으면 상태를 초기화한다.
                    else if (service.commandQueue.contains(IxSecureManagerHelper.TODO_REALTIME_SCAN)) {
                        // A pending realtime command also triggers the end status, for example
                        // when a realtime scan was queued while this full scan ran.
                        service.updateStatus(IxSecureManagerHelper.STATUS_SERVICE_END);
                    }

                    break;
                }

                // 업데이트/검사 작업 종료 핸들러
                case WORK_FINISHED:

                    // The only place busy is cleared before processCommands dispatches the next
                    // head command.
                    service.busy = false;

                    service.processCommands();
                    break;

            }
        }
    }

    /**
     * Message codes for CommandHandler; each code must match its ordinal, because dispatch indexes
     * values() by msg.what.
     */
    enum MessageCode {
        WORK_FINISHED(0),
        START_UPDATE(1),
        FINISH_UPDATE(2),
        START_SCANNER(3),
        FINISH_SCANNER(4),
        START_AUTO_UPDATE(5),
        START_CLOUD_SCANNER(6);

        /**
         * Passed to sendEmptyMessage as msg.what.
         */
        private int code;

        MessageCode(int code) {
            this.code = code;
        }

        public final int getCode() {
            return code;
        }
    }
}
