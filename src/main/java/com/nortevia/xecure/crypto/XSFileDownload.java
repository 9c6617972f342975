package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * Downloads a file through the gateway; progress and cancel are keyed by the session id.
 */
public class XSFileDownload {
    private final long mSessionId;

    public XSFileDownload(long sessionId) {
        mSessionId = sessionId;
    }

    public String downloadFile(String xaddr, String path, String query, String hostName, int port, String target, String downloadPath, String enc, int option) {
        return CoreWrapper.downloadFile(mSessionId, xaddr, path, query, hostName, port, target, downloadPath, enc, option);
    }

    public String downloadFile(String xaddr, String path, String query, String hostName, int port, String target, String downloadPath, String enc, String cookie, int option) {
        return CoreWrapper.downloadFileCookie(mSessionId, xaddr, path, query, hostName, port, target, downloadPath, enc, cookie, option);
    }

    public String getFileName() {
        return CoreWrapper.getDownloadFileName(mSessionId);
    }

    public int getPercent() {
        return CoreWrapper.getDownloadPercent(mSessionId);
    }

    public void cancel() {
        CoreWrapper.setDownloadIsCancel(mSessionId);
    }
}
