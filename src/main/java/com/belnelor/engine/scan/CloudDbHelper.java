/*
 * Provides one shared SQLite helper for a database named "cloud" at schema version 4, whose single
 * NOMALWARE table stores a package name and a DHASH text per row; any version change drops the
 * table and recreates it empty.
 */
package com.belnelor.engine.scan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class CloudDbHelper extends SQLiteOpenHelper
{
    private static CloudDbHelper instance;

    private CloudDbHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory)
    {
        super(context, dbName, factory, 4);
    }

    public static CloudDbHelper getInstance(Context context)
    {
        // The Context passed on the first call is kept for the life of the process; contexts
        // passed on later calls are ignored.
        if (instance == null)
        {
            instance = new CloudDbHelper(context, "cloud", null);
        }

        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE NOMALWARE(PACKAGE TEXT, DHASH TEXT)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS NOMALWARE");
        onCreate(db);
    }
}
