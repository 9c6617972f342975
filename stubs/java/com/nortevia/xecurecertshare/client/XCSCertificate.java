package com.nortevia.xecurecertshare.client;

/**
 * Stand-in for the certificate-share SDK: a downloaded certificate with its key, and the
 * key-management pair (arrays of length 1 or less mean absent).
 */
public class XCSCertificate {
    private byte[][] mParts;

    XCSCertificate(byte[][] parts) {
        mParts = parts;
    }

    public byte[] getCertificateDER() {
        return mParts[0];
    }

    public byte[] getKeyDER() {
        return mParts[1];
    }

    public byte[] getKMCertificateDER() {
        return mParts[2];
    }

    public byte[] getKMKeyDER() {
        return mParts[3];
    }

    public void releaseObject() {
        mParts = new byte[4][1];
    }
}
