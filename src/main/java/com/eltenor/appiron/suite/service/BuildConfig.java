package com.eltenor.appiron.suite.service;

/**
 * Build flags of the suite's service module; it ships in the app's release build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = com.mo.kosaf.BuildConfig.DEBUG;
}
