package app.callflow;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.pririra.util.PririRaLog;

import java.io.File;
import java.util.List;

/**
 * Device state read by the SDK: screen and lock, the SIMs' numbers, root.
 */
public final class DeviceInfo {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};

    private DeviceInfo() {
    }

    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isDeviceLocked();
    }

    public static boolean isScreenOn(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return power != null && power.isInteractive();
    }

    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the telephony of the SIM with that number, or null
     */
    public static TelephonyManager getTelephonyForNumber(Context context, String number) {
        SubscriptionInfo info = findSubscription(context, number);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return info == null || telephony == null ? null : telephony.createForSubscriptionId(info.getSubscriptionId());
    }

    /**
     * @return that number when one of the SIMs has it, or null
     */
    public static String findPhoneNumber(Context context, String number) {
        return findSubscription(context, number) == null ? null : number;
    }

    public static String getSimPhoneNumber(Context context) {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephony == null ? null : telephony.getLine1Number();
        } catch (SecurityException e) {
            PririRaLog.printStackTrace(e);
            return null;
        }
    }

    private static SubscriptionInfo findSubscription(Context context, String number) {
        if (context == null || StringUtil.isEmpty(number)) {
            return null;
        }
        try {
            SubscriptionManager subscriptions =
                    (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> list = subscriptions == null ? null : subscriptions.getActiveSubscriptionInfoList();
            if (list != null) {
                for (SubscriptionInfo info : list) {
                    if (number.equals(subscriptions.getPhoneNumber(info.getSubscriptionId()))) {
                        return info;
                    }
                }
            }
        } catch (SecurityException e) {
            PririRaLog.printStackTrace(e);
        }
        return null;
    }
}
