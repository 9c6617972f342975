package com.nortevia.xecure.crypto;

import android.content.Intent;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * Encrypts a file for the certificates chosen in CertificateListActivity (media ids and subject
 * DNs as lists), with progress shown by XecureSmartFileEnvelop.
 */
public class XecureSmartFileEnvelopWithCert extends XecureSmartFileEnvelop {
    public final static String mMediaIDListKey = "media_id_list_key";
    public final static String mSubjectDNListKey = "subject_dn_list_key";

    private String mMediaIDList;
    private String mSubjectDNList;

    @Override
    protected void readExtras(Intent intent) {
        mMediaIDList = intent.getStringExtra(mMediaIDListKey);
        mSubjectDNList = intent.getStringExtra(mSubjectDNListKey);
    }

    @Override
    protected int envelopeFile() {
        return CoreWrapper.envelopeFileWithCert(mSessionID, mInFilePath, mOutFilePath, mMediaIDList, mSubjectDNList);
    }
}
