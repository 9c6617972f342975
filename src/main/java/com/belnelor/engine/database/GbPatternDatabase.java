/*
 * Pattern database bound to the file "mobptn_gb.db", built by DatabaseManager for type 2: the
 * constructor opens it, every override forwards to PatternDatabase, and reopen always uses the
 * context given at construction.
 */
package com.belnelor.engine.database;

import android.content.Context;
import android.database.SQLException;

public final class GbPatternDatabase extends PatternDatabase {
  
  private final Context context2;
  
  public GbPatternDatabase(Context context) {
    super();
    this.context2 = context;
    // Opening here makes a new instance readable at once, and creates the base helper that later
    // reopen calls reuse until close clears it.
    open(context, "mobptn_gb.db");
  }
  
  @Override
  public final String findDiagnosis(String appName, String signature) {
    return super.findDiagnosis(appName, signature);
  }
 
  @Override
  public final boolean isOpen() {
    return super.isOpen();
  }
 
  @Override
  public final boolean verify(String mUriPath) {
    return super.verify(mUriPath);
  }
 
  @Override
  public final void releaseResolver()
  {
    super.releaseResolver();
  }
 
  @Override
  public final void reopen(Context context, String mUriPath) throws SQLException
  {
    // The passed context is ignored in favour of context2.
    super.reopen(this.context2, mUriPath);
  }
 
  @Override
  public final boolean mergeDatabase(String dbPath)
  {
    return super.mergeDatabase(dbPath);
  }

  @Override
  public final void close() {
    super.close();
  }

  @Override
  public final boolean createIndex() {
    return super.createIndex();
  }

  @Override
  public final boolean dropIndex() {
    return super.dropIndex();
  }

}
