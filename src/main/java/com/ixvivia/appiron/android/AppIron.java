/*
 * A process-wide singleton holds the application context and the package name and version read at
 * construction, and runs app authentication through native methods. authenticateApp checks the
 * calling thread, the API key and the timeout, then wraps the key, timeout and trust managers in a
 * ServerRequest. It passes that request to native newAuthApp and reads the leading four-digit code
 * of the returned string. Code 0 yields an AppIronResult filled from the native getSessionId and
 * getToken; any other code raises an AppIronException. The service and bound fields are written
 * only by the static setters and by unbinding, and are read by the two public getters.
 */
package com.ixvivia.appiron.android;

import internal.AppIronServiceConnection;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ixvivia.appiron.android.service.AppIronService;
import com.ixvivia.appiron.android.service.IAppIronService;

import java.security.InvalidParameterException;

import javax.net.ssl.TrustManager;

/**
 * Public library facade for authenticating an Android app with the AppIron server.
 */
public class AppIron {
    private static final int NO_FLAGS = 0;
    /**
     * BIND_AUTO_CREATE makes bindService start the service if it is not running, and OR-ing with
     * NO_FLAGS leaves the value unchanged.
     */
    private static final int BIND_FLAGS = NO_FLAGS | Context.BIND_AUTO_CREATE;
    /**
     * Timeouts are in milliseconds: the default is 30 s, and callers may pass 1 s to 60 s
     * inclusive.
     */
    private static final int DEFAULT_TIMEOUT = 30 * 1000;
    private static final int MIN_TIMEOUT = 1000;
    private static final int MAX_TIMEOUT = 60 * 1000;
    private static final String EMPTY_STRING = "";
    private static final String EMPTY_SUFFIX = "";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AppIron instance = null;

    static {
        System.loadLibrary(AppIronResult.decodeString(EMPTY_STRING));
        System.loadLibrary(ServerRequest.decodeString(EMPTY_STRING));
        System.loadLibrary(EMPTY_STRING);
    }

    private static final int protocolVersion = 2;
    private static int debugLevel = 2;
    private final Context appContext;
    private String packageName;
    private String appVersion;
    private boolean bound = false;
    private TrustManager[] trustManagers = null;
    private IAppIronService service;
    /**
     * Android needs the same connection object for bindService and unbindService, so one instance
     * is kept per AppIron.
     */
    private final ServiceConnection serviceConnection = new AppIronServiceConnection(this);

    /**
     * This setter is static and takes the target instance explicitly, and it returns the value it
     * assigned.
     */
    public static IAppIronService setAppIronService(AppIron iron, IAppIronService service) {
        return iron.service = service;
    }

    public static boolean setBound(AppIron iron, boolean bound) {
        return iron.bound = bound;
    }

    private void bindAppIronService() {
        // Binding is skipped when bound is already true, and this method never sets bound itself;
        // only setBound does.
        if (!bound) {
            final Intent intent = new Intent(appContext, AppIronService.class);
            appContext.getApplicationContext().bindService(intent, serviceConnection, BIND_FLAGS);
        }
    }

    @Deprecated
    public synchronized String authAppDefaultTimeout(String apiKey) {
        // Uses the package name and version read in the constructor, with the same value for the
        // connect and read timeouts.
        return authApp(appContext, apiKey, packageName, appVersion, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    @Deprecated
    public synchronized String authAppWithTimeout(String apiKey, int timeoutMillis) {
        // For example, 500 or 61000 is rejected, while 1000 and 60000 are accepted.
        if (timeoutMillis < MIN_TIMEOUT || timeoutMillis > MAX_TIMEOUT) {
            throw new RuntimeException(ServerRequest.decodeString(""));
        }
        return authApp(appContext, apiKey, packageName, appVersion, timeoutMillis, timeoutMillis);
    }

    @Deprecated
    public synchronized String authAppWithCredentials(String apiKey, String packageName, String appVersion) {
        return authApp(appContext, apiKey, packageName, appVersion, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }


    private AppIron(Context context) {
        // Keeps the application context rather than the given one, so the singleton does not hold
        // on to an Activity.
        appContext = context.getApplicationContext();

        try {
            final PackageManager packageManager = context.getPackageManager();

            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), NO_FLAGS);
            this.packageName = packageInfo.packageName;
            // The version string joins versionName, a decoded separator and versionCode.
            this.appVersion = packageInfo.versionName + AppIronResult.decodeString("") + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, packageName and appVersion stay null and construction still
            // completes.
            e.printStackTrace();
        }
    }

    /**
     * Get {@link AppIron} singleton instance
     *
     * @param context Android application context
     * @return AppIron singleton
     */
    public static synchronized AppIron getInstance(Context context) {
        // Only the first call's context is used, and later calls return the same object whatever
        // context they pass.
        if (instance == null) {
            instance = new AppIron(context);
        }
        return instance;
    }

    private void unbindAppIronService() {
        if (bound) {
            appContext.getApplicationContext().unbindService(serviceConnection);
            // Resets the flag so that a later bindAppIronService call binds again.
            bound = false;
        }
    }

    private native String newAuthApp(Context context, String packageName, String appVersion, ServerRequest serverRequest);

    /**
     * 获取 session id
     **/
    public native String getSessionId();

    /**
     * 获取 token
     **/
    public native String getToken();

    public native String authApp(Context context, String apiKey, String packageName, String appVersion, int connectTimeoutMillis, int readTimeoutMillis);

    public synchronized AppIronResult authenticateApp(String apiKey, int timeoutMillis) throws AppIronException {
        // newAuthApp runs synchronously until native code returns, so calls from the main thread
        // are refused.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException(AppIronResult.decodeString(""));
        }
        // A null or empty key is rejected before any request is built.
        if (apiKey == null || apiKey.length() == 0) {
            throw new InvalidParameterException(ServerRequest.decodeString(""));
        }
        if (timeoutMillis < MIN_TIMEOUT || timeoutMillis > MAX_TIMEOUT) {
            throw new InvalidParameterException(AppIronResult.decodeString(""));
        }

        // The API key is passed in the url parameter of ServerRequest.create.
        final ServerRequest serverRequest = ServerRequest.create(apiKey, timeoutMillis, trustManagers);
        final String result = newAuthApp(appContext, packageName, appVersion, serverRequest);

        // The first four characters of the native result hold the result code
        final int resultCode = Integer.parseInt(result.substring(0, 4));
        // On success, the session id and token come from the native getters, not from the result
        // string.
        if (resultCode == 0) {
            return new AppIronResult(getSessionId(), getToken());
        }
        // Integer division groups codes 1100 to 1199 (for example 1123 / 100 = 11), and the text
        // after the first four characters is formatted into the message.
        if ((resultCode / 100) == 11) {
            throw new AppIronException(resultCode, String.format(ServerRequest.decodeString(""), result.substring(4)));
        }
        // Codes 9001 to 9004 and 8000 each get their own message, and every other code falls to
        // the default, so every path past this point throws.
        switch (resultCode) {
            case 9001:
                throw new AppIronException(resultCode, ServerRequest.decodeString(""));
            case 9002:
                throw new AppIronException(resultCode, AppIronResult.decodeString(""));
            case 9003:
                throw new AppIronException(resultCode, ServerRequest.decodeString(""));
            case 9004:
                throw new AppIronException(resultCode, AppIronResult.decodeString(""));
            case 8000:
                throw new AppIronException(resultCode, AppIronResult.decodeString(""));
            default:
                throw new AppIronException(resultCode, ServerRequest.decodeString(""));
        }
    }

    /**
     * 获取 appironservice
     **/
    public IAppIronService getAppIronService() {
        // Returns null until setAppIronService has been called.
        return service;
    }

    /**
     * 是否服务绑定成功
     **/
    public boolean isAppIronServiceBound() {
        return bound;
    }

    /**
     * 设置证书管理
     **/
    public void setTrustManagers(TrustManager[] trustManagers) {
        // The array reference is used by later authenticateApp calls, and null leaves the
        // connection's default TLS setup in place.
        this.trustManagers = trustManagers;
    }
}
