package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * Reads the header of an enveloped file: type[0] 1 for a certificate envelope, then the
 * certificate's serial and the output file name.
 */
public class XSFileEnvelope {
    private final long mSessionId;

    public XSFileEnvelope(long sessionId) {
        mSessionId = sessionId;
    }

    public int getEnvelopedFileInfo(String inFile, int[] type, String[] serial, String[] outFileName) {
        return CoreWrapper.getEnvelopedFileInfo(mSessionId, inFile, type, serial, outFileName);
    }
}
