package com.belnelor.engine.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The engine's log store, databases/zix_log.db: every scan verdict (scanlog), the malware that is
 * currently reported (malware, one row per package, read by MalwareLogManager) and update events
 * (event).
 */
public final class LogDatabase extends SQLiteOpenHelper {

    private static LogDatabase instance;

    private LogDatabase(Context context) {
        super(context, "zix_log.db", null, 1);
    }

    public static synchronized LogDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new LogDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE scanlog(_id INTEGER PRIMARY KEY, package TEXT, vname TEXT, diag TEXT, scantype INTEGER, time INTEGER)");
        db.execSQL("CREATE TABLE malware(package TEXT PRIMARY KEY, diag TEXT, category INTEGER, time INTEGER)");
        db.execSQL("CREATE TABLE event(_id INTEGER PRIMARY KEY, code INTEGER, version TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * scanType 1 is an installed package, 2 any other target.
     */
    public void insertScanResult(String packageName, String vname, String diagName, int scanType) {
        ContentValues values = new ContentValues();
        values.put("package", packageName);
        values.put("vname", vname);
        values.put("diag", diagName);
        values.put("scantype", scanType);
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insert("scanlog", null, values);
    }

    /**
     * Records packageName as infected; a later verdict for the same package replaces the row.
     */
    public void insertMalwareEntry(String packageName, String diagName, int scanType) {
        ContentValues values = new ContentValues();
        values.put("package", packageName);
        values.put("diag", diagName);
        values.put("category", scanType);
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().replace("malware", null, values);
    }

    public void insertEvent(int code, String dbVersion) {
        ContentValues values = new ContentValues();
        values.put("code", code);
        values.put("version", dbVersion);
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insert("event", null, values);
    }
}
