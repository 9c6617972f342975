/*
 * Collects an identification number through a secure keypad field and hands it back to the caller
 * through the blocker result helper. onCreate loads the blocker parameter, sets up the keypad
 * field and, when keypad encryption is enabled, fills a 20-byte random value. On OK, either the
 * encrypted string with that random value or the raw input bytes go into the result intent, after
 * an empty check that keeps the screen open. Back returns a cancelled result, and finish clears
 * the raw bytes before the blocker helper takes over.
 */
package com.nortevia.xecure.keypad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mo.kosaf.R;
import com.mo.kosaf.properties.XecureConstants;
import com.nortevia.xecure.crypto.XecureSmartInputVID;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecurekeypad.XKConstants;
import com.nortevia.xecurekeypad.XKEditText;

import java.security.SecureRandom;

public class XecureSmartInputVIDWithXK extends Activity {


	public final static int mXecureSmartInputVidID = 80000;

	public final static String mXecureSmartInputVidKey = "xecure_smart_input_vid_key";

	private BlockerActivityResult mBlockerParam = null;

	private byte[] mVid = null;

	private XKEditText mVidTextView = null;

    private String mEncryptedData = null;

    /**
     * Filled only when keypad encryption is enabled, and only sent in the result on that same
     * setting.
     */
    private byte[] mRandomValue = new byte[20];
	
    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xecure_smart_input_vid_xk);

		// Needed by every exit path, since both result calls and finish read it.
		mBlockerParam = BlockerActivityUtil.getParam(this, getIntent());

	    setKeyPad();

		if(XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
	        // random value 를 생성 동시에 random byte array 를 생성한다.
	        SecureRandom secureRandom;
	        secureRandom = new SecureRandom();
	        secureRandom.nextBytes(mRandomValue);
	    }

		// "확인" 버튼을 누른 후의 동작을 정의한다.
		Button okBtn = (Button) findViewById(R.id.top_right_button);
		okBtn.setOnClickListener(this::onOKButtonClick);
	}
	
	private void setKeyPad() {
		
		mVidTextView = findViewById(R.id.vid_edittext);


        // Full view wins over normal view because of the else-if, so viewTypeId is 1 exactly when
        // full view is enabled and 0 otherwise.
        int viewTypeId = 0;

        if (XecureConstants.EnvironmentConfig.mXecureKeypadFullViewUsage == true) {
            viewTypeId = 1;
        	mVidTextView.setSubTitle("신원확인번호");
        } else if (XecureConstants.EnvironmentConfig.mXecureKeypadNormalViewUsage == true) {
    		mVidTextView.setLayoutIdentifier(R.id.xk_keypad_root_layout);
        }

        // For full view the literal subtitle set above is replaced here by the string resource.
        if(viewTypeId == 1) {
        	mVidTextView.setUseInputButton(false);
            mVidTextView.setSubTitle(getString(R.string.identification_number));
        } 

        mVidTextView.setXKViewType(viewTypeId);
        mVidTextView.setXKKeypadType(0);
        // The keypad accepts at most 13 characters.
        mVidTextView.setXKKeypadMaxLength(13);
        
		
	}
	
	private void onOKButtonClick(View view) {
		
		Intent intent = new Intent();
		XTopView topView = findViewById(R.id.top_view);

		if(XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
	        // 자판 모듈에서 encrpyted data 를 가져온다.
			mEncryptedData = mVidTextView.getEncryptedData(mRandomValue);
	    } else {
			// Converted with the platform default charset.
			mVid = mVidTextView.getData().getBytes();
	    }

		if(XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
	        // On empty input the activity stays open and only updates the description, so the user
	        // can retry.
	        if (mEncryptedData == null || mEncryptedData.length() == 0) {
	        	topView.setDescription(getString(R.string.xecure_smart_cert_mgr_copy_wrong_vid));
	            return;
	        }
	    } else {
			if (mVid == null || mVid.length == 0) {
				topView.setDescription(getString(R.string.xecure_smart_cert_mgr_copy_wrong_vid));
				return;
			}
		}

		if(XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			intent.putExtra("random_value_key", mRandomValue);
            intent.putExtra("e_ncrypted_data_key", mEncryptedData);
        } else {
        	intent.putExtra("vid_key", mVid);
	    }
		// The result is stored on the blocker parameter rather than through setResult, and finish
		// then hands it to the blocker helper.
		mBlockerParam.setBlockerResult(Activity.RESULT_OK, intent);
		
		finish();
	}
	
	@Override
	public void onBackPressed() {
	    // Both buffers are cleared before the cancel result is built.
	    XUtil.resetByteArray(mVid, mRandomValue);

		Intent intent = new Intent(this, XecureSmartInputVID.class);
		intent.putExtra("vid_key", "");

		mBlockerParam.setBlockerResult(Activity.RESULT_CANCELED, intent);
		finish();
	}
	
	@Override
	public void finish() {
		// Runs on both the OK and back paths, since each calls finish.
		XUtil.resetByteArray(mVid);	
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		if(requestCode == XKConstants.XKKeypadRequestCode) {
			// Result code 0 is ignored, 200000 shows a short toast, and any other code or request
			// code does nothing.
			if(resultCode == 0) {
				return;
			} else if(resultCode == 200000) {
	        	Toast.makeText(this, "서버 통신이 지연되고 있습니다. 잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
