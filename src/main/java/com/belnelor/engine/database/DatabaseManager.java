/*
 * Holds one process-wide manager that sends every pattern-database call to one of two backends
 * chosen by an integer type: types 1 and 2 use a PatternDatabase subclass for the KR or GB pattern
 * file, and type 3 uses an EngineManager. getInstance builds or rebuilds the instance and keeps
 * the chosen type in ScanPrefs. Each public method then checks the type and forwards to the
 * matching backend, and release drops the instance so the next getInstance builds a fresh one.
 */
package com.belnelor.engine.database;

import android.content.Context;
import android.database.SQLException;

import com.belnelor.engine.core.ScanPrefs;
import com.belnelor.engine.database2.DebugLog;

public class DatabaseManager
{
  /**
   * Shared by all callers; replaced whenever getInstance is given a type that differs from the one
   * stored in ScanPrefs.
   */
  private static DatabaseManager instance = null;
  private PatternDatabase database;
  private EngineManager thirdDatabase;
  /**
   * 1, 2 or 3; database is set only for 1 and 2, thirdDatabase only for 3, and any other value
   * leaves both null.
   */
  private int databaseType;

  private DatabaseManager(Context context, int mVersion)
  {
    this.databaseType = mVersion;

    if (1 == this.databaseType) {
      DebugLog.trace();
      this.database = new KrPatternDatabase(context);
    }

    if (2 == this.databaseType) {
      DebugLog.trace();
      this.database = new GbPatternDatabase(context);
    }

    if (3 == this.databaseType) {
      DebugLog.trace();
      this.thirdDatabase = new EngineManager(context);
    }
  }

  public static DatabaseManager getInstance(Context context, int mVersion)
  {
    // The null check is repeated inside the lock so two threads that both see null build only one
    // instance.
    if (instance == null) {
      synchronized (DatabaseManager.class) {
        DebugLog.trace();
        "new MalwareDatabaseManager DB_Type :: ".concat(String.valueOf(mVersion));

        if (instance == null) {
          instance = new DatabaseManager(context, mVersion);
        }
      }

    }

    // A changed database type replaces the instance and is stored.
    if (mVersion != ScanPrefs.getDatabaseType(context)) {
      // Example: with type 1 stored and a first call passing 2, the block above builds an
      // instance, this block builds it again and stores 2; a later call passing 2 skips this
      // block.
      synchronized (DatabaseManager.class) {
        DebugLog.trace();
        "new MalwareDatabaseManager DB_Type :: ".concat(String.valueOf(mVersion));

        instance = new DatabaseManager(context, mVersion);

        ScanPrefs.setDatabaseType(context, mVersion);
      }

    }

    DebugLog.trace();

    return instance;
  }

  public static void release() {
    if (instance != null) {
      // After this, isActive returns false and the next getInstance builds a new manager.
      CommonDatabase.releaseInstance();
      instance = null;
    }
  }

  public static boolean isActive()
  {
    return null != instance;
  }

  public final String findDiagnosis(String appName, String hashValue)
  {
    String diagnosis = null;

    if (3 == this.databaseType) {
      diagnosis = this.thirdDatabase.getValue(appName, hashValue);
    } else {
      diagnosis = this.database.findDiagnosis(appName, hashValue);
    }

    return diagnosis;
  }

  public final void open(Context context, String dbPath)
    throws SQLException
  {
    DebugLog.trace();
    " MalwareDatabase Open ".concat(String.valueOf(dbPath));
    if (3 == this.databaseType) {
      this.thirdDatabase.recoverDatabase(context, dbPath);
    } else
      this.database.reopen(context, dbPath);
  }

  public final boolean isOpen()
  {
    if (3 == this.databaseType) {
      return this.thirdDatabase.isAnyOpen();
    }

    return this.database.isOpen();
  }

  public final boolean mergeDatabase(String dbPath) {
    if (3 == this.databaseType) {
      return this.thirdDatabase.isMalwareHash(dbPath);
    }

    return this.database.mergeDatabase(dbPath);
  }

  public final void releaseResolver()
  {
    if (3 == this.databaseType)
    {
      this.thirdDatabase.reopenDatabases();
    }
    else this.database.releaseResolver();
  }

  public final void close() {
    if (3 == this.databaseType)
    {
      this.thirdDatabase.closeDatabases();
    }
    else
    {
      // Types 1 and 2 only; the open check skips a handle that is missing or already closed.
      if ((this.database != null) && (this.database.isOpen())) {
        DebugLog.trace();
        this.database.close();
      }
    }
  }

  public final boolean verifyType() {
    if (3 == this.databaseType) {
      return this.thirdDatabase.isBothDatabasesPresent();
    }
    return this.database.verifyType(this.databaseType);
  }

  public final boolean createIndex()
  {
    if (3 == this.databaseType) {
      return this.thirdDatabase.isDataReady();
    }

    return this.database.createIndex();
  }

  public final boolean dropIndex()
  {
    if (3 == this.databaseType) {
      return this.thirdDatabase.isDataAvailable();
    }

    return this.database.dropIndex();
  }
}
