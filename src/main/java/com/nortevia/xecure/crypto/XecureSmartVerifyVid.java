/*
 * Checks that the user owns a selected certificate by VID, asking also for its password unless the
 * media id is 401. onCreate builds an XDetailData from the string array extra and fills the
 * header: state icon from value 0, subject from value 7, and values 4 and 6 with their key texts.
 * OK checks the password through CertMgr.verifyPassword, then requires a VID; for 401 the
 * PKCS11Password screen must return RESULT_OK first. returnResult calls verifyCertOwner and
 * returns RESULT_OK with result key 0, or result code 2.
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

/**
 * 사용자 인증서에 대한 VID를 검사하는 화면
 */
public class XecureSmartVerifyVid extends Activity {

	public static final int mXecureSmartVerifyVidID = 79000;
	public static final String mSelectedCertDataKey = "xecure_smart_verify_vid_data_key";
	public static final String mMediaIDKey = "xecure_smart_verify_vid_media_id_key";
	
	private XCoreUtil mCoreUtil;
	private String mSubjectDN = "";
	private String mPassword = "";
	private String mVid = "";
	private int mMediaID;
    private XDetailData mSelectedData;

	/**
	 * Its last error is read after CertMgr calls to decide which message to show.
	 */
	public XecureSmartVerifyVid(){
		mCoreUtil = new XCoreUtil();
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xecure_smart_verify_vid);
		
		Intent intent = getIntent();
		mMediaID = intent.getIntExtra(mMediaIDKey, -1);
		mSelectedData = new XDetailData(intent.getStringArrayExtra(mSelectedCertDataKey),0);

        // Media 401 hides the password input, and OK skips the password check for it.
        if( mMediaID == 401){
			View pwView = findViewById(R.id.password_input_view);
			pwView.setVisibility(View.GONE);
		}

		ImageView statusImage = (ImageView)findViewById(R.id.icon);
		TextView mainText = (TextView)findViewById(R.id.main_msg);
		TextView subText1 = (TextView)findViewById(R.id.sub_msg1);
		TextView subText2 = (TextView)findViewById(R.id.sub_msg2);
		// State "0", "1" and "2" each pick an icon; any other value leaves the image as the layout
		// sets it.
		if( "0".equals(mSelectedData.getValue(0)))
			statusImage.setImageResource(R.drawable.cert_state_normal);
		else if( "1".equals(mSelectedData.getValue(0)) )
			statusImage.setImageResource(R.drawable.cert_state_update);
		else if( "2".equals(mSelectedData.getValue(0)) )
			statusImage.setImageResource(R.drawable.cert_state_revoke);
		
		mainText.setText(mSelectedData.getValue(7));
		subText1.setText(mSelectedData.getKeyText(4)+" : "+mSelectedData.getValue(4));
		subText2.setText(mSelectedData.getKeyText(6)+" : "+mSelectedData.getValue(6));
		
		Button OKBtn = (Button) findViewById(R.id.top_right_button);
		OKBtn.setOnClickListener(this::onOKButtonClick);

		((TextView)findViewById(R.id.top_subject_text)).setFocusableInTouchMode(true);
	}

	private void onOKButtonClick(View v) {
		CertMgr certMgr = CertMgr.getInstance();
		XTopView topView = (XTopView) findViewById(R.id.top_view);
		TextView pwView = (TextView) findViewById(R.id.password_edittext);
		TextView vidView = (TextView) findViewById(R.id.vid_edittext);
		mSubjectDN = mSelectedData.getValue(7);
		mPassword = pwView.getText().toString();
		// Clears the error first, so lastErrCode reflects only the verifyPassword call below.
		mCoreUtil.resetError();
		if( mMediaID != 401 ){
			if (mPassword.length() <= 0) {
				topView.setDescription(getString(R.string.plugin_input_nothing));
				return;
			}
			// A nonzero return whose last error code is 22000015 does not stop the flow, which
			// goes on to the VID check; any other error shows its message and clears the password.
			if (certMgr.verifyPassword(mMediaID, 14, mSelectedData.getValue(7), mPassword) != 0) {
				if( mCoreUtil.lastErrCode() != 22000015){
					topView.setDescription(mCoreUtil.lastErrMsg());
					pwView.setText("");
					return;
				}
			}
		}

		mVid = vidView.getText().toString();
		if (mVid.length() == 0) {
			topView.setDescription(getString(R.string.xecure_smart_cert_mgr_copy_wrong_vid));
			return;
		}
		// For 401 the owner check waits until PKCS11Password returns RESULT_OK.
		if(mMediaID == 401){
    		Intent intent = new Intent(this,PKCS11Password.class);
    		startActivityForResult(intent,PKCS11Password.mPKCS11PasswordID);
		}else{
			returnResult();
		}
	}

	void returnResult(){
		CertMgr certMgr = CertMgr.getInstance();
		// For media 401, mPassword holds the text of the hidden password field.
		int verifyState = certMgr.verifyCertOwner(mMediaID, 14, mSubjectDN, mPassword, mVid);
		Intent intent = new Intent(this, XecureSmartCertMgrUser.class);
		// A nonzero state returns result code 2 with an intent that has no extras.
		if( verifyState != 0){
			setResult( 2 ,intent );
		}else{
			intent.putExtra("xecure_smart_cert_mgr_result_key", 0);
			setResult(RESULT_OK, intent);
			finish();
		}
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the PKCS11Password request code is handled; any other request code leaves the
		// screen open.
		switch (requestCode) {
		case PKCS11Password.mPKCS11PasswordID:
			if (resultCode == RESULT_OK) {
				returnResult();
			} else if( resultCode == 100 ){
				setResult( resultCode );
				finish();
			}else {
				finish();
			}
			break;
		}
	}
}
