/*
 * Static helpers that look up another app's icon and label through PackageManager and test an
 * ApplicationInfo for the system flag. The lookups return null instead of throwing when the
 * context is null, the package name is empty or the package is not installed.
 */
package com.belnelor.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public final class PackageUtil {
    /**
     * @param context
     * @param packageName
     *            앱 패키지명
     */

    public static Drawable getAppIcon(final Context context, final String packageName)
    {
        // Null or empty package name, or a null context, yields null before PackageManager is
        // touched.
        if (TextUtils.isEmpty(packageName) || context == null)
            return null;
        try
        {
            Drawable appIcon = context.getPackageManager().getApplicationIcon(packageName);
            return appIcon;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }

    /** 패키지명으로 앱 레이블 얻어오기
     * @param context
     * @param packageName 패키지명.
     */
    public static String getAppLabel(final Context context, final String packageName)
    {
        if (context == null || TextUtils.isEmpty(packageName))
            return null;
        String appLabel = null;
        try
        {
            final PackageManager pm = context.getPackageManager();
            // The label comes from three lookups in turn: PackageInfo by name, ApplicationInfo by
            // the name it holds, then the label PackageManager resolves for it;
            // NameNotFoundException at either lookup leaves the result null.
            PackageInfo packageInfo = !TextUtils.isEmpty(packageName) && context != null
                    ? context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS) : null;
            ApplicationInfo ai = pm.getApplicationInfo(packageInfo.packageName, 0);
            CharSequence label = pm.getApplicationLabel(ai);
            appLabel = label.toString();
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            appLabel = null;
        }
        return appLabel;
    }

    /** 시스템 app 인지 판별.
     * @param ai PackageInfo 항목을 통해 획득
     * @return boolean true..system apps
     */
    public static boolean isSystemApp(final ApplicationInfo ai)
    {
        // Tests only the FLAG_SYSTEM bit of ai.flags; ai must not be null.
        return (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
