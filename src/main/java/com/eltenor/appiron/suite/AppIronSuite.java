/*
 * Public entry point of the suite: a process-wide singleton that holds the asset license, an
 * optional server URL and the notification settings, and wraps the native detection and OTP calls.
 * update() runs an UpdateChecker on a background executor and sends its result either to the
 * public UpdateListeners or to the inner listener used by AppIron301Service. startDetectService
 * starts and binds that service, starts a watchdog thread that reports an error if the bind has
 * not completed within five seconds, and relays detection results to ServiceListeners. A detection
 * result stops and unbinds the service through stopDetectService.
 */
package com.eltenor.appiron.suite;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.eltenor.appiron.suite.service.exception.SuiteServiceException;
import com.eltenor.appiron.suite.service.module.SuiteFile;
import com.eltenor.appiron.suite.update.UpdateChecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppIronSuite {
    static {
        // The static block runs when the class loads, so the native methods below are bound before
        // any instance can call them.
        System.loadLibrary("AppIron-Suite");
    }

    public static final int UPDATE_SUCCESS = 0;
    /**
     * Set by the first successful getInstance(Context...) call and never replaced afterwards.
     */
    private static AppIronSuite instance;

    private Context context;
    private final String TAG = "AppIronSuite";
    private String license;
    private Set<UpdateListener> updateListeners;
    private Set<ServiceListener> serviceListeners;
    private Intent detectSchedule;
    private boolean isBind = false; // 서비스 연결 확인 변수
    private boolean isStopCheckThread = false;
    private String notiTitle = null; // 서비스 노티피 커스터마이징
    private String notiBody = null; // 서비스 노티피 커스터마이징
    private int notiIconRes = 0; //서비스 노티피 커스터마이징
    /**
     * The five-second bind watchdog started by startDetectService, which stops on its own or
     * through isStopCheckThread.
     */
    private Thread bindCheckThread;

    public void setNotiTitle(String title) {
        this.notiTitle = title;
    }

    public void setNotiBody(String body) {
        this.notiBody = body;
    }

    public void setNotiIconRes(int iconRes) {
        this.notiIconRes = iconRes;
    }

    public String getNotiTitle() {
        return notiTitle;
    }

    public String getNotiBody() {
        return notiBody;
    }

    public int getNotiIconRes() {
        return notiIconRes;
    }

    private InnerUpdateListener innerUpdateListener;
    private SuiteFile suiteFile;
    private String serverUrl;

    // 업데이트 및 간편 탐지용 클래스
    private UpdateChecker updateChecker;

    AppIron301Service appIron301Service;
    ServiceConnection serviceConnection;

    // 업데이트 리스너
    public static interface UpdateListener {
        void onUpdateResult(int resultCode);
    }

    protected static interface InnerUpdateListener {

        void onUpdateResult(int resultCode);
    }

    public interface ServiceListener {

        void onDetectResult(String detectResult);

        void onErrorResult(String message);
    }

    // 생성자
    private AppIronSuite() {
    }

    // 생성자
    private AppIronSuite(Context context) throws SuiteServiceException {
        // The license is read here, so a missing license.dat makes the constructor throw and
        // leaves the singleton unset.
        this.context = context;
        updateListeners = new HashSet<>();
        serviceListeners = new HashSet<>();
        serviceConnection = makeServiceConnection();
        this.license = readLicense(context);
        this.serverUrl = null;
        suiteFile = SuiteFile.getInstance(context);
    }

    // 생성자
    private AppIronSuite(Context context, String serverUrl) throws SuiteServiceException {
        this.context = context;
        updateListeners = new HashSet<>();
        serviceListeners = new HashSet<>();
        serviceConnection = makeServiceConnection();
        this.license = readLicense(context);
        this.serverUrl = serverUrl;
        suiteFile = SuiteFile.getInstance(context);
    }


    /**
     * Returns null until one of the Context overloads has succeeded; AppIron301Service relies on
     * that having happened.
     */
    public static AppIronSuite getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    /**
     * JNI 를 통한 기능 함수
     */

    public String genOtp(String OtpCode) throws SuiteServiceException {
        return n2643f(OtpCode);
    }

    public String secretEncoder(byte[] serverOtpCode) throws SuiteServiceException {
        return n2643g(serverOtpCode);
    }

    public String getPackageList() {
        return n2643b();
    }

    /**
     * The engine's SuiteServiceException becomes its suite result, as in detect(); any other
     * exception is printed and turned into a null return.
     */
    public String detect(String argLicense) {
        try {
            return n2643c(argLicense);
        } catch (SuiteServiceException e) {
            return e.toSuiteResult(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String detect(String argLicense, String serverUrl) {
        // Uses the same error handling as detect(String), but passes the server URL to the native
        // call.
        try {
            return n2643h(argLicense, serverUrl);
        } catch (SuiteServiceException e) {
            return e.toSuiteResult(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 퍼블릭 함수 구간(개발자 및 사용자 사용 가능)
     */

    public static synchronized AppIronSuite getInstance(Context context) throws SuiteServiceException {
        Log.i("APPIRONSUITE", " - appIronSuiteVersion : " + AppIronSuite.getVersionName() + ", suiteModuleVersion : " + AppIronSuite.getSuiteModuleVersionName());
        // The first call wins: for example getInstance(ctx) followed by getInstance(ctx, url)
        // still returns the instance whose serverUrl is null.
        if (instance == null) {
            instance = new AppIronSuite(context);
        }
        return instance;
    }

    public static synchronized AppIronSuite getInstance(Context context, String serverUrl) throws SuiteServiceException {

        Log.i("APPIRONSUITE", " - appIronSuiteVersion : " + AppIronSuite.getVersionName() + ", suiteModuleVersion : " + AppIronSuite.getSuiteModuleVersionName());
        if (instance == null) {
            instance = new AppIronSuite(context, serverUrl);
        }
        return instance;
    }

    public SuiteFile getSuiteFile() {
        return suiteFile;
    }

    public synchronized void setUpdateCallBack(UpdateListener onUpdateListener) {
        updateListeners.add(onUpdateListener);
    }

    public synchronized void setServiceCallBack(ServiceListener serviceListener) {
        serviceListeners.add(serviceListener);
    }

    /** A copy taken under the lock the setters add under, so listeners run without it. */
    private synchronized <T> Set<T> copyOf(Set<T> listeners) {
        return new HashSet<>(listeners);
    }

    protected synchronized void setInnerUpdateCallBack(InnerUpdateListener innerUpdateListener) {
        this.innerUpdateListener = innerUpdateListener;
    }

    public String detect() {
        try {
            // Modules are initialised with the license on every call, and then the native variant
            // is chosen by whether a server URL was supplied.
            suiteFile.initSuiteModules(license);
            if (serverUrl == null) {
                return detect(license);
            } else {
                return detect(license, serverUrl);
            }
        } catch (SuiteServiceException suiteException) {
            Log.e(TAG, " - native detect exception " + suiteException.getMessage());
            return suiteException.toSuiteResult(context);
        }
    }

    public void update() {
        update(5000, false);
    }

    /**
     * Used by AppIron301Service so that the result goes to the inner listener instead of the
     * public UpdateListeners.
     */
    protected void update(boolean isInnerUpdate) {
        update(5000, isInnerUpdate);
    }

    public void update(int timeOut) {
        update(timeOut, false);
    }

    private void update(int timeOut, boolean isInnerUpdate) {
        // Timeouts are in milliseconds. Values outside 1000 to 10000, such as 500, are reported to
        // the listeners right away with code 11118 and no checker is created.
        if (timeOut < 1000 || timeOut > 10000) {
            sendUpdateResultToListeners(11118, isInnerUpdate);
            return;
        }
        try {
            updateChecker = UpdateChecker.getAppIronChecker(context, license, timeOut, serverUrl);
            updateChecker.setUpdateCheckerCallBack(new UpdateChecker.UpdateCheckerListener() {
                @Override
                public void onComplete(int result) {
                    sendUpdateResultToListeners(result, isInnerUpdate);
                }
            });
            // A new single-thread executor is used for each update; shutdown lets the submitted
            // checker finish and then the thread ends. update returns at once, and the result
            // arrives later through onComplete.
            ExecutorService es = Executors.newSingleThreadExecutor();
            es.submit(updateChecker);
            es.shutdown();
        } catch (SuiteServiceException suiteException) {
            Log.w("SuiteService [3.0.1]", "run update error - " + suiteException.getMessage());
            sendUpdateResultToListeners(suiteException.getErrCode(), isInnerUpdate);
        } catch (Exception e) {
            // Exceptions other than SuiteServiceException are only logged, so no listener hears
            // about that update.
            Log.w("SuiteService [3.0.1]", e);
        }
    }

    /**
     * Every line is followed by '\n', including the last one; for example the lines "A" and "B"
     * give "A\nB\n".
     */
    private static String readLicense(Context context) throws SuiteServiceException {
        StringBuilder licenseContent = new StringBuilder();
        InputStream inputStream = null;
        BufferedReader reader = null;

        try {
            inputStream = context.getAssets().open("appiron_suite_files/license.dat");
            reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

            String line;
            while ((line = reader.readLine()) != null) {
                licenseContent.append(line).append('\n');
            }
        } catch (IOException e) {
            // Any IOException, including a missing asset, becomes error code 10409.
            throw new SuiteServiceException(10409, "not found license.dat");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return licenseContent.toString();
    }

    private native String n2643f(String OtpCode) throws SuiteServiceException;

    private native String n2643g(byte[] serverOtpCode) throws SuiteServiceException;

    public static String getSuiteModuleVersionName() {
        return "2.16.4";
    }

    public static String getVersionName() {
        return "v1.6.4";
    }

    private native String n2643b();

    private native String n2643c(String base64) throws SuiteServiceException;

    private native String n2643h(String base64, String serverUrl) throws SuiteServiceException;

    /**
     * 업데이트 결과를 각각의 App 에 전달하기 위한 코드
     */
    private void sendUpdateResultToListeners(int result, boolean isInnerUpdate) {
        // The flag chooses the destination: all public listeners, through a copy, or the single
        // inner listener that the service registered.
        if (!isInnerUpdate) {
            for (UpdateListener listener : copyOf(updateListeners)) {
                listener.onUpdateResult(result);
            }
        } else {
            innerUpdateListener.onUpdateResult(result);
        }
    }

    //////////////////////////////////////////////
    // 서비스 구동 함수
    /////////////////////////////////////////////

    public void startDetectService(int intervalTime, boolean update, int delayTime) {
        Log.i("AppIronSuite", "Start AppIron 3.0.1 Service");
        detectSchedule = new Intent(context, AppIron301Service.class);
        detectSchedule.putExtra("update", update);
        detectSchedule.putExtra("timeInterval", intervalTime);
        detectSchedule.putExtra("delayTime", delayTime);
        context.startForegroundService(detectSchedule);
        // Starting keeps the service alive in the foreground, and binding delivers its LocalBinder
        // to serviceConnection.
        context.bindService(detectSchedule, serviceConnection, Context.BIND_AUTO_CREATE);
        /*
            서비스 바인드 확인 쓰레드
         */

        isStopCheckThread = false;
        // The loop body runs only once: it sleeps five seconds, reports an error if the service is
        // still unbound and the check has not been stopped, and then sets the flag so the loop
        // exits.
        bindCheckThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isStopCheckThread) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        // If the thread is interrupted it ends with a RuntimeException and no
                        // error is sent.
                        throw new RuntimeException(e);
                    }
                    if (!isBind && !isStopCheckThread) {
                        sendServiceErrorResultToListeners("Unable to connect to service. Connection terminated.");
                    }
                    isStopCheckThread = true;
                }
            }
        });
        bindCheckThread.start();
    }

    public void startDetectService(int intervalTime, boolean update) {
        // Uses no start delay.
        startDetectService(intervalTime, update, 0);
    }

    public void startDetectService(int intervalTime) {
        startDetectService(intervalTime, false, 0);
    }

    public void startDetectService() {
        // Uses a 30-second interval, no updates and no delay.
        startDetectService(30, false, 0);
    }

    public void stopDetectService() {
        isStopCheckThread = true;
        // This does nothing unless the service has been started. The check flag is still set,
        // so a pending bind error is suppressed.
        if (detectSchedule != null) {
            Log.i("AppIronSuite", "Stop AppIron 3.0.1 Service");
            context.stopService(detectSchedule);
            context.unbindService(serviceConnection);
            isBind = false;
            detectSchedule = null;
        }

    }

    private ServiceConnection makeServiceConnection() {
        // The connection object is created once in the constructor and reused for every start and
        // stop.
        return new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i("AppIronSuite", "Bind AppIron 3.0.1 Service");
                isBind = true;
                // The cast holds only because the service runs in this process and returns its
                // LocalBinder.
                AppIron301Service.LocalBinder localBinder = (AppIron301Service.LocalBinder) service;
                appIron301Service = localBinder.getInstance();
                AppIron301Service.AppIron301ServiceListener appIron301ServiceListener = new AppIron301Service.AppIron301ServiceListener() {
                    @Override
                    public void detectResult(String detectResult) {
                        sendServiceDetectResultToListeners(detectResult);
                    }

                    @Override
                    public void errorResult(String errMsg) {
                    }
                };
                // From this point the service's detection results reach the public
                // ServiceListeners.
                appIron301Service.setAppIron301ServiceListener(appIron301ServiceListener);
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d("AppIronSuite", "Unbind AppIron 3.0.1 Service");
                isBind = false;
            }
        };
    }

    private void sendServiceDetectResultToListeners(String detectResult) {
        for (ServiceListener listener : copyOf(serviceListeners)) {
            listener.onDetectResult(detectResult);
        }
        // After notifying the listeners, the service is stopped and unbound, so a detection ends
        // the session.
        stopDetectService();
    }


    /**
     * Called from the watchdog thread, so listeners receive this error off the main thread.
     */
    private void sendServiceErrorResultToListeners(String errMsg) {
        //서비스 에러 대응
        for (ServiceListener listener : copyOf(serviceListeners)) {
            listener.onErrorResult(errMsg);
        }
    }


}
