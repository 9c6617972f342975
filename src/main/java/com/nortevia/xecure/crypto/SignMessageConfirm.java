/*
 * Shows a plain-text message from the launching intent and waits for the user to confirm it. The
 * top-right button records RESULT_OK on the BlockerActivityResult fetched in onCreate, then
 * finishes. finish is overridden so that BlockerActivityUtil.finishBlockerActivity runs on every
 * call, ahead of the activity's own finish.
 */
package com.nortevia.xecure.crypto;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.mo.kosaf.R;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;

public class SignMessageConfirm extends Activity {

	public static final int mSignMessageConfirmID = 70520;
	public static final String mPlainMessageKey = "sign_message_confirm_plain_message_key";
	
	private BlockerActivityResult mBlockerParam;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xecure_sign_message_confirm_window);
		((TextView)findViewById(R.id.SignMsgTextView)).setText(getIntent().getStringExtra(mPlainMessageKey));
		
		mBlockerParam = BlockerActivityUtil.getParam(this,getIntent());
		
		setTopButtonListner();
	}
	
	private void setTopButtonListner() {
		((Button)findViewById(R.id.top_right_button)).setOnClickListener(v->onClickTopButton());
	}
	
	private void onClickTopButton() {
		mBlockerParam.setBlockerResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void finish() {
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		super.finish();
	}
}
