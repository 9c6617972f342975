/*
 * An Activity that reads a certificate request, renewal or reissue job from its launching Intent,
 * shows a matching progress message and runs the CMPMgr call on a background thread. The worker
 * posts code 2 when the core returns 0 and code 3 otherwise. The Handler created in onCreate
 * receives that code, sets the blocker result to -1 or 3, finishes the activity and passes the
 * password buffers to XUtil.resetByteArray. Job parameters sit in static fields, so every instance
 * shares them, while the keypad-encryption values belong to each instance. onCreate must build the
 * handler and load the values before showProgressDialog starts the thread.
 */
package com.nortevia.xecure.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.mo.kosaf.R;
import com.mo.kosaf.properties.XecureConstants;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XUtil;

public class CMPProgressDialog extends Activity {
    /**
     * Selects the operation: 0 is request, 1 is renew, 2 is reissue, and any other value runs no
     * core call.
     */
    private static int mCMPType;
    private static int mCAport;
    private static String mCAaddr;
    private static int mMediaID;
    private static String mRefNum;
    private static String mAuthCode;
    private static int mCAType;
    private static byte[] mPassword;
    private static int mOption;
    private static String mSubjectDN;
    private static byte[] mOldPassword;
    private static byte[] mNewPassword;
    private static String mCAName;
    private static String mRAName;
    private Handler mHandler;
    private byte[] mRandomValue = null;
    private String mEncryptedData = null;
    private String mNewEncryptedData = null;
    private BlockerActivityResult mBlockerParam;

    private int mResultForCMPOK;
    private int mResultForCMPFail;

    private XCoreUtil mCoreUtil;

    public CMPProgressDialog() {
        super();
        // The handler tells the outcomes apart only by msg.what, so these two codes must stay
        // different; the fail code is also reported as the blocker result.
        this.mResultForCMPOK = 2;
        this.mResultForCMPFail = 3;
        this.mCoreUtil = new XCoreUtil();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.xecure_cmp_progress_dialog);

        this.mBlockerParam = BlockerActivityUtil.getParam(this, this.getIntent());
        // The handler is created in onCreate on the main thread, so handleMessage runs on the UI
        // thread even though the worker thread sends to it.
        this.mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == CMPProgressDialog.this.mResultForCMPOK) {
                    // -1 is the value of Activity.RESULT_OK.
                    CMPProgressDialog.this.mBlockerParam.setBlockerResult(-1);
                    CMPProgressDialog.this.finish();
                } else if (msg.what == CMPProgressDialog.this.mResultForCMPFail) {
                    CMPProgressDialog.this.mBlockerParam.setBlockerResult(CMPProgressDialog.this.mResultForCMPFail);
                    CMPProgressDialog.this.finish();
                }

                // This runs for every message, including codes that match neither branch. Because
                // the arrays are static, any array not loaded for the current type keeps whatever
                // an earlier launch stored, or stays null.
                XUtil.resetByteArray(mPassword, mOldPassword, mNewPassword, CMPProgressDialog.this.mRandomValue);
            }
        };

        this.initializeCMPValues();
        this.showProgressDialog();
    }

    private void showProgressDialog() {
        // The thread is built here but started only after the message text is set.
        CMPProgressDialog.CMPRunnable mRunnable = new CMPProgressDialog.CMPRunnable();
        Thread thread = new Thread(mRunnable);
        TextView mProgressDialogMessage = (TextView) this.findViewById(R.id.cmp_msg);
        String msg = "";
        // CMP type: 0 = request, 1 = renew, 2 = reissue
        switch (mCMPType) {
            case 1:
                msg = this.getString(R.string.renew_cert_progress_bar_message);
                break;
            case 2:
                msg = this.getString(R.string.reissue_cert_progress_bar_message);
                break;
            // A type of -1 (the missing-extra default) or any unknown type leaves the message
            // empty, but the thread is still started.
            case 0:
                msg = this.getString(R.string.request_cert_progress_bar_message);
        }

        mProgressDialogMessage.setText(msg);
        thread.start();
    }

    private void initializeCMPValues() {
        Intent intent = this.getIntent();
        // Each missing int extra defaults to -1, and each missing string or byte[] extra reads as
        // null.
        mCMPType = intent.getIntExtra("cmp_type_key", -1);
        mCAport = intent.getIntExtra("ca_port_key", -1);
        mCAaddr = intent.getStringExtra("ca_addr_key");
        mMediaID = intent.getIntExtra("media_id_key", -1);
        mCAType = intent.getIntExtra("ca_type_key", -1);
        // Fields that a case does not read keep their values from earlier launches, because they
        // are static. Type 2, for example, never reads option_key, so mOption is not reloaded for
        // it.
        switch (mCMPType) {
            case 0:
                mRefNum = intent.getStringExtra("ref_num_key");
                mAuthCode = intent.getStringExtra("auth_code_key");
                mPassword = intent.getByteArrayExtra("password_key");
                mOption = intent.getIntExtra("option_key", -1);
                mCAName = intent.getStringExtra("ca_name_key");
                mRAName = intent.getStringExtra("ra_name_key");
                break;
            case 1:
                mSubjectDN = intent.getStringExtra("subject_dn_key");
                mOldPassword = intent.getByteArrayExtra("old_password_key");
                mNewPassword = intent.getByteArrayExtra("new_password_key");
                mOption = intent.getIntExtra("option_key", -1);
                break;
            case 2:
                mRefNum = intent.getStringExtra("ref_num_key");
                mAuthCode = intent.getStringExtra("auth_code_key");
                mPassword = intent.getByteArrayExtra("password_key");
        }

        // These values are read only when keypad encryption is on; otherwise they stay null, and
        // the worker then takes the plain-password branches.
        if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            mRandomValue = intent.getByteArrayExtra("random_value_key");
            mEncryptedData = intent.getStringExtra("e_ncrypted_data_key");
            mNewEncryptedData = intent.getStringExtra("new_e_ncrypted_data_key");
        }
    }

    /**
     * Routes every finish, including the two in the handler, through BlockerActivityUtil so the
     * blocker is notified before the activity closes.
     */
    public void finish() {
        BlockerActivityUtil.finishBlockerActivity(this.mBlockerParam);
        super.finish();
    }

    /**
     * The empty body swallows the back key, so the user cannot leave while the core call is still
     * running.
     */
    public void onBackPressed() {
    }

    private class CMPRunnable implements Runnable {
        private CMPRunnable() {
        }

        public void run() {
            // Starting at 0 means an unrecognised mCMPType skips every case and is reported as
            // success.
            int errorCode = 0;
            CMPMgr cmpMgr = new CMPMgr();
            // Calls resetError before the core call starts.
            CMPProgressDialog.this.mCoreUtil.resetError();

            switch (mCMPType) {
                case 1:
                    if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
                        errorCode = cmpMgr.renewCertificateEx(mCAport, mCAaddr, mSubjectDN, mMediaID, mCAType, CMPProgressDialog.this.mRandomValue, CMPProgressDialog.this.mEncryptedData, CMPProgressDialog.this.mNewEncryptedData, mOption);
                    } else {
                        errorCode = cmpMgr.renewCertificateEx(mCAport, mCAaddr, mSubjectDN, mMediaID, mCAType, mOldPassword, mNewPassword, mOption);
                    }
                    break;
                case 2:
                    if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
                        // mCAType is passed where CMPMgr expects subjectdn_index.
                        errorCode = cmpMgr.reissueCertificate(mCAport, mCAaddr, mMediaID, mRefNum, mAuthCode, mCAType, CMPProgressDialog.this.mRandomValue, CMPProgressDialog.this.mEncryptedData);
                    } else {
                        errorCode = cmpMgr.reissueCertificate(mCAport, mCAaddr, mMediaID, mRefNum, mAuthCode, mCAType, mPassword);
                    }
                    break;
                case 0:
                    if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
                        errorCode = cmpMgr.requestCertificateEx(mCAport, mCAaddr, mMediaID, mRefNum, mAuthCode, mCAType, CMPProgressDialog.this.mRandomValue, CMPProgressDialog.this.mEncryptedData, mOption, mCAName, mRAName);
                    } else {
                        errorCode = cmpMgr.requestCertificateEx(mCAport, mCAaddr, mMediaID, mRefNum, mAuthCode, mCAType, mPassword, mOption, mCAName, mRAName);
                    }
            }

            // Only 0 counts as success; any other core return value, negative or positive, takes
            // the fail path.
            if (errorCode == 0) {
                CMPProgressDialog.this.mHandler.sendMessage(CMPProgressDialog.this.mHandler.obtainMessage(CMPProgressDialog.this.mResultForCMPOK));
            } else {
                CMPProgressDialog.this.mHandler.sendMessage(CMPProgressDialog.this.mHandler.obtainMessage(CMPProgressDialog.this.mResultForCMPFail));
            }

        }
    }
}
