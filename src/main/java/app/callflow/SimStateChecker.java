package app.callflow;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimStateChecker {

    public static boolean isSimReady(final Context context) {
        if (context == null) {
            return false;
        }

        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(StringDecoder.decode(""));
        if (telephonyManager == null) {
            return true;
        }
        return telephonyManager.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN &&
                telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT &&
                telephonyManager.getSimState() != TelephonyManager.SIM_STATE_PERM_DISABLED &&
                telephonyManager.getSimState() != TelephonyManager.SIM_STATE_CARD_IO_ERROR &&
                telephonyManager.getSimState() != TelephonyManager.SIM_STATE_CARD_RESTRICTED;
    }
}
