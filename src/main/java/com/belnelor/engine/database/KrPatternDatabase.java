/*
 * Pattern database bound to "mobptn_kr.db", built by DatabaseManager for type 1; it opens the file
 * on construction and forwards each override to PatternDatabase unchanged.
 */
package com.belnelor.engine.database;

import android.content.Context;
import android.database.SQLException;

public final class KrPatternDatabase extends PatternDatabase
{
  /**
   * Kept so reopen can use the construction context whatever context a caller passes.
   */
  private final Context context3;

  public KrPatternDatabase(Context context)
  {
    this.context3 = context;

    // The base helper is created here with this file name, so later reopen calls reuse it until
    // close clears it.
    open(context, "mobptn_kr.db");
  }

  @Override
  public final String findDiagnosis(String appName, String signature) {
    return super.findDiagnosis(appName, signature);
  }

  @Override
  public final boolean isOpen()
  {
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
    super.reopen(this.context3, mUriPath);
  }

  @Override
  public final boolean mergeDatabase(String dbUri) {
    return super.mergeDatabase(dbUri);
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
