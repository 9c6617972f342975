package com.belnelor.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.belnelor.engine.core.ScanTarget;
import com.belnelor.engine.database.MasterKeyDetector;
import com.belnelor.engine.database.PatternScanner;
import com.belnelor.engine.database2.LogDatabase;
import com.belnelor.engine.database2.MalwareLogManager;
import com.belnelor.engine.scan.PackageScanner;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs one scan per callback on a worker thread and reports to the callback on the main thread.
 * Options: 1281 pattern scan of the given packages, 1282 of all installed apps, 1285 cloud scan of
 * all installed apps, 1286 of the given packages. Hits are logged in LogDatabase, which feeds
 * MalwareLogManager.
 */
public final class ScanEngine {

    public static final int OPTION_PATTERN_TARGETS = 1281;
    public static final int OPTION_PATTERN_ALL = 1282;
    public static final int OPTION_CLOUD_ALL = 1285;
    public static final int OPTION_CLOUD_TARGETS = 1286;

    private static ScanEngine instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<ScanCallback, Boolean> scans = new ConcurrentHashMap<>();

    private ScanEngine(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ScanEngine(context.getApplicationContext());
        }
    }

    public static ScanEngine getInstance() {
        return instance;
    }

    /**
     * @param targets package names for options 1281 and 1286; null scans every installed app
     * @param realtime true when the scan was asked for a given set of packages
     */
    public void scan(final ScanCallback callback, final int option, final ArrayList<String> targets, boolean realtime) throws Exception {
        if (option != OPTION_PATTERN_TARGETS && option != OPTION_PATTERN_ALL
                && option != OPTION_CLOUD_ALL && option != OPTION_CLOUD_TARGETS) {
            throw new IllegalArgumentException("unknown scan option " + option);
        }
        if (scans.containsKey(callback)) {
            throw new IllegalStateException("already scanning");
        }
        scans.put(callback, Boolean.FALSE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(callback, -1, null);
                try {
                    List<ApplicationInfo> apps = targets == null ? new PackageScanner(context).getInstalledApps() : resolve(targets);
                    if (option == OPTION_PATTERN_TARGETS || option == OPTION_PATTERN_ALL) {
                        patternScan(callback, apps);
                    } else {
                        cloudScan(callback, apps);
                    }
                } finally {
                    // The service waits for one of these to go on with its queue.
                    boolean cancelled = Boolean.TRUE.equals(scans.remove(callback));
                    post(callback, cancelled ? -3 : -2, null);
                }
            }
        }, "ScanEngine").start();
    }

    public boolean isScanning(ScanCallback callback) {
        return callback != null && scans.containsKey(callback);
    }

    public void stopScan(ScanCallback callback) {
        if (callback != null && scans.containsKey(callback)) {
            scans.put(callback, Boolean.TRUE);
        }
    }

    private boolean isCancelled(ScanCallback callback) {
        return Boolean.TRUE.equals(scans.get(callback));
    }

    private List<ApplicationInfo> resolve(List<String> packageNames) {
        List<ApplicationInfo> apps = new ArrayList<>();
        for (String packageName : packageNames) {
            try {
                apps.add(context.getPackageManager().getApplicationInfo(packageName, 0));
            } catch (PackageManager.NameNotFoundException e) {
                // removed meanwhile: nothing to scan
            }
        }
        return apps;
    }

    // Dex hashes against the pattern store first, then the duplicate-entry (Master Key) check.
    private void patternScan(ScanCallback callback, List<ApplicationInfo> apps) {
        PatternScanner scanner = new PatternScanner(context);
        scanner.init();
        for (ApplicationInfo app : apps) {
            if (isCancelled(callback)) {
                return;
            }
            String diagnosis = scanner.scanApp(app);
            if (diagnosis == null) {
                try {
                    diagnosis = MasterKeyDetector.detectMasterKey(app.sourceDir);
                } catch (Exception e) {
                    diagnosis = null;
                }
            }
            if (diagnosis == null) {
                MalwareLogManager.getInstance(context).removeEntry(app.packageName);
                continue;
            }
            LogDatabase log = LogDatabase.getInstance(context);
            log.insertScanResult(app.packageName, "", diagnosis, 1);
            log.insertMalwareEntry(app.packageName, diagnosis, 1);
            post(callback, ScanResult.CODE_MALWARE, app.packageName);
        }
    }

    // One request with the dex hashes of all apps; PackageScanner logs the verdicts it parses.
    private void cloudScan(ScanCallback callback, List<ApplicationInfo> apps) {
        PackageScanner scanner = new PackageScanner(context);
        ArrayList hashes = new ArrayList();
        for (int i = 0; i < apps.size(); i++) {
            scanner.collectHashes(null, apps.get(i), hashes, i);
        }
        if (hashes.isEmpty() || isCancelled(callback) || !scanner.waitForNetwork()) {
            return;
        }
        // Without the (hidden) server address sendRequest answers null and the scan ends here.
        JSONObject verdicts = scanner.parseResponse(scanner.sendRequest("mobscan", PackageScanner.formatList(hashes)));
        if (verdicts == null) {
            return;
        }
        Iterator<String> packageNames = verdicts.keys();
        while (packageNames.hasNext()) {
            String packageName = packageNames.next();
            if (!"nomalware".equalsIgnoreCase(verdicts.optString(packageName))) {
                post(callback, ScanResult.CODE_MALWARE, packageName);
            }
        }
        scanner.saveResults();
    }

    // code -1 started, -2 finished, -3 cancelled; otherwise a result for packageName.
    private void post(final ScanCallback callback, final int code, final String packageName) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (code == -1) {
                    callback.onScanStarted();
                } else if (code == -2) {
                    callback.onScanFinished();
                } else if (code == -3) {
                    callback.onScanCancelled();
                } else {
                    ScanResult result = new ScanResult(code);
                    result.targets.add(new ScanTarget(packageName));
                    callback.onScanResult(result);
                }
            }
        });
    }
}
