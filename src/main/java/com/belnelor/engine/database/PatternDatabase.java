/*
 * Wraps one read-only SQLite pattern file whose malpattern table maps a binary hash to a coded
 * diagnosis, plus a CommonDatabase that turns the codes into names. open must run first: it stores
 * the context, creates the helper and handle, and fetches the resolver that findDiagnosis, verify
 * and close use. reopen restores a closed handle, mergeDatabase copies rows in from another file,
 * and the index methods add or remove an index on the hash column.
 */
package com.belnelor.engine.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belnelor.engine.database2.DebugLog;
import com.belnelor.engine.database2.MalwareLogManager;

import java.io.File;

public class PatternDatabase {
  /**
   * Created once per file name; close sets it back to null so the next open or reopen builds a new
   * one.
   */
  private OpenHelper helper;
  private SQLiteDatabase database;
  private CommonDatabase nameResolver;
  private Context context;

  public static final class OpenHelper extends SQLiteOpenHelper
  {
    /**
     * onUpgrade does nothing, so a file at an older version keeps its existing table when opened.
     */
    private static final int VERSION = 5;

    OpenHelper(Context context, String name)
    {
      super(context, name, null, VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db)
    {
      db.execSQL(
        "CREATE TABLE " + "malpattern(" + "_id integer primary key, " + "dhash blob not null "
          + ", " + "diag text not null " + ");");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int old_version, int new_version)
    {
    }
  }

  // Checks that a known reference pattern can be read from the given database file.
  private boolean checkDatabaseFile(String mUriPath)
  {
    DebugLog.trace();
    "Malware Database verifyDatabase :: ".concat(String.valueOf(mUriPath));

    // The path only has to exist; the check query then runs on the handle already open, not on
    // this file.
    File file = context.getDatabasePath(mUriPath);
    if (file != null && file.exists())
    {
      try
      {
        String query = null;
        // Each known file name has its own fixed reference hash; false follows when that row is
        // missing or the query throws.
        if ("mobptn_gb.db".equals(mUriPath))
        {
          DebugLog.trace();
          query = "SELECT diag FROM malpattern WHERE dhash = X'69efee8331665e43427b7a670d64b274ebc96e46'";
        }
        else
        {
          if ("mobptn_kr.db".equals(mUriPath))
          {
            DebugLog.trace();

            query = "SELECT diag FROM malpattern WHERE dhash = X'6a6f8db8d070a9ff890d7925adbd59b4a9626dac'";
          }
        }

        Cursor cursor = this.database.rawQuery(query, null);

        String diag = null;

        if (cursor != null)
        {
          if (cursor.moveToFirst())
          {
            diag = cursor.getString(0);
          }

          cursor.close();
        }

        if (diag == null)
        {
          DebugLog.trace();
          return false;
        }
      }
      catch (Exception e)
      {
        DebugLog.trace();
        return false;
      }

      DebugLog.trace();
      return true;
    }
    return false;
  }

  public String findDiagnosis(String appName, String sha1)
  {
    // sha1 is placed inside a SQL hex literal, so it must be hex text to match a blob in dhash.
    String query = "SELECT diag FROM malpattern WHERE dhash = X'" + sha1 + "'";

    String diagnosis = null;

    try
    {
      Cursor cursor = this.database.rawQuery(query, null);

      if (cursor != null)
      {
        if (cursor.moveToFirst()) {
          diagnosis = cursor.getString(0);
        } else {
          diagnosis = null;
        }

        cursor.close();
      }
    }
    catch (SQLException ex)
    {
      ex.printStackTrace();
    }

    if (diagnosis != null)
    {
      if (!this.nameResolver.isOpen()) {
        this.nameResolver.open();
      }

      // A hash the resolver reports here is not returned: the app's entry is removed from the
      // malware log and null comes back.
      if (this.nameResolver.isMalwareHash(sha1))
      {
        MalwareLogManager.getInstance(this.context).removeEntry(appName);
        return null;
      }

    }

    if (diagnosis == null) {
      return null;
    }

    // diag must hold at least three slash-separated parts, a kind id, a name id and a suffix; for
    // example "3/17/A" gives the kind for id 3, then "/Android.", then the name for id 17, then
    // ".A".
    String[] block = diagnosis.split("/");

    return this.nameResolver.queryFieldById("malkind", "kind", block[0]) + "/Android." + this.nameResolver.queryFieldById("malname", "name", block[1]) + "." + block[2];
  }

  public final void open(Context context, String mUriPath) {
    this.context = context;

    // A second open keeps the first helper, so it opens the first file name again whatever
    // mUriPath is.
    if (this.helper == null) {
      this.helper = new OpenHelper(context, mUriPath);
    }
    this.nameResolver = CommonDatabase.getInstance(context);
    this.database = this.helper.getReadableDatabase();
  }

  public boolean isOpen() {
    if (this.database == null) {
      return false;
    }

    return this.database.isOpen();
  }

  public final boolean verifyType(int mVersion) {
    String dbFileName = null;
    if (1 == mVersion)
    {
      dbFileName = "mobptn_kr.db";
    }
    else if (2 == mVersion)
    {
      dbFileName = "mobptn_gb.db";
    }
    else
    {
      return false;
    }
    return verify(dbFileName);
  }

  public boolean verify(String databaseName)
  {
    return (checkDatabaseFile(databaseName)) && (this.nameResolver.hasMalwareKind());
  }

  public void releaseResolver() {
    if ((this.nameResolver != null) && (this.nameResolver.isOpen())) {
      this.nameResolver.close();
    }
  }

  public void reopen(Context context, String mUriPath)
    throws SQLException
  {
    if (this.helper == null) {
      this.helper = new OpenHelper(context, mUriPath);
    }

    // Only a missing or closed handle is replaced; a failure is printed and leaves the old value,
    // and the resolver is opened in either case.
    if ((this.database == null) || (!this.database.isOpen())) {
      try {
        this.database = this.helper.getReadableDatabase();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    if (this.nameResolver != null)
      this.nameResolver.open();
  }

  public boolean mergeDatabase(String subDb)
  {
    try
    {
      // Rows from the attached file replace local rows with the same _id and add the rest; detach
      // runs in finally so a failed copy does not leave the file attached.
      String attachCmd = "ATTACH DATABASE '" + subDb + "' AS 'dbSub'";

      this.database.execSQL(attachCmd);

      try
      {
        String copyCmd = "REPLACE INTO malpattern(_id, dhash, diag) SELECT _id, dhash, diag FROM dbsub.malpattern";

        this.database.execSQL(copyCmd);
      }
      finally
      {
        String detachCmd = "DETACH dbSub";
        this.database.execSQL(detachCmd);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }

    return true;
  }

  public void close()
  {
    try
    {
      if ((this.database != null) && (this.database.isOpen())) {
        DebugLog.trace();
        // The handle is closed whether or not its file still exists. Clearing helper lets a later
        // open build a new one.
        File file = new File(this.database.getPath());
        if (file != null) {
          if (file.exists()) {
            DebugLog.trace();
          }
        }
        this.database.close();

        if (this.helper != null) {
          this.helper.close();
          this.helper = null;
        }
      }
      if (this.nameResolver != null)
        this.nameResolver.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean createIndex()
  {
    // There is no IF NOT EXISTS, so a second call fails on the existing index and returns false.
    String indexQuery = "CREATE INDEX dhashINDEX ON malpattern(dhash ASC)";
    try
    {
      this.database.execSQL(indexQuery);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }

    return true;
  }

  public boolean dropIndex()
  {
    // IF EXISTS makes this return true even when no index exists.
    String indexQuery = "DROP INDEX IF EXISTS dhashINDEX";
    try
    {
      this.database.execSQL(indexQuery);
    }
    catch (Exception e)
    {
      e.printStackTrace();

      return false;
    }

    return true;
  }
}
