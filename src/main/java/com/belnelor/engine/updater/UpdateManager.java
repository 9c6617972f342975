/*
 * Runs malware pattern updates as background tasks, at most one per callback, and applies the
 * downloaded files to the pattern databases. requestUpdate refuses a run within five minutes of
 * the last success and otherwise starts an UpdateTask. onPreExecute gets the server address,
 * registers a network-loss watcher and builds a Downloader on the singleton's UpdateState.
 * doUpdate then downloads, backs up the databases, merges each file and rebuilds indexes,
 * restoring the backups on failure. onPostExecute reports lastResult and drops the task from the
 * map. The tasks of this singleton share lastResult, updateState and databaseManager.
 */
package com.belnelor.engine.updater;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belnelor.engine.core.KeyTables;
import com.belnelor.engine.core.ScanCallback;
import com.belnelor.engine.core.ScanPrefs;
import com.belnelor.engine.database.DatabaseManager;
import com.belnelor.engine.database.EngineManager;
import com.belnelor.engine.database2.DebugLog;
import com.belnelor.engine.database2.LogDatabase;
import com.belnelor.ixSmart.cryptolite.IxCipher;
import com.belnelor.ixSmart.cryptolite.KeySpec;
import com.belnelor.ixSmart.util.Base64;
import com.belnelor.log.AppHelper;
import com.belnelor.security.inapp.IxSecureManagerHelper;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public final class UpdateManager
{
    private static UpdateManager instance;
    private RetryTask retryTask;
    private Timer retryTimer;
    private LogDatabase logDatabase = null;

    /**
     * Refreshed in each task's onPreExecute and used whenever DatabaseManager is fetched.
     */
    public int databaseType;

    private DatabaseManager databaseManager;
    private UpdateState updateState;
    /**
     * Maps each callback to its UpdateTask; while an entry exists, a new request for that callback
     * is refused.
     */
    private ConcurrentHashMap tasks;

    /**
     * Set to success at task start, overwritten by the Downloader's onUpdateResult, and reported
     * by onPostExecute.
     */
    private UpdateResult lastResult;
    /**
     * A single watcher shared by tasks; it is created when none exists and cleared by
     * unregisterNetworkListener.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    private Context context;

    private UpdateManager(Context context) {
        this.context = context;
        this.updateState = new UpdateState();
        this.tasks = new ConcurrentHashMap();
    }


    /**
     * Refuses a callback that already has a task by sending IS_UPDATING in both forms. Otherwise
     * it starts a new task and records it. The method is synchronized, so two calls for the same
     * callback cannot both pass the containsKey check.
     */
    private synchronized AsyncTask startUpdate(ICallbackUpdater updateCallback, String baseUrl) {
        if (updateCallback == null) {
            return null;
        } else if (this.tasks.containsKey(updateCallback)) {
            DebugLog.trace();
            updateCallback.onActionFinished(false, UpdateResult.IS_UPDATING.getMessage());
            updateCallback.onActionFinished(false, UpdateResult.IS_UPDATING);
            return null;
        } else {
            UpdateTask updateTask = new UpdateTask(updateCallback, baseUrl);
            updateTask.execute(new Integer[0]);
            this.tasks.put(updateCallback, updateTask);
            return updateTask;
        }
    }

    /**
     * Creates the instance on the first call with that call's context; later calls ignore their
     * argument.
     */
    public static synchronized UpdateManager getInstance(Context activity) {
        UpdateManager updateManager;
        synchronized (UpdateManager.class) {
            if (instance == null) {
                instance = new UpdateManager(activity);
            }
            updateManager = instance;
        }
        return updateManager;
    }

    /**
     * Returns the server address for each task by decrypting a fixed Base64 value with key
     * material from KeyTables, or null if the cipher is unavailable. A null address makes doUpdate
     * return false.
     */
    private static String decryptString() {
        try {
            // ARIA-decrypt the Base64 encoded constant
            IxCipher ix_one = IxCipher.getInstance("ARIA");
            ix_one.init(2, new KeySpec(KeyTables.keyTwo, KeyTables.keyOne));
            byte[] ix_two = ix_one.decrypt(Base64.decode("cI+WHj0+yasHAEGbyFBDlqiLEVzAuL/RkNn2QQkx49fMZqCR2dWvNJD+eROQk6CHrKAJFxlJ1nwGZsSdTOVQHg=="));
            return new String(ix_two);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both are cancelled only when both exist, but both fields are always cleared.
     */
    private void cancelRetry() {
        if (!(this.retryTask == null || this.retryTimer == null)) {
            this.retryTask.cancel();
            this.retryTimer.cancel();
        }
        this.retryTask = null;
        this.retryTimer = null;
    }

    /**
     * Unregisters the shared watcher if there is one and clears the field, so the next task builds
     * a new watcher; a repeated call only traces.
     */
    private void unregisterNetworkListener() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService("connectivity");
        if (!(connectivityManager == null || this.networkCallback == null)) {
            connectivityManager.unregisterNetworkCallback(this.networkCallback);
        }
        this.networkCallback = null;
        DebugLog.trace();
    }

    /**
     * True only while the callback has a task whose running flag is still set; onPostExecute, a
     * lost network and RetryTask clear that flag.
     */
    public final synchronized boolean isUpdating(ICallbackUpdater updateCallback) {
        if (updateCallback == null) {
            return false;
        } else if (((UpdateTask) this.tasks.get(updateCallback)) == null) {
            return false;
        } else {
            return ((UpdateTask) this.tasks.get(updateCallback)).running;
        }
    }

    /**
     * Unregisters the watcher and cancels the callback's task, then removes its map entry. When no
     * task exists, remove returns null and the catch swallows the resulting exception.
     */
    public final void cancelUpdate(ICallbackUpdater updateCallback) {
        if (updateCallback == null) {
            DebugLog.trace();
            return;
        }
        UpdateTask updateTask = (UpdateTask) this.tasks.get(updateCallback);
        if (updateTask != null) {
            unregisterNetworkListener();
            updateTask.cancel();
        }
        try {
            ((UpdateTask) this.tasks.remove(updateCallback)).finalize();
        } catch (Throwable th) {
        }
    }


    public final synchronized AsyncTask requestUpdate(ICallbackUpdater updateCallback) {
        AsyncTask updateTask;
        long currentTimeMillis = System.currentTimeMillis();
        long malwareUpdateTime = ScanPrefs.getMalwareUpdateTime(this.context);
        // Skip the update if the last one finished less than five minutes ago
        if (-1 != malwareUpdateTime && currentTimeMillis - malwareUpdateTime < 300000) {
            updateCallback.onActionFinished(false, UpdateResult.ALL_IS_UP_TO_DATE.getMessage());
            updateCallback.onActionFinished(false, UpdateResult.ALL_IS_UP_TO_DATE);
            updateTask = null;
        } else {
            // The null address is replaced in the task's onPreExecute.
            updateTask = startUpdate(updateCallback, null);
        }
        return updateTask;
    }


    /**
     * Each outcome pairs a numeric code with a message, and toString joins them, as in [8448]
     * Update is succeeded; onPostExecute logs the code of a success.
     */
    public enum UpdateResult
    {
        UPDATE_IS_SUCCEEDED(8448, "Update is succeeded."),
        NETWORK_IS_NOT_AVAILABLE(8449, "Network is not available."),
        SERVER_IS_NOT_AVAILABLE(8450, "Server is not available."),
        ALL_IS_UP_TO_DATE(8451, "All is up to date."),
        FAIL_TO_READ_UPDATELIST(8452, "Fail to read update-list."),
        FAIL_TO_DOWNLOAD_FILES(8453, "Fail to download files."),
        IS_UPDATING(8454, "Is Updating."),
        UPDATE_IS_TIMEOUT(8455, "Update is timout.");

        private final int code;

        private final String message;

        private UpdateResult(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public final int getCode() {
            return this.code;
        }

        public final String getMessage() {
            return this.message;
        }

        @Override
        public final String toString() {
            return "[" + this.code + "] " + this.message;
        }
    }

    /**
     * Work list for one update run: mergeUpdateList fills fileList and expectedVersions and sets
     * databaseVersions, the full name-to-hash map that doUpdate writes to the config, along with
     * the list timestamp. doUpdate clears all of it at the end of each run.
     */
    public static final class UpdateState
    {
        private HashMap databaseVersions;
        private ArrayList fileList;
        private HashMap expectedVersions;
        private long timestamp;

        public UpdateState() {
            this.databaseVersions = new HashMap();
            this.fileList = new ArrayList();
            this.expectedVersions = new HashMap();
        }

        public final void clear() {
            this.databaseVersions.clear();
            this.fileList.clear();
            this.expectedVersions.clear();
            this.timestamp = 0;
        }

        public final void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public final void addFile(String fileName) {
            this.fileList.add(fileName);
        }

        public final void putVersion(String fileName, String md5Hash) {
            this.expectedVersions.put(fileName, md5Hash);
        }

        public final void setDatabaseVersions(HashMap hashMap) {
            this.databaseVersions = hashMap;
        }

        public final HashMap getExpectedVersions() {
            return this.expectedVersions;
        }

        public final ArrayList getFileList() {
            return this.fileList;
        }

        public final HashMap getDatabaseVersions() {
            return this.databaseVersions;
        }

        /**
         * The timestamp came from Integer.parseInt, so the cast back to int loses nothing.
         */
        public final int getTimestamp() {
            return (int) this.timestamp;
        }
    }

    /**
     * When run without a network, deletes the downloaded list, reports NETWORK_IS_NOT_AVAILABLE in
     * both forms, deletes any backups, clears the running flag, and cancels the callback's update.
     */
    final class RetryTask extends TimerTask {

        private final ICallbackUpdater updater;

        private RetryTask(ICallbackUpdater updater) {
            this.updater = updater;
        }

        @Override
        public final void run() {
            if (!AppHelper.hasActiveNetwork(context)) {
                EngineManager.deleteFileIfExists(context.getFileStreamPath("zix_update_config.xml"));
                updater.onActionFinished(false, UpdateResult.NETWORK_IS_NOT_AVAILABLE.getMessage());
                updater.onActionFinished(false, UpdateResult.NETWORK_IS_NOT_AVAILABLE);
                UpdateTask updateTask = (UpdateTask) tasks.get(this.updater);
                if (updateTask != null) {
                    EngineManager.deleteBackupFiles(context);
                    updateTask.running = false;
                }
                cancelUpdate(this.updater);
            }
        }
    }

    /**
     * Registered by onPreExecute for the duration of the download; a loss is handled the same way
     * RetryTask handles a missing network.
     */
    final class NetworkWatcher extends ConnectivityManager.NetworkCallback
    {
        private final ICallbackUpdater updater;

        private NetworkWatcher(ICallbackUpdater updater) {
            this.updater = updater;
        }

        @Override
        public final void onAvailable(Network network) {
            super.onAvailable(network);
            DebugLog.trace();
        }

        @Override
        public final void onLost(Network network) {
            super.onLost(network);
            DebugLog.trace();
            // The downloaded list is removed so that a later run fetches a fresh one.
            EngineManager.deleteFileIfExists(UpdateManager.this.context.getFileStreamPath("zix_update_config.xml"));
            this.updater.onActionFinished(false, UpdateResult.NETWORK_IS_NOT_AVAILABLE.getMessage());
            this.updater.onActionFinished(false, UpdateResult.NETWORK_IS_NOT_AVAILABLE);
            UpdateTask updateTask = (UpdateTask) UpdateManager.this.tasks.get(this.updater);
            if (updateTask != null) {
                EngineManager.deleteBackupFiles(UpdateManager.this.context);
                updateTask.running = false;
            }
            UpdateManager.this.cancelUpdate(this.updater);
        }
    }

    /**
     * One update run for one callback. AsyncTask runs doInBackground off the main thread and runs
     * onPreExecute, onProgressUpdate and onPostExecute on the main thread.
     */
    final class UpdateTask extends AsyncTask
    {
        private boolean succeeded;
        private String serverUrl;
        private ICallbackUpdater callback;
        private ScanCallback progressListener;
        private boolean cancelled;
        /**
         * Built in onPreExecute, so it is set before doUpdate runs.
         */
        Downloader downloader;
        boolean running;

        public UpdateTask(final ICallbackUpdater cb, String url) {
            this.cancelled = false;
            this.running = true;
            this.callback = cb;
            this.serverUrl = url;
            // onStatus passes the percent through publishProgress to onProgressUpdate on the main
            // thread, and onUpdateResult stores the outcome for onPostExecute.
            this.progressListener = new ScanCallback() {
                @Override
                public final void onStatus(int percent) {
                    publishProgress(new Integer[]{percent});
                }

                @Override
                public final void onUpdateResult(UpdateResult updateResult) {
                    UpdateManager.this.lastResult = updateResult;
                }
            };
        }

        private Boolean doUpdate() {
            DebugLog.trace();
            if (this.cancelled) {
                return Boolean.FALSE;
            }
            if (this.downloader == null) {
                return Boolean.FALSE;
            }
            // A null address from decryptString ends the run here, and onPostExecute then reports
            // SERVER_IS_NOT_AVAILABLE.
            if (TextUtils.isEmpty(this.serverUrl)) {
                return Boolean.FALSE;
            }
            if (this.downloader.runUpdate()) {
                Context context = UpdateManager.this.context;
                try {
                    // The three pattern databases and the config are backed up before anything is
                    // changed, so a failed merge can be undone with restoreBackupFiles.
                    EngineManager.copyFile(context.getDatabasePath("mobptn_gb.db"), context.getFileStreamPath("zix_backup_mobptn_gb.db"));
                    EngineManager.copyFile(context.getDatabasePath("mobptn_kr.db"), context.getFileStreamPath("zix_backup_mobptn_kr.db"));
                    EngineManager.copyFile(context.getDatabasePath("zix_common.db"), context.getFileStreamPath("zix_backup_common.db"));
                    EngineManager.copyFile(context.getFileStreamPath("zix_config.xml"), context.getFileStreamPath("zix_backup_config.xml"));
                } catch (IOException localIOException) {
                    // Without every backup a failed merge could not be rolled back, so the live
                    // databases are left as they are.
                    EngineManager.deleteBackupFiles(context);
                    unregisterNetworkListener();
                    EngineManager.deleteFileIfExists(context.getFileStreamPath("zix_update_config.xml"));
                    UpdateManager.this.updateState.clear();
                    return Boolean.FALSE;
                }
                // The downloads are finished, so the watcher is removed; a lost network can no
                // longer delete the backups while the databases are merged.
                unregisterNetworkListener();
                // The current manager is closed and released before a new one is fetched for
                // merging.
                releaseDatabases();
                DebugLog.trace();
                UpdateManager.this.databaseManager = DatabaseManager.getInstance(UpdateManager.this.context, UpdateManager.this.databaseType);
                Iterator localIterator = UpdateManager.this.updateState.getFileList().iterator();
                boolean updated;
                // Applies each chosen file in list order, and any failure breaks out with updated
                // still false, which leads to rollback. After the last file the manager is
                // reopened, its type checked and its indexes rebuilt, then the new version map is
                // written to the config. Only a successful write sets updated.
                while (true)
                {
                    boolean hasNext = localIterator.hasNext();
                    updated = false;
                    if (!hasNext)
                    {
                        releaseDatabases();
                        UpdateManager.this.databaseManager = DatabaseManager.getInstance(UpdateManager.this.context, UpdateManager.this.databaseType);
                        if (!this.cancelled)
                        {
                            if (UpdateManager.this.databaseManager.verifyType())
                            {
                                DebugLog.trace();
                                // createIndex runs only when dropIndex succeeds.
                                if (UpdateManager.this.databaseManager.dropIndex())
                                {
                                    DebugLog.trace();
                                    UpdateManager.this.databaseManager.createIndex();
                                }
                                DebugLog.trace();
                                if (this.cancelled) {
                                    break;
                                }
                                if (AppHelper.writeConfigXml(UpdateManager.this.context, UpdateManager.this.updateState.getDatabaseVersions()))
                                {
                                    DebugLog.trace();
                                    updated = true;
                                    break;
                                }
                            }
                            DebugLog.trace();
                        }
                        break;
                    }
                    String str = (String) localIterator.next();
                    if (this.cancelled) {
                        break;
                    }
                    str = EngineManager.prefixZix(str);
                    DebugLog.trace();
                    "Update copy to database :: ".concat(String.valueOf(str));
                    // The common database is put in place as a whole through restoreDatabase,
                    // after its resolver is released, rather than being merged.
                    if (str.equals("zix_common.db")) {
                        UpdateManager.this.databaseManager.releaseResolver();
                        if (!EngineManager.restoreDatabase(UpdateManager.this.context, "zix_common.db")) {
                            break;
                        }
                        DebugLog.trace();
                        "Update copy to common database :: ".concat(String.valueOf(str));
                    }
                    else if (new File(UpdateManager.this.context.getFilesDir(), str).exists())
                    {
                        // Other files are merged from their downloaded copy, and the copy is
                        // deleted afterwards.
                        if (!UpdateManager.this.databaseManager.mergeDatabase(AppHelper.getFilePath(UpdateManager.this.context, str))) {
                            break;
                        }
                        DebugLog.trace();
                        "Update malwareDatabaseManager database attach :: ".concat(String.valueOf(str));
                        EngineManager.deleteFileIfExists(UpdateManager.this.context.getFileStreamPath(str));
                    }
                    else
                    {
                        // A chosen file that is absent from disk is skipped and does not count as
                        // a failure.
                        DebugLog.trace();
                        "Update malwareDatabaseManager database is not exists :: ".concat(String.valueOf(str));
                    }
                }
                this.succeeded = updated;
                if (updated)
                {
                    DebugLog.trace();
                    // Records that the pattern database is ready, stores the list timestamp as its
                    // version, and stores the finish time that requestUpdate's five-minute check
                    // reads.
                    ScanPrefs.setHaveMalPatternDbFile(UpdateManager.this.context);
                    ScanPrefs.setMalwareDbReady(UpdateManager.this.context);
                    ScanPrefs.setMalwareDbVersion(UpdateManager.this.context, UpdateManager.this.updateState.getTimestamp());
                    ScanPrefs.setMalwareUpdateTime(UpdateManager.this.context, System.currentTimeMillis());
                }
                else
                {
                    // Roll back to the backed-up databases
                    releaseDatabases();
                    DebugLog.trace();
                    // Deletes the update files and copies the backups back, then fetches a manager
                    // for the restored files.
                    EngineManager.deleteAllFiles(UpdateManager.this.context);
                    EngineManager.restoreBackupFiles(UpdateManager.this.context);
                    UpdateManager.this.databaseManager = DatabaseManager.getInstance(UpdateManager.this.context, UpdateManager.this.databaseType);
                }
                // The backups are removed after both success and rollback.
                EngineManager.deleteBackupFiles(UpdateManager.this.context);
            } else {
                // runUpdate failed or found nothing new, so only the watcher is removed and
                // succeeded stays false.
                unregisterNetworkListener();
            }

            // The downloaded list is deleted at the end of each run that gets this far, so the
            // next run fetches it again.
            EngineManager.deleteFileIfExists(UpdateManager.this.context.getFileStreamPath(
                    "zix_update_config.xml"));

            // Clearing the state lets the next run's mergeUpdateList start from an empty file
            // list.
            UpdateManager.this.updateState.clear();
            DebugLog.trace();
            return this.succeeded;
        }

        /**
         * Closes the database manager for the current type and calls release before doUpdate
         * fetches the manager again.
         */
        private void releaseDatabases() {
            DebugLog.trace();
            DatabaseManager.getInstance(UpdateManager.this.context, UpdateManager.this.databaseType).close();
            DebugLog.trace();
            DatabaseManager.release();
            DebugLog.trace();
        }

        /**
         * Downloader.cancel runs on a separate thread and join waits for it, so its closes finish
         * before cancelled is set; an interrupt during the wait is ignored.
         */
        public final void cancel() {
            if (this.downloader != null) {
                final UpdateTask updateTask = this;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        updateTask.downloader.cancel();
                    }
                });
                thread.start();
                try {
                    thread.join();
                } catch (InterruptedException e) {
                }
            }
            this.cancelled = true;
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            return doUpdate();
        }

        @Override
        protected final void finalize() throws Throwable {
            super.finalize();
        }

        /**
         * AsyncTask calls this instead of onPostExecute after the task is cancelled through
         * AsyncTask.cancel; here it only stops the downloader.
         */
        @Override
        protected final void onCancelled() {
            super.onCancelled();
            cancel();
        }

        @Override
        protected final void onPostExecute(Object obj) {
            Boolean bool = (Boolean) obj;
            super.onPostExecute(bool);
            DebugLog.trace();
            // Nothing was updated (no server address, a cancel, or a merge that was rolled back):
            // the result must not read, nor be logged, as a success.
            if (!bool && UpdateResult.UPDATE_IS_SUCCEEDED == UpdateManager.this.lastResult) {
                UpdateManager.this.lastResult = TextUtils.isEmpty(this.serverUrl)
                        ? UpdateResult.SERVER_IS_NOT_AVAILABLE : UpdateResult.FAIL_TO_DOWNLOAD_FILES;
            }
            // Reports in both forms; lastResult is non-null here because onPreExecute set it and
            // onUpdateResult passes only enum values.
            this.callback.onActionFinished(bool.booleanValue(), UpdateManager.this.lastResult.getMessage());
            this.callback.onActionFinished(bool.booleanValue(), UpdateManager.this.lastResult);
            // Only a success is logged, with its code and the stored pattern version.
            if (UpdateManager.this.lastResult != null && UpdateManager.this.lastResult.equals(UpdateResult.UPDATE_IS_SUCCEEDED)) {
                int code = UpdateManager.this.lastResult.getCode();
                UpdateManager.this.logDatabase = LogDatabase.getInstance(UpdateManager.this.context);
                UpdateManager.this.logDatabase.insertEvent(code, String.valueOf(ScanPrefs.getMalwareDbVersion(UpdateManager.this.context)));
            }
            this.running = false;
            // Removing the entry lets the same callback request another update.
            UpdateManager.this.tasks.remove(this.callback);
            DebugLog.trace();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // The type is read again for each task, so a change takes effect on the next run.
            UpdateManager.this.databaseType = IxSecureManagerHelper.getInstance().getDatabaseType();
            DebugLog.trace();

            // Each task decrypts the address again, replacing the null passed by requestUpdate.
            this.serverUrl = decryptString();
            // Starting at success means a run that never reaches onUpdateResult would read as one,
            // and onPostExecute corrects this when the result is false.
            UpdateManager.this.lastResult = UpdateResult.UPDATE_IS_SUCCEEDED;
            this.running = true;
            this.succeeded = false;
            // Watch for the network getting lost while the update runs
            ConnectivityManager connectivityManager = (ConnectivityManager) UpdateManager.this.context.getSystemService("connectivity");
            if (connectivityManager != null) {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                // Capability 12 is the platform's NET_CAPABILITY_INTERNET, so only networks with
                // internet access are watched.
                builder.addCapability(12);
                // The watcher is built only when none exists, so it stays bound to the callback of
                // the task that created it.
                if (UpdateManager.this.networkCallback == null) {
                    UpdateManager.this.networkCallback = UpdateManager.this.new NetworkWatcher(this.callback);
                }
                connectivityManager.registerNetworkCallback(builder.build(), UpdateManager.this.networkCallback);
                DebugLog.trace();
            }
            this.callback.onActionStarted();
            // Built last, with the decrypted address and config.xml as the list name, sharing the
            // singleton's UpdateState with doUpdate.
            this.downloader = new Downloader(UpdateManager.this.context, this.progressListener, this.serverUrl, "config.xml", UpdateManager.this.updateState);
        }

        @Override
        protected final void onProgressUpdate(Object[] objArr) {
            Integer[] numArr = (Integer[]) objArr;
            super.onProgressUpdate(numArr);
            // Passes on the first published percent with an empty message.
            this.callback.onActionProgress(numArr[0], "");
        }
    }
}
