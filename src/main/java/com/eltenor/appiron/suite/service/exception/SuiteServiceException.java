/*
 * Carries an optional integer error code alongside its message and can turn itself into a JSON
 * string for reporting. toSuiteResult combines a result code, the message, the current time in
 * milliseconds and a clientInfo object. That object describes the app and device: package, label,
 * version, model, API level, OS release and ANDROID_ID.
 */
package com.eltenor.appiron.suite.service.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SuiteServiceException extends Exception {

    /**
     * Stays 0 unless the two-argument constructor sets it, and toSuiteResult reports 0 as -100.
     */
    private int errCode;
    public SuiteServiceException(String error) {
        super(error);
    }

    public SuiteServiceException (int code, String error) {
        super(error);
        errCode = code;
    }

    public SuiteServiceException(String error, Throwable thr) {
        super(error, thr);
    }

    public int getErrCode () {
        return errCode;
    }

    /**
     * Any JSON or package lookup failure is rethrown unchecked, so toSuiteResult then throws
     * instead of returning.
     */
    private JSONObject clientInfo(Context context) {
        final JSONObject c = new JSONObject();
        try{
            c.put("app", context.getPackageName());
            PackageManager pm = context.getPackageManager();
            c.put("appName", pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), 0)).toString());
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            // For versionName 2.1 and versionCode 14 this gives 2.1-14.
            c.put("appVer", String.format("%s-%d", pinfo.versionName, pinfo.versionCode));
            c.put("model", android.os.Build.MODEL);
            c.put("api", android.os.Build.VERSION.SDK_INT);
            c.put("osVer", Build.VERSION.RELEASE);
            c.put("deviceId", Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));

        }catch(JSONException e) {
            throw new RuntimeException(e);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        return c;
    }

    public String toSuiteResult(Context ctx) {
        JSONObject json = new JSONObject();
        try{
            // A code explicitly set to 0 cannot be told apart from no code, and it also becomes
            // -100.
            if (this.errCode == 0) {
                json.put("result", -100);
            }
            else {
                json.put("result", this.errCode);
            }
            json.put("clientInfo", clientInfo(ctx));
            json.put("timeStamp", (new Date()).getTime());

            json.put("errorMessage", this.getMessage());
        }catch(JSONException e){
            throw new RuntimeException(e);
        }

        return json.toString();

    }
}
