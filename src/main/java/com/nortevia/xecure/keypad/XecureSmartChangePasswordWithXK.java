package com.nortevia.xecure.keypad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mo.kosaf.R;
import com.mo.kosaf.properties.XecureConstants;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.XecureSmartCertMgrUser;
import com.nortevia.xecure.crypto.XecureSmartChangePassword;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecurekeypad.XKConstants;
import com.nortevia.xecurekeypad.XKEditText;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Secure-keypad version of XecureSmartChangePassword, with the same extras and results: in renew
 * mode it checks the old password and returns old and new to the caller, otherwise it changes the
 * certificate's password itself.
 */
public class XecureSmartChangePasswordWithXK extends Activity {
	private XDetailData mSelectedData = null;
	private int mPasswordTryCount = 0;
	private XCoreUtil mCoreUtil = new XCoreUtil();

	private int mDetailDataType = 0;
	private int mDetailDataCertSubjectKey = 7;
	private int mDetailDataCertIssuerKey = 4;
	private int mDetailDataCertToKey = 6;

	private String mCallMode;
	private int mMediaID;

	private XKEditText mPasswordView;
	private XKEditText mNewPasswordView;
	private XKEditText mNewPasswordConfirmView;

	/**
	 * Filled by SecureRandom only when keypad encryption is on. All three fields are encrypted with
	 * it, so equal inputs give equal encrypted strings.
	 */
	private byte[] mRandomValue = new byte[20];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xecure_smart_change_password_xk);
		mMediaID = getIntent().getIntExtra(XecureSmartChangePassword.mMediaIDKey, -1);
		mCallMode = getIntent().getStringExtra("call_mode_key");

		if (isRenewMode()) {
			XTopView topView = (XTopView) findViewById(R.id.top_view);
			topView.setSubject(getString(R.string.renew_certificate_window_title));
			topView.setDescription(getString(R.string.renew_certificate_window_desc));
			mDetailDataType = 3;
			mDetailDataCertSubjectKey = 2;
			mDetailDataCertIssuerKey = 3;
			mDetailDataCertToKey = 4;
			findViewById(R.id.new_password_check_alert_textview).setVisibility(View.VISIBLE);
		}

		mSelectedData = new XDetailData(getIntent().getStringArrayExtra(XecureSmartChangePassword.mSelectedCertDataKey), mDetailDataType);

		ImageView iconView = (ImageView) findViewById(R.id.icon);
		if ("0".equals(mSelectedData.getValue(0)))
			iconView.setImageResource(R.drawable.cert_state_normal);
		else if ("1".equals(mSelectedData.getValue(0)))
			iconView.setImageResource(R.drawable.cert_state_update);
		else if ("2".equals(mSelectedData.getValue(0)))
			iconView.setImageResource(R.drawable.cert_state_revoke);

		((TextView) findViewById(R.id.main_msg)).setText(mSelectedData.getValue(mDetailDataCertSubjectKey));
		((TextView) findViewById(R.id.sub_msg1)).setText(mSelectedData.getKeyText(mDetailDataCertIssuerKey) + " : " + mSelectedData.getValue(mDetailDataCertIssuerKey));
		((TextView) findViewById(R.id.sub_msg2)).setText(mSelectedData.getKeyText(mDetailDataCertToKey) + " : " + mSelectedData.getValue(mDetailDataCertToKey));

		if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			new SecureRandom().nextBytes(mRandomValue);
		}
		mPasswordView = setKeyPad(R.id.password_edittext, R.string.password);
		mNewPasswordView = setKeyPad(R.id.new_password_edittext, R.string.password);
		mNewPasswordConfirmView = setKeyPad(R.id.new_password_confirm_edittext, R.string.password_confirm);

		((Button) findViewById(R.id.top_right_button)).setOnClickListener(this::onOKButtonClick);
	}

	private boolean isRenewMode() {
		return mCallMode != null && mCallMode.equals("call_mode_renew");
	}

	private XKEditText setKeyPad(int id, int subTitle) {
		XKEditText editText = findViewById(id);
		int viewType = 0;
		if (XecureConstants.EnvironmentConfig.mXecureKeypadFullViewUsage) {
			viewType = 1;
			editText.setUseInputButton(false);
			editText.setSubTitle(getString(subTitle));
		} else if (XecureConstants.EnvironmentConfig.mXecureKeypadNormalViewUsage) {
			editText.setLayoutIdentifier(R.id.xk_keypad_root_layout);
		}
		editText.setXKViewType(viewType);
		editText.setXKKeypadType(1);
		return editText;
	}

	/**
	 * Reads a field as encrypted data (keypad encryption on) or as plain bytes.
	 */
	private byte[] read(XKEditText editText) {
		if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			String encryptedData = editText.getEncryptedData(mRandomValue);
			return encryptedData == null ? new byte[0] : encryptedData.getBytes();
		}
		return editText.getData().getBytes();
	}

	private void onOKButtonClick(View view) {
		boolean encrypted = XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage;
		CertMgr certMgr = CertMgr.getInstance();
		XTopView topView = (XTopView) findViewById(R.id.top_view);
		String subject = mSelectedData.getValue(mDetailDataCertSubjectKey);

		byte[] oldPassword = read(mPasswordView);
		byte[] newPassword = read(mNewPasswordView);
		byte[] newPasswordConfirm = read(mNewPasswordConfirmView);

		mCoreUtil.resetError();

		if (oldPassword.length <= 0) {
			topView.setDescription(getString(R.string.plugin_input_nothing));
			return;
		}

		int result = encrypted
				? certMgr.verifyPassword(mMediaID, subject, mRandomValue, new String(oldPassword))
				: certMgr.verifyPassword(mMediaID, 14, subject, oldPassword);

		// As in XecureSmartChangePassword, error code 22000015 goes on to the new-password checks.
		if ((result != 0) && (mCoreUtil.lastErrCode() != 22000015)) {
			topView.setDescription(mCoreUtil.lastErrMsg());
			mPasswordView.setText("");
			XUtil.resetByteArray(oldPassword, newPassword, newPasswordConfirm);
			if (5 <= ++mPasswordTryCount) {
				setResult(XecureSmartChangePassword.RESULT_PASSWD_FAIL);
				finish();
			}
			return;
		}

		if (newPassword.length <= 0) {
			topView.setDescription(getString(R.string.plugin_input_nothing));
			return;
		}

		// As in XecureSmartChangePassword, renewal checks the new rules (codes 3 to 5) and a plain
		// change the old ones (codes 1 and 2).
		int passwdCheck = encrypted
				? XUtil.checkPassword(new String(newPassword), mRandomValue, isRenewMode() ? 2 : 1)
				: (isRenewMode() ? XUtil.newCheckPasswordFormat(newPassword) : XUtil.checkPasswordFormat(new String(newPassword)));
		int[] messages = {0, R.string.password_length_error, R.string.password_syntax_error,
				R.string.newpassword_length_error, R.string.newpassword_syntax_error, R.string.newpassword_invalid_error};
		if (passwdCheck > 0 && passwdCheck < messages.length) {
			topView.setDescription(getString(messages[passwdCheck]));
			return;
		}

		if (!Arrays.equals(newPassword, newPasswordConfirm)) {
			topView.setDescription(getString(R.string.incorrect_confirm_password));
			return;
		}

		//인증서 기존 암호 재사용 방지
		if (Arrays.equals(oldPassword, newPassword)) {
			topView.setDescription(getString(R.string.password_renew_syntax_error));
			return;
		}

		Intent data = new Intent();
		if (isRenewMode()) {
			if (encrypted) {
				data.putExtra(XecureSmartChangePassword.mRandomValueKey, mRandomValue);
				data.putExtra(XecureSmartChangePassword.mEncryptedDataKey, new String(oldPassword));
				data.putExtra(XecureSmartChangePassword.mNewEncryptedDataKey, new String(newPassword));
			} else {
				data.putExtra(XecureSmartChangePassword.mOldPasswordKey, oldPassword);
				data.putExtra(XecureSmartChangePassword.mNewPasswordKey, newPassword);
			}
			setResult(Activity.RESULT_OK, data);
		} else {
			result = encrypted
					? certMgr.changePassword(mMediaID, subject, mRandomValue, new String(oldPassword), new String(newPassword))
					: certMgr.changePassword(mMediaID, subject, oldPassword, newPassword);
			XUtil.resetByteArray(oldPassword, newPassword, newPasswordConfirm);
			if (result != 0) {
				setResult(XecureSmartChangePassword.RESULT_PASSWD_FAIL, data);
			} else {
				// Status 1 makes the manage screen show the change-password success message.
				data.putExtra(XecureSmartCertMgrUser.mOperationResultKey, 1);
				setResult(Activity.RESULT_OK, data);
			}
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == XKConstants.XKKeypadRequestCode && resultCode == 200000) {
			Toast.makeText(this, "서버 통신이 지연되고 있습니다. 잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
		}
	}
}
