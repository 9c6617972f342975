package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * De-envelopes a file; progress and cancel are keyed by the session id.
 */
public class XSFileDeEnvelope {
    private final long mSessionId;

    public XSFileDeEnvelope(long sessionId) {
        mSessionId = sessionId;
    }

    public int deenvelopeFileWithCert(String inFile, String outFile, int mediaId, String subjectDN, byte[] password) {
        return CoreWrapper.deenvelopeFileWithCert(mSessionId, inFile, outFile, mediaId, subjectDN, password);
    }

    public int deenvelopeFileWithPasswd(String inFile, String outFile, byte[] password) {
        return CoreWrapper.deenvelopeFileWithPasswd(mSessionId, inFile, outFile, password);
    }

    public String getFileName() {
        return CoreWrapper.getDeEnvelopeFileName(mSessionId);
    }

    public int getPercent() {
        return CoreWrapper.getDeEnvelopePercent(mSessionId);
    }

    public void cancel() {
        CoreWrapper.setDeEnvelopeIsCancel(mSessionId);
    }
}
