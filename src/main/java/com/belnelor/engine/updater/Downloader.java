/*
 * Fetches an update list over HTTPS, compares it with the list kept from the last update, and
 * downloads each pattern file that is new or changed. runUpdate drives the steps in order:
 * downloadFile saves the list, checkUpdateList parses it and the local config and passes both to
 * mergeUpdateList, and that fills the shared UpdateState with the chosen file names and MD5
 * hashes. downloadAll then fetches each chosen file from baseUrl. The stream, connection and
 * cancelled fields are volatile so that cancel, called from another thread, can stop the work and
 * close whatever is open.
 */
package com.belnelor.engine.updater;

import android.content.Context;
import android.text.TextUtils;

import com.belnelor.engine.core.ScanCallback;
import com.belnelor.engine.database.EngineManager;
import com.belnelor.engine.database2.DebugLog;
import com.belnelor.log.AppHelper;
import com.belnelor.security.inapp.IxSecureManagerHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

public final class Downloader
{
    /**
     * Full URL of the update list: the server URL with the list file name appended.
     */
    private String listUrl;
    /**
     * Prefix to which downloadAll appends each pattern file name to form its download URL.
     */
    private String baseUrl;
    /**
     * Name under which the downloaded update list is stored in app files; checkUpdateList reads it
     * back from there.
     */
    private String updateConfigFile;
    /**
     * List from the last applied update; when it is absent, every remote entry counts as new.
     */
    private String configFile;
    private ScanCallback progressListener;
    private Context context;
    /**
     * Kept in fields rather than locals so that releaseResources, reached through cancel on
     * another thread, can close them while a read is blocked.
     */
    private volatile InputStream inputStream;
    private volatile FileOutputStream outputStream;
    private volatile HttpsURLConnection connection;
    /**
     * Shared with UpdateManager, which reads the file list and versions filled in here and clears
     * them after each run.
     */
    private UpdateManager.UpdateState state;
    /**
     * Chooses which remote entries mergeUpdateList takes; it is read once, at construction.
     */
    private int serverType;
    /**
     * Set only by cancel and polled between steps; nothing in this class resets it, so a cancelled
     * instance stays cancelled.
     */
    private volatile boolean cancelled = false;

    private Downloader(Context context, ScanCallback callback) {
        this.context = context;
        this.progressListener = callback;
    }

    /**
     * @param callback receives download progress and the update result
     */
    public Downloader(Context context, ScanCallback callback, String serverUrl, String configurationFile, UpdateManager.UpdateState updateState) {
        // The list name is appended with no separator, so serverUrl is expected to end with its
        // own path separator.
        this(context, callback);
        this.baseUrl = serverUrl;
        this.listUrl = serverUrl + configurationFile;
        this.updateConfigFile = "zix_update_config.xml";
        this.configFile = "zix_config.xml";
        this.state = updateState;
        this.serverType = IxSecureManagerHelper.getInstance().getDatabaseType();
    }

    /**
     * Returns the byte count saved to fileUrl, or -1 in these cases: a cancel, an empty URL, no
     * network, a declared length of zero or less, any exception, or a byte count that differs from
     * the declared length. When status is true, each chunk reports the cumulative percent to the
     * progress listener.
     */
    private int downloadFile(String serverUrl, String fileUrl, boolean status) {

        // The flag is read once here; a cancel that arrives later is seen through the closed
        // streams and not through this check.
        boolean b = this.cancelled;
        DebugLog.trace();
        if (b) {
            return -1;
        } else {
            StringBuilder stringBuilder = new StringBuilder("Update Network  :: ");
            stringBuilder.append(String.valueOf(serverUrl));
            if (TextUtils.isEmpty(serverUrl)) {
                return -1;
            }
            if (!AppHelper.hasActiveNetwork(this.context)) {
                DebugLog.trace();
                return -1;
            }
            int bis;
            int readAmt;
            try {
                URL url = new URL(serverUrl);
                // Sets a process-wide property, so each request opens a new connection instead of
                // reusing a pooled one.
                System.setProperty("http.keepAlive", "false");
                this.connection = (HttpsURLConnection) url.openConnection();
                this.connection.setReadTimeout(4000);
                this.connection.setConnectTimeout(4000);
                // Asks for uncompressed content so that getContentLength counts the same bytes the
                // read loop counts; with gzip the declared length would be the compressed size.
                this.connection.setRequestProperty("Accept-Encoding", "identity");
                // On a non-200 first response, the connection is closed and opened once more with
                // the same timeouts before reading.
                if (this.connection.getResponseCode() != 200) {
                    DebugLog.trace();
                    this.connection.disconnect();
                    this.connection = (HttpsURLConnection) url.openConnection();
                    this.connection.setReadTimeout(4000);
                    this.connection.setConnectTimeout(4000);
                }

                this.connection.connect();
                // A missing length (-1) or an empty body ends as a failure, because the percent
                // division and the completeness check both depend on this value.
                bis = this.connection.getContentLength();
                if (bis <= 0) {
                    return -1;
                }
                this.inputStream = new BufferedInputStream(this.connection.getInputStream(), 8192);
                this.outputStream = new FileOutputStream(new File(fileUrl));
                readAmt = 0;
                // The read uses 1 KB chunks taken through an 8 KB buffer.
                byte[] data = new byte[1024];
                while (true) {
                    int read = this.inputStream.read(data);
                    if (read == -1) {
                        break;
                    }
                    readAmt += read;
                    if (status && this.progressListener != null) {
                        // The count is widened to long before multiplying so that readAmt*100
                        // cannot overflow int; for example, 50,000 of 200,000 bytes gives
                        // 5,000,000/200,000 = 25 percent.
                        this.progressListener.onStatus((int) (((long) readAmt * 100) / bis));
                    }
                    this.outputStream.write(data, 0, read);
                }
                this.outputStream.flush();
                this.outputStream.close();
                this.inputStream.close();
                if (this.outputStream != null) {
                    this.outputStream.close();
                }
                this.connection.disconnect();
            } catch (MalformedURLException e) {
                DebugLog.trace();
                return -1;
            } catch (IOException e2) {
                DebugLog.trace();
                return -1;
            } catch (Exception e3) {
                DebugLog.trace();
                return -1;
            } finally {
                // Runs after both success and failure, nulling the fields and closing anything
                // still open, so a later cancel finds nothing left to close.
                releaseResources();
            }
            // An incomplete download counts as a failure
            if (readAmt != bis) {
                DebugLog.trace();
                return -1;
            }
            // Reached only when the count equals a positive declared length, so a positive return
            // means the file is complete.
            return readAmt;
        }
    }

    /**
     * Each field is copied to a local and nulled before closing, so a second caller finds null and
     * skips that resource; errors from close are ignored.
     */
    private void releaseResources() {
        FileOutputStream out = this.outputStream;
        InputStream in = this.inputStream;
        HttpsURLConnection conn = this.connection;
        this.outputStream = null;
        this.inputStream = null;
        this.connection = null;
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
            }
        }
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * Returns true only when the prefixed local copy exists and its MD5 equals the hash recorded
     * for that name. An existing file whose hash is missing, differs, or cannot be computed is
     * deleted so it downloads fresh. A missing file returns false.
     */
    private boolean isFileUpToDate(String fileName) {
        File file = this.context.getFileStreamPath(EngineManager.prefixZix(fileName));
        boolean fileExists = false;
        try {
            if (file.exists()) {
                String fileHash = EngineManager.fileMd5(file);
                String expectedVersion = (String) this.state.getExpectedVersions().get(fileName);
                if (TextUtils.isEmpty(expectedVersion) || TextUtils.isEmpty(fileHash)) {
                    file.delete();
                } else if (fileHash.equals(expectedVersion)) {
                    fileExists = true;
                } else {
                    file.delete();
                }
            }
        } catch (Exception e) {
            file.delete();
        }
        return fileExists;
    }

    /**
     * Entry 0 of each list is a numeric timestamp, and the other entries are name/hash pairs split
     * on '/'. Returns false if cancelled or if nothing was chosen; otherwise stores the new
     * name-to-hash map and the timestamp in the shared state.
     */
    private boolean mergeUpdateList(ArrayList remoteList, ArrayList localList) {

        DebugLog.trace();
        remoteList.size();
        HashMap newVersions = new HashMap();
        newVersions.put("date", (String) remoteList.get(0));
        String[] parts;
        if (localList != null) {
            Iterator it = localList.iterator();
            while (it.hasNext()) {
                String item = (String) it.next();
                if (!TextUtils.isEmpty(item)) {
                    // Local pattern hashes are carried over, so files not downloaded this time
                    // keep their versions in the config written after the merge.
                    if (item.startsWith("splitmaldb")) {
                        parts = item.split("\\/");
                        newVersions.put(parts[0], parts[1]);
                    }
                }
            }
        }


        for (int i = 1; i < remoteList.size(); i++) {
            if (this.cancelled) {
                return false;
            }
            String skipItem = (String) remoteList.get(i);
            // An exact name/hash match in the local list means the file is current and is skipped;
            // a changed hash makes the strings differ, so the entry is taken.
            if (localList == null || !localList.contains(skipItem)) {
                String[] itemParts = ((String) remoteList.get(i)).split("\\/");
                String fileName = itemParts[0];

                String md5Hash = itemParts[1];
                // Which pattern files are taken depends on the server type
                if (!skipItem.startsWith("common") && (1 != this.serverType || !skipItem.startsWith("splitmaldb_kr"))) {
                    if (2 == this.serverType && !skipItem.startsWith("splitmaldb_kr")) {
                        this.state.putVersion(fileName, md5Hash);
                        this.state.addFile(fileName);
                        newVersions.put(fileName, md5Hash);
                    }
                    if (3 != this.serverType) {
                        continue;
                    }
                }
                this.state.putVersion(fileName, md5Hash);
                this.state.addFile(fileName);
                newVersions.put(fileName, md5Hash);
            }
        }
        // An empty selection is reported upward as nothing to update.
        if (this.state.getFileList().isEmpty()) {
            return false;
        }
        this.state.setDatabaseVersions(newVersions);
        // A non-numeric first entry makes parseInt throw NumberFormatException out of this method.
        this.state.setTimestamp(Integer.parseInt((String) remoteList.get(0)));
        return true;
    }

    /**
     * Downloads each listed file that isFileUpToDate rejects, from baseUrl plus the name into the
     * prefixed local path, with progress reported. A failed file does not stop the loop: later
     * files are still tried and the result becomes false. A cancel returns false at once.
     */
    private boolean downloadAll() {
        boolean allDownloaded = true;
        Iterator it = this.state.getFileList().iterator();
        while (it.hasNext()) {
            String fileName = (String) it.next();
            if (this.cancelled) {
                DebugLog.trace();
                return false;
            } else if (!isFileUpToDate(fileName)) {
                // Checked again because isFileUpToDate may spend time hashing a large file.
                if (this.cancelled) {
                    DebugLog.trace();
                    return false;
                }
                String localFilePath = AppHelper.getFilePath(this.context, EngineManager.prefixZix(fileName));
                StringBuilder sb = new StringBuilder();
                sb.append(this.baseUrl);
                sb.append(fileName);
                if (downloadFile(sb.toString(), localFilePath, true) <= 0) {
                    allDownloaded = false;
                }
            }
        }
        return allDownloaded;
    }

    /**
     * Returns false when cancelled, when the downloaded list is missing or empty, when the local
     * list is empty, or when the local timestamp is newer than the remote one. A missing local
     * config is merged against nothing.
     */
    private boolean checkUpdateList() {
        if (this.cancelled) {
            DebugLog.trace();
            return false;
        }
        File localFile = this.context.getFileStreamPath(this.configFile);
        File remoteFile = this.context.getFileStreamPath(this.updateConfigFile);

        if (!remoteFile.exists()) {
            DebugLog.trace();
            return false;
        }
        ArrayList remoteList = AppHelper.parseResourceXml(remoteFile);

        if (remoteList.isEmpty()) {
            DebugLog.trace();
            return false;
        }
        ArrayList localList;
        if (!localFile.exists()) {
            DebugLog.trace();
            return mergeUpdateList(remoteList, null);
        }
        localList = AppHelper.parseResourceXml(localFile);
        if (localList.isEmpty()) {
            DebugLog.trace();
            return false;
        } else if (Integer.parseInt((String) localList.get(0)) > Integer.parseInt((String) remoteList.get(0))) {
            DebugLog.trace();
            return false;
        } else {
            return mergeUpdateList(remoteList, localList);
        }
    }

    /**
     * Sets the flag first so loops stop at their next check, then closes any open stream and
     * connection; a read blocked in downloadFile then fails and returns -1.
     */
    public final void cancel() {
        this.cancelled = true;
        DebugLog.trace();
        releaseResources();
    }

    public final boolean runUpdate() {
        if (this.cancelled) {
            return false;
        }
        String localPath;
        int u;
        boolean updateSuccess;
        if (!AppHelper.hasActiveNetwork(this.context)) {
            this.progressListener.onUpdateResult(UpdateManager.UpdateResult.NETWORK_IS_NOT_AVAILABLE);
            return false;
        } else {
            localPath = AppHelper.getFilePath(this.context, this.updateConfigFile);
            // The list is fetched without progress reports, so percent updates cover only the
            // pattern files.
            u = downloadFile(this.listUrl, localPath, false);

            DebugLog.trace();
            // Any failure of the list download, a cancel included, is reported as
            // FAIL_TO_READ_UPDATELIST.
            if (u == -1) {
                this.progressListener.onUpdateResult(UpdateManager.UpdateResult.FAIL_TO_READ_UPDATELIST);
                return false;
            } else if (!checkUpdateList()) {
                DebugLog.trace();
                this.progressListener.onUpdateResult(UpdateManager.UpdateResult.ALL_IS_UP_TO_DATE);
                return false;
            } else {
                updateSuccess = downloadAll();

                DebugLog.trace();
                if (updateSuccess) {
                    this.progressListener.onUpdateResult(UpdateManager.UpdateResult.UPDATE_IS_SUCCEEDED);
                    return true;
                } else {
                    this.progressListener.onUpdateResult(UpdateManager.UpdateResult.FAIL_TO_DOWNLOAD_FILES);
                    return false;
                }
            }
        }
    }
}
