package com.belnelor.engine.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnelor.security.inapp.IxSecureManagerHelper;

/**
 * The engine's stored state (pattern database status, last scan and update, package sequence), kept
 * in the private preferences file "zix_scan_prefs".
 */
public final class ScanPrefs {

    private static final String PREFS = "zix_scan_prefs";

    private ScanPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getNetworkState(Context context) {
        return prefs(context).getInt("network_state", 0);
    }

    public static void resetNetworkState(Context context) {
        prefs(context).edit().putInt("network_state", 0).apply();
    }

    public static long getLastScanTime(Context context) {
        return prefs(context).getLong("last_scan_time", 0L);
    }

    public static void setLastScanTime(Context context, long time) {
        prefs(context).edit().putLong("last_scan_time", time).apply();
    }

    public static boolean isFirstMalPatternDbFile(Context context) {
        return prefs(context).getBoolean("first_pattern_db", false);
    }

    public static void setFirstMalPatternDbFile(Context context, boolean first) {
        prefs(context).edit().putBoolean("first_pattern_db", first).apply();
    }

    public static boolean hasMalPatternDbFile(Context context) {
        return prefs(context).getBoolean("have_pattern_db", false);
    }

    public static void setHaveMalPatternDbFile(Context context) {
        prefs(context).edit().putBoolean("have_pattern_db", true).apply();
    }

    public static boolean isMalwareDbReady(Context context) {
        return prefs(context).getBoolean("pattern_db_ready", false);
    }

    public static void setMalwareDbReady(Context context) {
        prefs(context).edit().putBoolean("pattern_db_ready", true).apply();
    }

    /**
     * Clears both the ready flag and the "pattern file present" flag.
     */
    public static void resetMalwareDbStatus(Context context) {
        prefs(context).edit().putBoolean("pattern_db_ready", false).putBoolean("have_pattern_db", false).apply();
    }

    public static int getMalwareDbVersion(Context context) {
        return prefs(context).getInt("pattern_db_version", -1);
    }

    public static void setMalwareDbVersion(Context context, int version) {
        prefs(context).edit().putInt("pattern_db_version", version).apply();
    }

    public static long getMalwareUpdateTime(Context context) {
        return prefs(context).getLong("pattern_update_time", -1L);
    }

    public static void setMalwareUpdateTime(Context context, long time) {
        prefs(context).edit().putLong("pattern_update_time", time).apply();
    }

    public static int getPackageSeq(Context context) {
        return prefs(context).getInt("package_seq", 0);
    }

    public static void setPackageSeq(Context context, int seq) {
        prefs(context).edit().putInt("package_seq", seq).apply();
    }

    /**
     * Defaults to the helper's default type, so the first DatabaseManager is not built twice.
     */
    public static int getDatabaseType(Context context) {
        return prefs(context).getInt("database_type", IxSecureManagerHelper.DATABASE_KR);
    }

    public static void setDatabaseType(Context context, int type) {
        prefs(context).edit().putInt("database_type", type).apply();
    }
}
