package com.mo.kosaf.ui.external;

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
import com.nortevia.xecure.crypto.SignCertPasswordWindow;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecurekeypad.XKConstants;
import com.nortevia.xecurekeypad.XKEditText;

import java.security.SecureRandom;

/**
 * Secure-keypad version of SignCertPasswordWindow: asks for the selected certificate's password,
 * checks it with CertMgr and returns it to CertificateListActivity (request 70510), as a random
 * value and encrypted data when keypad encryption is on, else as bytes.
 */
public class CertificateLoginPasswordActivity extends Activity {

	private int mPasswordTryCount;
	private int mMediaID;
	private XCoreUtil mCoreUtil = new XCoreUtil();
	private XDetailData mSelectedData;
	private XKEditText mPasswordEditText;

	/**
	 * Filled by SecureRandom only when keypad encryption is on; the typed password is encrypted
	 * with it and it goes back with the result.
	 */
	private byte[] mRandomValue = new byte[20];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xecure_sign_cert_password_window_xk);

		mPasswordTryCount = 0;
		mMediaID = getIntent().getIntExtra(SignCertPasswordWindow.mMediaIDKey, -1);
		mSelectedData = new XDetailData(getIntent().getStringArrayExtra(SignCertPasswordWindow.mSelectedCertDataKey), 3);

		ImageView icon = (ImageView) findViewById(R.id.icon);
		if ("0".equals(mSelectedData.getValue(0))) {
			icon.setImageResource(R.drawable.cert_state_normal);
		} else if ("1".equals(mSelectedData.getValue(0))) {
			icon.setImageResource(R.drawable.cert_state_update);
		} else if ("2".equals(mSelectedData.getValue(0))) {
			icon.setImageResource(R.drawable.cert_state_revoke);
		}
		((TextView) findViewById(R.id.main_msg)).setText(XUtil.getCNFromRDN(mSelectedData.getValue(2)));
		((TextView) findViewById(R.id.sub_msg1)).setText(mSelectedData.getKeyText(3) + " : " + mSelectedData.getValue(3));
		((TextView) findViewById(R.id.sub_msg2)).setText(mSelectedData.getKeyText(4) + " : " + mSelectedData.getValue(4));

		if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			new SecureRandom().nextBytes(mRandomValue);
		}
		mPasswordEditText = findViewById(R.id.password_edittext);
		int viewType = 0;
		if (XecureConstants.EnvironmentConfig.mXecureKeypadFullViewUsage) {
			viewType = 1;
			mPasswordEditText.setUseInputButton(false);
			mPasswordEditText.setSubTitle(getString(R.string.password));
		} else if (XecureConstants.EnvironmentConfig.mXecureKeypadNormalViewUsage) {
			mPasswordEditText.setLayoutIdentifier(R.id.xk_keypad_root_layout);
		}
		mPasswordEditText.setXKViewType(viewType);
		mPasswordEditText.setXKKeypadType(1);

		((Button) findViewById(R.id.top_right_button)).setOnClickListener(this::onOKButtonClick);
	}

	private void onOKButtonClick(View v) {
		XTopView topView = (XTopView) findViewById(R.id.top_view);
		String subject = mSelectedData.getValue(2);
		String encryptedData = null;
		byte[] password = null;
		int ret;

		mCoreUtil.resetError();
		if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			encryptedData = mPasswordEditText.getEncryptedData(mRandomValue);
			if (encryptedData == null || encryptedData.length() == 0) {
				topView.setDescription(getString(R.string.plugin_input_nothing));
				return;
			}
			ret = CertMgr.getInstance().verifyPassword(mMediaID, subject, mRandomValue, encryptedData);
		} else {
			password = mPasswordEditText.getData().getBytes();
			if (password.length == 0) {
				topView.setDescription(getString(R.string.plugin_input_nothing));
				return;
			}
			ret = CertMgr.getInstance().verifyPassword(mMediaID, 14, subject, password);
		}

		if (ret != 0) {
			topView.setDescription(mCoreUtil.lastErrMsg());
			XUtil.resetByteArray(password);
			mPasswordEditText.setText("");
			// 5회 이상 실패하면 창을 닫는다
			if (++mPasswordTryCount >= 5) {
				setResult(SignCertPasswordWindow.RESULT_PASSWD_FAIL);
				finish();
			}
			return;
		}

		Intent intent = new Intent();
		if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			intent.putExtra(SignCertPasswordWindow.mRandomValueKey, mRandomValue);
			intent.putExtra(SignCertPasswordWindow.mEncryptedDataKey, encryptedData);
		} else {
			intent.putExtra(SignCertPasswordWindow.mPasswordKey, password);
		}
		setResult(RESULT_OK, intent);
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
