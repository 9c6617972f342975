package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * Uploads a file through the gateway; progress and cancel are keyed by the session id.
 */
public class XSFileUpload {
    private final long mSessionId;

    public XSFileUpload(long sessionId) {
        mSessionId = sessionId;
    }

    public String uploadFile(String xaddr, String path, String query, String hostName, int port, String inFile, String enc, int option) {
        return CoreWrapper.uploadFile(mSessionId, xaddr, path, query, hostName, port, inFile, enc, option);
    }

    public String uploadFile(String xaddr, String path, String query, String hostName, int port, String inFile, String enc, String cookie, int option) {
        return CoreWrapper.uploadFileCookie(mSessionId, xaddr, path, query, hostName, port, inFile, enc, cookie, option);
    }

    public String getFileName() {
        return CoreWrapper.getUploadFileName(mSessionId);
    }

    public int getPercent() {
        return CoreWrapper.getUploadPercent(mSessionId);
    }

    public void cancel() {
        CoreWrapper.setUploadIsCancel(mSessionId);
    }
}
