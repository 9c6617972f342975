/*
 * Receives an update's start, percent progress, and finish as either a result enum or a message.
 */
package com.belnelor.engine.updater;

public interface ICallbackUpdater {
    void onActionStarted();

    void onActionFinished(boolean succeed, UpdateManager.UpdateResult message);

    void onActionFinished(boolean succeed, String message);

    void onActionProgress(int progress, String message);
}
