/*
 * Asks the user for a VID and returns it to the blocker caller: as bytes under "vid_key" with
 * RESULT_OK, or as an empty string with RESULT_CANCELED on back.
 */
package com.nortevia.xecure.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mo.kosaf.R;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;

public class XecureSmartInputVID extends Activity {
	public static final int mXecureSmartInputVidID = 80000;
	public static final String mXecureSmartInputVidKey = "xecure_smart_input_vid_key";

	private BlockerActivityResult mBlockerParam;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The blocker parameter is taken first, because both result paths and finish use it.
		mBlockerParam = BlockerActivityUtil.getParam(this, intent);

		setContentView(R.layout.xecure_smart_input_vid);

		Button okBtn = (Button) findViewById(R.id.top_right_button);
		okBtn.setOnClickListener(this::onOKButtonClick);
	}

	private void onOKButtonClick(View v) {
		XTopView topView = (XTopView) findViewById(R.id.top_view);

		TextView vidEdit = (TextView) findViewById(R.id.vid_edittext);
		String vid = vidEdit.getText().toString();
		// Empty input keeps the screen open and shows an error on the top view instead of
		// returning.
		if (vid.length() == 0) {
			topView.setDescription(getString(R.string.xecure_smart_cert_mgr_copy_wrong_vid));
			return;
		}
		Intent resultIntent = new Intent(XecureSmartInputVID.this, XecureSmartInputVID.class);
		// The text goes out as a byte array in the platform default charset.
		resultIntent.putExtra("vid_key", vid.getBytes());

		mBlockerParam.setBlockerResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent resultIntent = new Intent(XecureSmartInputVID.this, XecureSmartInputVID.class);
		// Here the extra is a String, while the OK path puts a byte array under the same key.
		resultIntent.putExtra("vid_key", "");

		mBlockerParam.setBlockerResult(Activity.RESULT_CANCELED, resultIntent);
		finish();
	}

	/**
	 * Every close that goes through finish ends the blocker activity before this screen closes.
	 */
	public void finish() {
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		super.finish();
	}
}
