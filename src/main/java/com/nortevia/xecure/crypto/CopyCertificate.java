/*
 * Runs the screen that copies one selected certificate from a source medium to a destination
 * medium. onCreate reads the certificate fields and both media IDs from the launching intent,
 * fills the summary views and shows only the password fields that apply. The OK button checks the
 * input and launches PKCS11Password for a result. onActivityResult then saves the certificate with
 * the password stored by that OK click, so the click must come before the save. A successful save
 * returns RESULT_OK and reloads the destination's media list, while a cancel or a locked token is
 * passed back to the caller.
 */
package com.nortevia.xecure.crypto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mo.kosaf.R;
import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;

public class CopyCertificate extends Activity {
    public static final String	mSelectedCertDataKey	= "copy_cert_selected_cert_data_key";
    public static final String	mSrcMediaIDKey			= "copy_cert_src_media_id_key";
    public static final String	mDstMediaIDKey			= "copy_cert_dst_media_id_key";

    /**
     * Public request code for callers that start this screen for a result; nothing in this class
     * reads it.
     */
    public static final int		mCopyCertificateID = 110000;

    /**
     * Its error state is cleared on each OK click, and its last error message is shown when a save
     * fails.
     */
    private XCoreUtil mCoreUtil = new XCoreUtil();

    private XDetailData	mSelectedData;
    private int			mSrcMediaID;
    private int			mDstMediaID;
    private String		mPassword;
    private String		mNewPassword;
    private String		mNewPasswordConfirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xecure_smart_cert_copy);

        Intent intent = this.getIntent();
        // The string array passed under mSelectedCertDataKey becomes the detail record; later code
        // reads its values at indexes 0, 4, 6 and 7.
        mSelectedData = new XDetailData(intent.getStringArrayExtra(mSelectedCertDataKey), 0);
        // Both IDs default to -1 when the extra is missing, which sends them down the non-401
        // branches below.
        mSrcMediaID = intent.getIntExtra(mSrcMediaIDKey, -1);
        mDstMediaID = intent.getIntExtra(mDstMediaIDKey, -1);

        ImageView icon = (ImageView) findViewById(R.id.icon);
        TextView mainMsg = (TextView) findViewById(R.id.main_msg);
        TextView subMsg1 = (TextView) findViewById(R.id.sub_msg1);
        TextView subMsg2 = (TextView) findViewById(R.id.sub_msg2);

        // Value 0 holds a status code: "0", "1" and "2" each pick an icon, and any other value
        // leaves the layout's icon unchanged.
        if("0".equals(mSelectedData.getValue(0))) {
            icon.setImageResource(R.drawable.cert_state_normal);
        } else if("1".equals(mSelectedData.getValue(0))) {
            icon.setImageResource(R.drawable.cert_state_update);
        } else if("2".equals(mSelectedData.getValue(0))) {
            icon.setImageResource(R.drawable.cert_state_revoke);
        }

        // Only the CN part of value 7 is shown here; saveCert later receives the full value.
        mainMsg.setText(XUtil.getCNFromRDN(mSelectedData.getValue(7)));
        subMsg1.setText(mSelectedData.getKeyText(4) + " : " + XUtil.getCNFromRDN(mSelectedData.getValue(4)));
        subMsg2.setText(mSelectedData.getKeyText(6) + " : " + mSelectedData.getValue(6));

        // Only destination 401 keeps only the existing-password field. Every other destination
        // keeps the new-password fields.
        if(mDstMediaID != 401) {
            findViewById(R.id.password_input_view).setVisibility(View.GONE);
        } else {
            findViewById(R.id.new_password_input_view).setVisibility(View.GONE);
        }

        Button okBtn = (Button) findViewById(R.id.top_right_button);
        okBtn.setOnClickListener(this::onOKButtonClick);

        showMessage();
    }

    private void startPKCS11PasswordActivity()
    {
        Intent intentCA = new Intent(this , PKCS11Password.class);
        startActivityForResult(intentCA, PKCS11Password.mPKCS11PasswordID);
    }

    /**
     * The typed passwords are kept in fields because onActivityResult reads them after
     * PKCS11Password returns; each early return leaves a message in the top view and launches
     * nothing.
     */
    private void onOKButtonClick(View v) {
        mCoreUtil.resetError();

        if(mDstMediaID == 401) {
            mPassword = ((TextView) findViewById(R.id.password_edittext)).getText().toString();
        } else {
            XTopView topView = (XTopView) findViewById(R.id.top_view);
            TextView nEdit = (TextView) findViewById(R.id.new_password_edittext);
            TextView ncEdit = (TextView) findViewById(R.id.new_password_confirm_edittext);
            mNewPassword = nEdit.getText().toString();
            mNewPasswordConfirm = ncEdit.getText().toString();

            // An empty new password is rejected first, so the mismatch message appears only when
            // something was typed.
            if(mNewPassword.length() == 0) {
                topView.setDescription(getString(R.string.plugin_input_nothing));
                return;
            } else if(!mNewPassword.equals(mNewPasswordConfirm)) {
                topView.setDescription(getString(R.string.incorrect_confirm_password));
                return;
            }
        }

        startPKCS11PasswordActivity();
    }

    private void showMessage() {
        // The notice depends on the source ID, not the destination; the null click listener lets
        // the button just dismiss the dialog.
        String msg = mSrcMediaID == 401 ? getString(R.string.cert_copy_to_sdcard) : getString(R.string.cert_copy_to_pkcs11);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
        .setPositiveButton("확인", null)
        .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PKCS11Password.mPKCS11PasswordID) {
            // Only cancel and the locked-token code end the copy without saving; every other
            // result code, including RESULT_OK, falls through to the save below.
            if (resultCode == Activity.RESULT_CANCELED) {
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            } else if (resultCode == PKCS11Password.RESULT_TOKEN_LOCKED) {
                setResult(resultCode);
                finish();
                return;
            } else {
                // Destination 401 saves with the entered password, every other destination with
                // the new one. A failed save shows the core's message and keeps the screen open.
                int ret;
                if(mDstMediaID == 401) {
                	ret = CoreWrapper.saveCert(mSelectedData.getValue(7), mPassword.getBytes(), mSrcMediaID
                                    , 3, 14, mDstMediaID);
                } else {
                	ret = CoreWrapper.saveCert(mSelectedData.getValue(7), mNewPassword.getBytes(), mSrcMediaID
                                    , 3, 14, mDstMediaID);
                }
                if (ret != 0) {
                    ((XTopView) findViewById(R.id.top_view)).setDescription(mCoreUtil.lastErrMsg());
                    return;
                }

                setResult(Activity.RESULT_OK);
                // Integer division rounds the destination ID down to its hundred, so 1401 becomes
                // 1400 before the media list is reloaded.
                CertMgr.getInstance().getMediaList(mDstMediaID / 100 * 100, 0, 1);
                finish();
            }
        }
    }
}
