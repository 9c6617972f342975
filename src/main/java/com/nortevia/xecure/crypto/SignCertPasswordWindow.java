/*
 * Asks for a certificate password, checks it through CertMgr, and hands it back to the caller.
 * onCreate reads the media ID, call mode and certificate detail strings from the launching intent
 * and fills the header. Each OK tap reads the edit box and verifies the entry. The window then
 * either shows an error or finishes with the password bytes as its result. mPasswordTryCount keeps
 * its value across taps and ends the window at five failures. onActivityResult passes a child
 * window's outcome straight back to this window's caller.
 */
package com.nortevia.xecure.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mo.kosaf.R;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;

public class SignCertPasswordWindow extends Activity {
	
	public static final int mSignCertPasswordWindowID = 70510;

	/**
	 * Result codes for setResult. RESULT_PASSWD_FAIL ends the window after repeated failures.
	 * RESULT_EXPORT_CERTIFICATE_OK is the code onActivityResult expects from a child window to
	 * report success.
	 */
	public final static int	RESULT_PASSWD_FAIL					= 0x02;
	public final static int RESULT_VERIFY_PASSWORD_OK			= 0x03;
	public final static int RESULT_EXPORT_CERTIFICATE_OK		= 0x04;
	
	public static final String mPasswordKey					= "sign_cert_password_password_key";
	public static final String mMediaIDKey						= "sign_cert_password_media_id_key";
	public static final String mSelectedCertDataKey 				= "sign_cert_password_selected_cert_data_key";	
	public static final String mEncryptedDataKey				= "sign_cert_password_e_ncrypted_data_key";
	public static final String mNewEncryptedDataKey				= "sign_cert_password_new_e_ncrypted_data_key";
	public static final String mOldPasswordKey 					= "old_cert_password_password_key";
	public static final String mRandomValueKey					= "sign_cert_password_random_value_key";

	
	/**
	 * The string stored under mCallModeKey selects behaviour on success. Only
	 * mCallModeExportCertificateByCertShare is tested here, and in that mode a correct password
	 * neither sets a result nor closes the window.
	 */
	public static final String mCallModeKey = "call_mode_key";
	public static final String mCallModeSign = "call_mode_sign";
	public static final String mCallModeExportCertificate = "call_mode_export_certificate";
	public static final String mCallModeExportCertificateEX = "call_mode_export_certificate_ex";
	public static final String mCallModeExportCertificateByCertShare = "call_mode_export_certificate_certshare";
	
	private String mPassword = null;
	private String mCallMode = null;
	private int mPasswordTryCount;
	private int mMediaID;
	private XCoreUtil mCoreUtil = new XCoreUtil();
	private XDetailData mSelectedData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("XecureSmart", "Keypad Start");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.xecure_sign_cert_password_window);

		mPasswordTryCount = 0;

		// Falls back to -1 when the extra is absent, and is forwarded as-is to verifyPassword.
		mMediaID = getIntent().getIntExtra(mMediaIDKey, -1);
		mCallMode = getIntent().getStringExtra(mCallModeKey);
		
		// The string array extra must be present. Value 0 picks the state icon. Value 2 feeds both
		// the title, through XUtil.getCNFromRDN, and verifyPassword. Values 3 and 4 are shown with
		// their key labels.
		mSelectedData = new XDetailData(getIntent().getStringArrayExtra(mSelectedCertDataKey), 3);
		
		ImageView icon = (ImageView)findViewById(R.id.icon);
		TextView main_msg = (TextView)findViewById(R.id.main_msg);
		TextView sub_msg1 = (TextView)findViewById(R.id.sub_msg1); 
		TextView sub_msg2 = (TextView)findViewById(R.id.sub_msg2);

		// Any value other than "0", "1" or "2" leaves the layout's default icon in place.
		if ("0".equals(mSelectedData.getValue(0))) {
			icon.setImageResource(R.drawable.cert_state_normal);
		} else if ("1".equals(mSelectedData.getValue(0))) {
			icon.setImageResource(R.drawable.cert_state_update);
		} else if ("2".equals(mSelectedData.getValue(0))) {
			icon.setImageResource(R.drawable.cert_state_revoke);
		}

		main_msg.setText(XUtil.getCNFromRDN(mSelectedData.getValue(2)));
		sub_msg1.setText(mSelectedData.getKeyText(3) + " : " + mSelectedData.getValue(3));
		sub_msg2.setText(mSelectedData.getKeyText(4) + " : " + mSelectedData.getValue(4));
		
		((Button)findViewById(R.id.top_right_button)).setOnClickListener(this::onOKButtonClick);
	}
	
	private void onOKButtonClick(View v) {
		
		EditText mPasswordEditText = (EditText)findViewById(R.id.password_edittext);
		XTopView mTopView = (XTopView)findViewById(R.id.top_view);
		
		mCoreUtil.resetError(); 
		mPassword = mPasswordEditText.getText().toString();

		// An empty entry only shows a hint and does not count as a failed attempt.
		if (mPassword.length() == 0) {
			mTopView.setDescription(getString(R.string.plugin_input_nothing));
		} else {
			
			// Zero means the password matched. Any other value is a failure, and its text comes
			// from XCoreUtil's lastErrMsg after resetError was called for this attempt.
			int ret = CertMgr.getInstance().verifyPassword(mMediaID, 14, mSelectedData.getValue(2), mPassword);
			
			if (ret != 0) {
				mTopView.setDescription(mCoreUtil.lastErrMsg());
				// The wrong entry is cleared both in the field and in mPassword before the next
				// try.
				mPassword = "";
				mPasswordEditText.setText("");
				// 5회 이상 실패하면 창을 닫는다
				if (++mPasswordTryCount >= 5) {
					// The counter is reset only in onCreate, so failures add up across taps. When
					// the count goes from 4 to 5, the caller receives RESULT_PASSWD_FAIL with no
					// data.
					setResult(RESULT_PASSWD_FAIL);
					finish();
					return;
				}
			} else if (!mCallMode.equals(mCallModeExportCertificateByCertShare)) {
				Intent intent = new Intent();
				// The password goes back as bytes under mPasswordKey, not as a String.
				intent.putExtra(mPasswordKey, mPassword.getBytes());

				setResult(RESULT_OK, intent);
				finish();
				return;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result carries the intent that launched this window, not the child's data. A child's
		// RESULT_EXPORT_CERTIFICATE_OK becomes RESULT_OK and RESULT_CANCELED passes through. Any
		// other code sets nothing, and the window finishes in every case.
		Intent retIntent = getIntent();

		if (resultCode == RESULT_EXPORT_CERTIFICATE_OK) {
			setResult(RESULT_OK, retIntent);
		} else if (resultCode == RESULT_CANCELED) {
			setResult(RESULT_CANCELED, retIntent);
		}

		finish();
	}
}
