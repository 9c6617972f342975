/*
 * Asks for a password and hands it back through a blocker result rather than through setResult. OK
 * accepts only input of 8 or more characters and returns it under passwordKey with RESULT_OK, and
 * Cancel returns RESULT_CANCELED. Both paths end in finish, which releases the blocker before the
 * activity closes.
 */
package com.nortevia.xecure.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mo.kosaf.R;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;

public class EnvelopInputPassword extends Activity {
	public static final int mInputPasswordDialogID = 74000;
	public static final String passwordKey = "input_password_password_key";
	
	private BlockerActivityResult mBlockerParam;
	private String password;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xecure_envelop_input_password);

		mBlockerParam = BlockerActivityUtil.getParam(this, getIntent());
		Button okBtn = (Button) findViewById(R.id.input_password_ok_btn);
		Button cancelBtn = (Button) findViewById(R.id.input_password_cancel_btn);

		okBtn.setOnClickListener(this::onOKButtonClick);
		cancelBtn.setOnClickListener(view -> {
            mBlockerParam.setBlockerResult(RESULT_CANCELED);
            EnvelopInputPassword.this.finish();
        });
	}
	
	private void onOKButtonClick(View v) {
		password = ((TextView) findViewById(R.id.input_password_edittext)).getText().toString();

		// A 7-character entry shows a toast and keeps the screen open; an 8-character entry
		// passes.
		if(password == null || password.length() < 8 ) {
			Toast.makeText(this, R.string.password_length_error, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra(passwordKey, password);
			mBlockerParam.setBlockerResult(RESULT_OK, intent);
            EnvelopInputPassword.this.finish();
		}
	}

	@Override
	public void finish() {
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		super.finish();
	}

}
