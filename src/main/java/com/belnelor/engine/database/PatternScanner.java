/*
 * Scans installed apps or APK files by hashing their dex content and looking each hash up through
 * the shared DatabaseManager. The database type is read once at construction, and init or the lazy
 * setup in scanApp gets the manager and opens the pattern file that type needs. The scan methods
 * return null whenever the manager is missing or closed. Each scan resolves a package name and
 * file path, reads dex hashes through EngineManager and returns the first diagnosis found.
 */
package com.belnelor.engine.database;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.belnelor.log.FileLogger;
import com.belnelor.engine.database2.DebugLog;
import com.belnelor.security.inapp.IxSecureManagerHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class PatternScanner
{
  private Context context;
  private int dbType;
  private DatabaseManager manager;

  public PatternScanner(Context context)
  {
    this.context = context;

    // Fixed for this scanner's lifetime; passing a changed type to getInstance rebuilds the shared
    // manager.
    this.dbType = IxSecureManagerHelper.getInstance().getDatabaseType();
  }

  public final boolean init()
  {
    this.manager = DatabaseManager.getInstance(this.context, this.dbType);

    if (null == this.manager) {
      return false;
    }
    if (!this.manager.isOpen())
    {
      if (1 == this.dbType)
      {
        DebugLog.trace();
        this.manager.open(this.context, "mobptn_kr.db");
      }

      if (2 == this.dbType)
      {
        DebugLog.trace();
        this.manager.open(this.context, "mobptn_gb.db");
      }

      if (3 == this.dbType)
      {
        DebugLog.trace();

        // Type 3 opens both names in turn, each going to EngineManager.recoverDatabase.
        this.manager.open(this.context, "mobptn_kr.db");
        this.manager.open(this.context, "mobptn_gb.db");
      }
    }

    return true;
  }

  public final String scanApk(String apk) {
    if (!isManagerReady()) {
      return null;
    }

    PackageInfo packageInfo = null;

    Context context = this.context;
    // Only paths ending in .apk that exist are parsed; anything else, or an archive the package
    // manager cannot read, yields null.
    if (apk.endsWith(".apk")) {
      File file = new File(apk);
      if ((file != null) && (file.exists()))
      {
        packageInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
      }
    }

    if (packageInfo == null) return null;

    return scanPath(packageInfo.packageName, apk);
  }

  public final String scanApp(ApplicationInfo applicationInfo)
  {
    // Unlike scanApk, a missing or closed manager is set up here instead of ending the scan.
    if (!isManagerReady()) {
      if (this.manager == null)
      {
        DebugLog.trace();
        this.manager = DatabaseManager.getInstance(this.context, this.dbType);
      }

      if (this.manager == null) {
        return null;
      }

      if (1 == this.dbType)
      {
        DebugLog.trace();
        this.manager.open(this.context, "mobptn_kr.db");
      }

      if (2 == this.dbType)
      {
        DebugLog.trace();
        this.manager.open(this.context, "mobptn_gb.db");
      }

      // These header lines are written only on this setup path, while the closing line below is
      // written on every scan.
      FileLogger.getInstance(); FileLogger.writeLog("//////////////////////////////////////////////////////////////");
      FileLogger.getInstance(); FileLogger.writeLog("PatternScanner :: AppName :::. " + applicationInfo.loadLabel(this.context.getPackageManager()));
      FileLogger.getInstance(); FileLogger.writeLog("PatternScanner :: PackageName. " + applicationInfo.packageName);

      if (3 == this.dbType)
      {
        DebugLog.trace();

        this.manager.open(this.context, "mobptn_kr.db");
        this.manager.open(this.context, "mobptn_gb.db");
      }
    }

    String diagnosis = null;

    diagnosis = scanPath(applicationInfo.packageName, applicationInfo.sourceDir);

    String str;
    // An empty string counts as no result and is turned into null.
    if (!TextUtils.isEmpty(diagnosis)) {
      str = "PatternScanner ::Diag:::. " + diagnosis;
      FileLogger.getInstance(); FileLogger.writeLog(str);
      FileLogger.getInstance(); FileLogger.writeLog("//////////////////////////////////////////////////////////////");
    }
    else {
      FileLogger.getInstance(); FileLogger.writeLog("//////////////////////////////////////////////////////////////");
      diagnosis = null;
    }

    return diagnosis;
  }

  private boolean isManagerReady()
  {
    if (this.manager == null)
    {
      return false;
    }

    return this.manager.isOpen();
  }

  private String scanPath(String appName, String path)
  {
    File file = new File(path);
    return scanFile(appName, file);
  }

  // Looks up each dex hash of the file and returns the first diagnosis found.
  private String scanFile(String appName, File jarFile) {
    ArrayList hashes = null;
    try
    {
      hashes = EngineManager.readDexHashes(jarFile);
      // An empty hash list or any read failure gives null with no lookup.
      if (hashes.isEmpty())
        return null;
    } catch (Exception e) {
      return null;
    }

    Iterator iter = hashes.iterator();
    // Hashes are tried in list order and the first non-null diagnosis wins.
    while (iter.hasNext())
    {
      String dexHash = (String)iter.next();
      String diagnosis = this.manager.findDiagnosis(appName, dexHash);
      if (diagnosis != null)
      {
        return diagnosis;
      }

    }

    return null;
  }
}
