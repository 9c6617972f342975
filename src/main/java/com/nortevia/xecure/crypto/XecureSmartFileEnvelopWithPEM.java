package com.nortevia.xecure.crypto;

import android.content.Intent;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * Encrypts a file for a PEM certificate, given as data or as a file path, with progress shown by
 * XecureSmartFileEnvelop.
 */
public class XecureSmartFileEnvelopWithPEM extends XecureSmartFileEnvelop {
    public final static String mPEMDataKey = "pem_data_key";
    public final static String mPEMFileKey = "pem_file_key";

    private String mPEMData;
    private String mPEMFile;

    @Override
    protected void readExtras(Intent intent) {
        mPEMData = intent.getStringExtra(mPEMDataKey);
        mPEMFile = intent.getStringExtra(mPEMFileKey);
    }

    @Override
    protected int envelopeFile() {
        return CoreWrapper.envelopeFileWithPEM(mSessionID, mInFilePath, mOutFilePath, mPEMData, mPEMFile);
    }
}
