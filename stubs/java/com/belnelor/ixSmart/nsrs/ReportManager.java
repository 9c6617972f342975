package com.belnelor.ixSmart.nsrs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the engine maker's usage-report client (ixSmart nsrs), whose server is unknown and
 * not reachable. It keeps the run counts locally; send() has no server to deliver them to.
 */
public final class ReportManager {

    public enum SERVICE_TYPE { SDK_MA }

    public enum MESSAGE_TYPE { SETUP_CNT_MSG, SERVICE_CNT_MSG }

    private static ReportManager instance;
    private final SharedPreferences prefs;

    private ReportManager(Context context) {
        prefs = context.getSharedPreferences("zix_report", Context.MODE_PRIVATE);
    }

    public static synchronized ReportManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReportManager(context.getApplicationContext());
        }
        return instance;
    }

    public void increaseRunCount(SERVICE_TYPE type) {
        prefs.edit().putInt("run_" + type.name(), prefs.getInt("run_" + type.name(), 0) + 1).apply();
    }

    public void send(SERVICE_TYPE type, MESSAGE_TYPE message) {
        // No report server: the counts stay stored.
    }
}
