/*
 * Collects the medium ID and, for some media, a new password for a certificate request, and
 * returns both through a blocker result. The medium ID comes from the intent. IDs 101 and 1401
 * require a password that passes the format check and matches its confirmation, and every other ID
 * returns an empty password. The storage spinner is hidden, so the medium is never chosen on this
 * screen.
 */
package com.nortevia.xecure.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.mo.kosaf.R;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XUtil;

public class RequestCertificate extends Activity {
	private final static int MEDIA_SDCARD = 0;
	private final static int MEDIA_PKCS11 = 1;

	public static final int 	mRequestCertificateWindowID	= 77000;
	public static final String	mMediaIDKey 				= "request_cert_window_mediaid_key";
	public static final String	passwordKey 				= "request_cert_window_password_key";

	/**
	 * The 1401 default is overwritten in onCreate by the intent extra, which falls back to -1.
	 */
	private int mMediaID = 1401;
	private String password = null;
	private String passwordConfirm = null;
	private BlockerActivityResult mBlockerParam;
	private Spinner mSelectStorage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xecure_request_certificate_window);
		setSpinner();
		Intent intent = getIntent();
		mMediaID = intent.getIntExtra(mMediaIDKey, -1);

		mBlockerParam = BlockerActivityUtil.getParam(this, intent);

		Button okBtn = (Button) findViewById(R.id.top_right_button);
		okBtn.setOnClickListener(this::onOKButtonClick);
	}

	private void onOKButtonClick(View v) {
		// only these media take a password
		if(mMediaID == 101 || mMediaID == 1401) {
	        XTopView topView = (XTopView) findViewById(R.id.top_view);
	        EditText pEdit = (EditText) findViewById(R.id.password_edittext);
	        EditText pcEdit = (EditText) findViewById(R.id.password_confirm_edittext);
	        password = pEdit.getText().toString();
	        passwordConfirm = pcEdit.getText().toString();

	        if(password.length() == 0) {
	            topView.setDescription(getString(R.string.plugin_input_nothing));
	            return;
	        } else	{
	        	// Codes 3, 4 and 5 each show their own message; any other code goes on to the
	        	// confirmation check.
	        	int result = XUtil.newCheckPasswordFormat(password);
    			if(result == 3){
	    			topView.setDescription(getString(R.string.newpassword_length_error));
	    			return;
	    		}else if(result == 4){
	    			topView.setDescription(getString(R.string.newpassword_syntax_error));
	    			return;
	    		}else if(result == 5){
	    			topView.setDescription(getString(R.string.newpassword_invalid_error));
	    			return;
	    		}
    			else if(!password.equals(passwordConfirm)) {
				    topView.setDescription(getString(R.string.incorrect_confirm_password));
				    return;
				}
	        }
         } else {
        	 password = "";
         }
		
		Intent intent = new Intent();
		intent.putExtra(mMediaIDKey, mMediaID);
		// The password goes back as bytes from getBytes, which uses the platform default charset;
		// media that take no password get an empty array.
		intent.putExtra(passwordKey, password.getBytes());
		mBlockerParam.setBlockerResult(RESULT_OK, intent);
		RequestCertificate.this.finish();
	}
	
	private void setSpinner() {
		mSelectStorage = (Spinner) findViewById(R.id.select_media);

		mSelectStorage.setVisibility(View.INVISIBLE);
		// Zero-size layout params keep the invisible spinner from taking up space.
		mSelectStorage.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
	}

	@Override
	public void finish() {
		// Overridden so that every call to finish releases the blocker before the activity closes.
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		super.finish();
	}
}
