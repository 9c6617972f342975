package com.belnelor.engine;

/**
 * Events of one ScanEngine.scan() run, delivered on the main thread.
 */
public interface ScanCallback {

    void onScanStarted();

    void onScanResult(ScanResult result);

    void onScanFinished();

    void onScanCancelled();
}
