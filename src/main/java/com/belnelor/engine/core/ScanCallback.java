package com.belnelor.engine.core;

import com.belnelor.engine.updater.UpdateManager;

/**
 * Progress of a pattern update download, reported by Downloader to its UpdateTask.
 */
public interface ScanCallback {

    void onStatus(int percent);

    void onUpdateResult(UpdateManager.UpdateResult updateResult);
}
