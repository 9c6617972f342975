package com.nortevia.xecure.crypto;

import android.content.Intent;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * Encrypts a file with a password, with progress shown by XecureSmartFileEnvelop.
 */
public class XecureSmartFileEnvelopWithPasswd extends XecureSmartFileEnvelop {
    public final static String mPasswordKey = "password_key";

    private byte mPassword[];

    @Override
    protected void readExtras(Intent intent) {
        mPassword = intent.getByteArrayExtra(mPasswordKey);
    }

    @Override
    protected int envelopeFile() {
        return CoreWrapper.envelopeFileWithPasswd(mSessionID, mInFilePath, mOutFilePath, mPassword);
    }
}
