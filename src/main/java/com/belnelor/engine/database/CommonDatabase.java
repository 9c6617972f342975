/*
 * Gives read access to the common SQLite database through one shared instance: getInstance builds
 * it once, opening the file through a helper with write-ahead logging turned off, and later
 * callers get the same object until releaseInstance clears the static reference. Lookup methods
 * run raw queries on the shared handle and turn a missing row or a thrown exception into a
 * fallback value. open reopens the handle when it is null or closed, and close shuts both the
 * handle and its helper, which is why hasMalwareKind calls open before querying.
 */
package com.belnelor.engine.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.belnelor.engine.database2.DebugLog;

import java.io.File;

public final class CommonDatabase {

    /**
     * Keeps the object built on the first getInstance call, along with that call's context;
     * contexts passed to later calls are ignored until releaseInstance sets this back to null.
     */
    private static CommonDatabase instance = null;
    private DatabaseOpenHelper openHelper;
    private SQLiteDatabase database;
    private Context context;

    /**
     * onCreate and onUpgrade are empty, so the helper adds no tables; every query relies on tables
     * already present in the file at version 1.
     */
    static final class DatabaseOpenHelper extends SQLiteOpenHelper {
        @Override // android.database.sqlite.SQLiteOpenHelper
        public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        }

        private DatabaseOpenHelper(Context context) {
            super(context, "zix_common.db", (SQLiteDatabase.CursorFactory) null, 1);
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public final void onConfigure(SQLiteDatabase sQLiteDatabase) {
            super.onConfigure(sQLiteDatabase);
            // Keeps the file in rollback-journal mode, which matches the zix_common.db-journal
            // companion file that EngineManager deletes along with it.
            sQLiteDatabase.disableWriteAheadLogging();
        }
    }

    private CommonDatabase(Context context) {
        this.context = context;
        if (this.openHelper == null) {
            this.openHelper = new DatabaseOpenHelper(context);
        }
        // Opens the file eagerly; if this throws, the exception leaves getInstance and no instance
        // is stored.
        this.database = this.openHelper.getReadableDatabase();
    }

    public static CommonDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CommonDatabase(context);
        }
        return instance;
    }

    public static void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Returns the first column of the row whose _id equals id, which is bound as a parameter while
     * table and column are pasted into the SQL text. A missing row, a null cursor or any thrown
     * error gives "Unknown", and a NULL column value comes back as null.
     */
    public final String queryFieldById(String table, String column, String id) {
        String value = "Unknown";
        try {
            Cursor rawQuery = this.database.rawQuery("SELECT " + column + " FROM " + table + " WHERE _id = ?", new String[]{id});
            if (rawQuery != null) {
                if (rawQuery.moveToFirst() && rawQuery.moveToFirst()) {
                    value = rawQuery.getString(0);
                }
                rawQuery.close();
            }
        } catch (Exception unused) {
        }
        return value;
    }

    public final boolean isOpen() {
        SQLiteDatabase sQLiteDatabase = this.database;
        if (sQLiteDatabase == null) {
            return false;
        }
        return sQLiteDatabase.isOpen();
    }

    public final boolean isMalwareHash(String str) {
        // The hash is placed into a blob literal, so only hex digits are accepted
        if (str == null || !str.matches("[0-9a-fA-F]*")) {
            return false;
        }
        // Example: "0aB1" gives WHERE dhash = X'0aB1', matching a two-byte blob. An odd number of
        // hex digits passes the check but is not a valid blob literal, and the thrown error then
        // gives false.
        String str2 = "SELECT flag FROM malexception WHERE dhash = X'" + str + "'";
        int i;
        try {
            Cursor rawQuery = this.database.rawQuery(str2, null);
            if (rawQuery != null) {
                // Any nonzero flag counts as a match; no matching row counts as 0.
                i = rawQuery.moveToFirst() ? rawQuery.getInt(0) : 0;
                try {
                    rawQuery.close();
                } catch (Exception unused) {
                }
            } else {
                i = 0;
            }
        } catch (Exception unused) {
            i = 0;
        }
        return i != 0;
    }

    /**
     * Recreates the helper if needed and reopens only when the handle is null or closed. A failure
     * to open is swallowed and the old handle stays, so the returned object may still be closed.
     */
    public final CommonDatabase open() throws SQLException {
        if (this.openHelper == null) {
            this.openHelper = new DatabaseOpenHelper(this.context);
        }
        SQLiteDatabase sQLiteDatabase = this.database;
        if (sQLiteDatabase == null || !sQLiteDatabase.isOpen()) {
            try {
                this.database = this.openHelper.getReadableDatabase();
            } catch (Exception unused) {
            }
        }
        return this;
    }

    /**
     * Does nothing when the handle is null or already closed; the helper is closed only together
     * with an open handle.
     */
    public final void close() {
        SQLiteDatabase sQLiteDatabase = this.database;
        // Both handles are closed even when the file has been deleted from disk.
        if (sQLiteDatabase != null && sQLiteDatabase.isOpen()) {
            DebugLog.trace();
            this.database.close();
            DatabaseOpenHelper databaseOpenHelper = this.openHelper;
            if (databaseOpenHelper != null) {
                databaseOpenHelper.close();
            }
        }
    }

    /**
     * Checks for the file first, so a missing database gives false without being opened. Otherwise
     * it reads kind from the malkind row with _id '1' and reports whether it is non-empty; a null
     * cursor, absent row or query error gives false.
     */
    public final boolean hasMalwareKind() {
        File databasePath = this.context.getDatabasePath("zix_common.db");
        if (databasePath != null && databasePath.exists()) {
            open();
            try {
                Cursor rawQuery = this.database.rawQuery("SELECT kind FROM malkind WHERE _id = '1'", null);
                String str = null;
                if (rawQuery != null) {
                    if (rawQuery.moveToFirst() && rawQuery.moveToFirst()) {
                        str = rawQuery.getString(0);
                    }
                    rawQuery.close();
                }
                return !TextUtils.isEmpty(str);
            } catch (Exception unused) {
                return false;
            }
        }
        return false;
    }
}
