/*
 * Collects the current and new password for one selected certificate and checks them in order. It
 * then either changes the password through CertMgr or, in renew mode, hands both passwords back to
 * the caller. onCreate reads the media ID, call mode and selected entry from the Intent and
 * chooses which value indexes to show. onOKButtonClick stops at the first failed check and writes
 * the reason into the top view's description. The fifth wrong current password ends the screen
 * with RESULT_PASSWD_FAIL.
 */
package com.nortevia.xecure.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mo.kosaf.R;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;

public class XecureSmartChangePassword extends Activity{
	private XDetailData mSelectedData = null;
	/**
	 * Counts failed current-password checks for this instance and is never reset, so the fifth
	 * failure finishes the screen.
	 */
	private int mPasswordTryCount = 0;
	private XCoreUtil mCoreUtil = new XCoreUtil();

	/**
	 * Parse type and value indexes for the normal layout; renew mode changes them to 3, 2, 3 and
	 * 4.
	 */
	private int mDetailDataType = 0;
	private int mDetailDataCertSubjectKey = 7;
	private int mDetailDataCertIssuerKey = 4;
	private int mDetailDataCertToKey = 6;

	private String mOldPassword;
	private String mNewPassword;
	private String mNewPasswordConfirm;
	private String mCallMode;
	private int mMediaID;

	public static final String mMediaIDKey = "xecure_smart_changepw_media_id_key";
	public static final String mSelectedCertDataKey = "xecure_smart_changepw_data_key";

	public static final String mOldPasswordKey = "old_cert_password_password_key";
	public static final String mNewPasswordKey = "sign_cert_password_password_key";
	public static final String mEncryptedDataKey = "sign_cert_password_e_ncrypted_data_key";
	public static final String mRandomValueKey = "sign_cert_password_random_value_key";
	public static final String mNewEncryptedDataKey = "sign_cert_password_new_e_ncrypted_data_key";
	/**
	 * Same value as the failure resultCode that XecureSmartCertMgrUser checks in onActivityResult.
	 */
	public static final int RESULT_PASSWD_FAIL = 2;

	/**
	 * Request code that callers pass to startActivityForResult.
	 */
	public static final int mXecureSmartChangePasswordID = 78000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xecure_smart_change_password);
		// -1 when the caller passed no media ID.
		mMediaID = getIntent().getIntExtra(mMediaIDKey, -1);

		mCallMode = getIntent().getStringExtra("call_mode_key");

		if(mCallMode != null && mCallMode.equals("call_mode_renew"))
		{
			XTopView topView = (XTopView) findViewById(R.id.top_view);
			topView.setSubject(getString(R.string.renew_certificate_window_title));
			topView.setDescription(getString(R.string.renew_certificate_window_desc));
			mDetailDataType = 3;
			mDetailDataCertSubjectKey = 2;
			mDetailDataCertIssuerKey = 3;
			mDetailDataCertToKey = 4;

			TextView newPasswordConfirmAlertTextview = (TextView) findViewById(R.id.new_password_check_alert_textview);
			newPasswordConfirmAlertTextview.setVisibility(View.VISIBLE);
		}

		mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), mDetailDataType);

		ImageView iconView = (ImageView) findViewById(R.id.icon);
		TextView mainMsgView = (TextView) findViewById(R.id.main_msg);
		TextView subMsg1View = (TextView) findViewById(R.id.sub_msg1);
		TextView subMsg2View = (TextView) findViewById(R.id.sub_msg2);

		// Value 0 chooses the state icon; any value other than "0", "1" or "2" leaves the layout's
		// default image.
		if ("0".equals(mSelectedData.getValue(0)))
			iconView.setImageResource(R.drawable.cert_state_normal);
		else if ("1".equals(mSelectedData.getValue(0)))
			iconView.setImageResource(R.drawable.cert_state_update);
		else if ("2".equals(mSelectedData.getValue(0)))
			iconView.setImageResource(R.drawable.cert_state_revoke);

		mainMsgView.setText(mSelectedData.getValue(mDetailDataCertSubjectKey));
		subMsg1View.setText(mSelectedData.getKeyText(mDetailDataCertIssuerKey) + " : " + mSelectedData.getValue(mDetailDataCertIssuerKey));
		subMsg2View.setText(mSelectedData.getKeyText(mDetailDataCertToKey) + " : " + mSelectedData.getValue(mDetailDataCertToKey));


		Button okButton = (Button) findViewById(R.id.top_right_button);
		okButton.setOnClickListener(this::onOKButtonClick);
	}

	private void onOKButtonClick(View view) {
		String subject;

		CertMgr certMgr = CertMgr.getInstance();
		XTopView topView = (XTopView) findViewById(R.id.top_view);
		TextView passwordView = (TextView) findViewById(R.id.password_edittext);
		TextView newPasswordView =  (TextView)findViewById(R.id.new_password_edittext);
		TextView newPasswordConfirmView = (TextView) findViewById(R.id.new_password_confirm_edittext);

		subject = mSelectedData.getValue(mDetailDataCertSubjectKey);

		mOldPassword = passwordView.getText().toString();
		mNewPassword = newPasswordView.getText().toString();
		mNewPasswordConfirm = newPasswordConfirmView.getText().toString();

		// Clears the earlier error so that lastErrCode below reflects only this verification.
		mCoreUtil.resetError();

		if (mOldPassword.length() <= 0) {
			topView.setDescription(getString(R.string.plugin_input_nothing));
			return;
		}

		int result = certMgr.verifyPassword(mMediaID, 14, mSelectedData.getValue(mDetailDataCertSubjectKey), mOldPassword);

		// A failure with error code 22000015 is let through as if the password were verified. Any
		// other failure clears the field and counts a try, so the fifth wrong attempt sets
		// RESULT_PASSWD_FAIL and closes the screen.
		if ( (result != 0) && (mCoreUtil.lastErrCode() != 22000015) )
		{
			topView.setDescription(mCoreUtil.lastErrMsg());

			mOldPassword = "";
			passwordView.setText("");

			mPasswordTryCount++;
			if (5 <= mPasswordTryCount)
			{
				setResult(RESULT_PASSWD_FAIL);
				finish();
			}
			return;
		}

		if (mNewPassword.length() <= 0) {
			topView.setDescription(getString(R.string.plugin_input_nothing));
			return;
		}

		// Renew mode uses newCheckPasswordFormat with rejection codes 3, 4 and 5; normal mode uses
		// checkPasswordFormat with codes 1 and 2. Any other code passes.
		if(mCallMode != null && mCallMode.equals("call_mode_renew"))
		{
			int passwdCheck = XUtil.newCheckPasswordFormat(mNewPassword);
			if (passwdCheck == 3) {
				topView.setDescription(getString(R.string.newpassword_length_error));
				return;
			}else if(passwdCheck == 4){
				topView.setDescription(getString(R.string.newpassword_syntax_error));
				return;
			}else if(passwdCheck == 5){
				topView.setDescription(getString(R.string.newpassword_invalid_error));
				return;
			}
		}else
		{
			int passwdCheck = XUtil.checkPasswordFormat(mNewPassword);
			if (passwdCheck == 1) {
				topView.setDescription(getString(R.string.password_length_error));
				return;
			}else if(passwdCheck == 2){
				topView.setDescription(getString(R.string.password_syntax_error));
				return;
			}
		}

		if(!mNewPassword.equals(mNewPasswordConfirm)){
			topView.setDescription(getString(R.string.incorrect_confirm_password));
			return;
		}

		//인증서 기존 암호 재사용 방지
		if(mOldPassword.equals(mNewPasswordConfirm))
		{
			topView.setDescription(getString(R.string.password_renew_syntax_error));
			return;
		}

		if(mCallMode != null && mCallMode.equals("call_mode_renew"))
		{
			Intent data = new Intent();
			// Renew mode never calls changePassword; the caller gets both passwords as bytes in
			// the platform default charset.
			data.putExtra(mOldPasswordKey, mOldPassword.getBytes());
			data.putExtra(mNewPasswordKey, mNewPassword.getBytes());
			setResult(Activity.RESULT_OK, data);
			finish();
		}else
		{
			Intent data = new Intent(this, XecureSmartCertMgrUser.class);
			{
				// Only this branch changes the stored password; a non-zero result is returned as
				// RESULT_PASSWD_FAIL.
				result = certMgr.changePassword(mMediaID, subject, mOldPassword, mNewPassword);

				if (result != 0) {
					setResult(RESULT_PASSWD_FAIL, data);
				} else {
					data.putExtra(XecureSmartCertMgrUser.mOperationResultKey, 1);
					data.putExtra(mNewPasswordKey, mNewPassword);
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
		}
		// Reached on every path through both branches, so the screen closes after one attempt,
		// whether or not it succeeded.
		finish();
	}
}
