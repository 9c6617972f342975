/*
 * Holds one scan finding, made of a level, a package name or file path, a diagnosis name, a
 * category and an optional timestamp, and formats it as labelled Korean text. Fields are set only
 * by the constructors and read through getters; timestamp has no getter. Two static helpers act on
 * a flagged app: uninstallPackage asks the system to uninstall it through an Activity and then
 * calls openDeviceAdminSettings. That method reads the active device administrators by reflection
 * and, if one belongs to the package, opens the settings screen for that admin.
 */
package com.belnelor.log;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 백신 검사에 대한 diagnosis 결과 모델 객체입니다
 */
public final class ScanResult {

    /**
     * 검사된 app 의 결과 level 입니다
     */
    private int level;

    /**
     * 검사된 app 의 패키지명 또는 경로입니다
     */
    private String packageName;

    /**
     * 검사된 app 의 진단명입니다
     */
    private String diagnosisName;

    /**
     * 검사된 category 값입니다.
     */
    private int category;

    private String timestamp;

    public ScanResult() {
    }

    public ScanResult(int level, String packageName, String diagnosisName, int category) {
        this.level = level;
        this.packageName = packageName;
        this.diagnosisName = diagnosisName;
        this.category = category;
    }

    public ScanResult(int level, String packageName, String diagnosisName, int category, String timestamp) {
        this.level = level;
        this.packageName = packageName;
        this.diagnosisName = diagnosisName;
        this.category = category;
        this.timestamp = timestamp;
    }

    public static void uninstallPackage(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName))
            return;

        if (!TextUtils.isEmpty(packageName)) {
            Uri packageUri = Uri.parse("package:" + packageName);

            // ACTION_DELETE with a "package:" URI opens the system uninstall prompt. context must
            // be an Activity for the cast, and request code 1 is what that Activity receives in
            // onActivityResult.
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);

            ((Activity) context).startActivityForResult(uninstallIntent, 1);
        }

        // Runs right after the uninstall request is started, whether or not the user goes on to
        // accept it.
        openDeviceAdminSettings(context, packageName);
    }

    private static void openDeviceAdminSettings(Context context, String packageName){

        List<ComponentName> activeAdmins = null;
        try{
            // getActiveAdmins is called by reflection; every listed reflection failure is ignored
            // and leaves activeAdmins null, in which case nothing is opened.
            Class dpmClass = ClassLoader.getSystemClassLoader().loadClass("android.app.admin.DevicePolicyManager");
            Object devicePolicyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            Method method = dpmClass.getMethod("getActiveAdmins");
            activeAdmins = (List<ComponentName>)method.invoke(devicePolicyManager);
        }catch (ClassNotFoundException e1){}
        catch (SecurityException e2){}
        catch (NoSuchMethodException e3){}
        catch (IllegalArgumentException e4){}
        catch (IllegalAccessException e5){}
        catch (InvocationTargetException e6){}

        if( activeAdmins != null ) {
            Iterator<ComponentName> iterCompName =  activeAdmins.iterator();
            while( iterCompName.hasNext() ){
                ComponentName admin = iterCompName.next();
                // Only the first admin component whose package matches is used; the method returns
                // after starting its screen.
                if( admin.getPackageName().equals(packageName) == false )
                    continue;

                Intent intent = new Intent();
                // Opens the platform Settings screen for one admin component, which is passed
                // through EXTRA_DEVICE_ADMIN.
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminAdd"));
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
                context.startActivity(intent);
                return;
            }
        }
    }

    public final int getLevel() {
        return level;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getDiagnosisName() {
        return diagnosisName;
    }

    public final int getCategory() {
        return category;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // A slash marks a file path rather than a package name, e.g. "/sdcard/a.apk" gets the path
        // label while "com.example.app" gets the package-name label.
        String title = packageName.contains("/") ? "경 로 : " : "패키지명 : ";

        sb.append(title + packageName + "\n");
        sb.append("진단명 : " + diagnosisName + "\n");
        // timestamp must hold epoch milliseconds as text; a null timestamp, as left by the
        // four-argument constructor, leaves the date out. "hh" with "a" gives 12-hour time.
        if (timestamp != null)
            sb.append("날 짜 : " + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.US).format(new Date(Long.parseLong(timestamp))));

        return sb.toString();
    }
}
