/*
 * Asks for the software token PIN and logs in with it. The outcome goes back through a blocker
 * result when the intent names one, and through setResult otherwise. A callback handed over
 * through ActivityData runs once the PIN is accepted. Failed attempts are counted in a static
 * field shared by every instance, and the fifth failure in a row locks the token PIN and returns
 * RESULT_TOKEN_LOCKED. If the PIN is already locked when the screen opens, the user can
 * reinitialize the token or leave with RESULT_TOKEN_LOCKED.
 */
package com.nortevia.xecure.crypto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mo.kosaf.R;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.CallBack;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XUtil;

public class PKCS11Password extends Activity {
    public static final int mPKCS11PasswordID 	 	= 90000;
    /**
     * Custom result code that callers check to stop their own flow, as CopyCertificate does.
     */
    public static final int RESULT_TOKEN_LOCKED		= 100;

    /**
     * Counts failures across instances until the token locks or a PIN is accepted.
     */
    private static int passwordTryCount = 0;
    /**
     * Set only when the intent carries a "callback" key; while it is null, nothing runs on
     * success.
     */
    private CallBack		mCallBack = null;
    /**
     * Null unless the intent carries "activity_data_param_key"; every result path checks it to
     * choose between the blocker and setResult.
     */
    private BlockerActivityResult mBlockerParam = null;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xecure_pkcs11_password);

        Button okButton = (Button) findViewById(R.id.input_password_ok_btn);
        Button cancelButton = (Button) findViewById(R.id.input_password_cancel_btn);

        okButton.setOnClickListener(this::onOKButtonClick);
        cancelButton.setOnClickListener(view -> {
            if(mBlockerParam == null) {
                setResult(Activity.RESULT_CANCELED);
            } else {
                mBlockerParam.setBlockerResult(Activity.RESULT_CANCELED);
            }
            finish();
        });

        Intent intent = getIntent();

        String callbackKey = intent.getStringExtra("callback");
        if(callbackKey != null) {
        	// The entry is removed after it is read, so each callback is handed over to one screen
        	// only.
        	mCallBack = (CallBack)ActivityData.parameters.get(callbackKey);
        	ActivityData.parameters.remove(callbackKey);
        }

        if(intent.getStringExtra("activity_data_param_key") != null) {
            mBlockerParam = BlockerActivityUtil.getParam(this, intent);
        }

        if(XCoreUtil.getInstance().isSoftwareTokenPINLocked()) {
        	final PKCS11Password activity = this;

        	new AlertDialog.Builder(this)
            .setTitle(R.string.xecure_smart_cert_mgr_confirm_caution)
            .setPositiveButton(R.string.xecure_smart_cert_mgr_confirm_ok, (dialog, which) -> {
                // Reinitializing reports success or failure in a second dialog but leaves this
                // screen open for PIN entry.
                String message = XCoreUtil.getInstance().initSoftwareToken() == 0 ? getString(R.string.pkcs11_initialized) : getString(R.string.pkcs11_init_failed);
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.xecure_smart_cert_mgr_confirm_caution)
                        .setPositiveButton(R.string.xecure_smart_cert_mgr_confirm_ok, (dialog2, which2) -> {
                            // only dismisses the dialog
                        })
                        .setMessage(message)
                        .show();
            })
            .setNegativeButton(R.string.xecure_smart_cert_mgr_confirm_cancel, (dialog, which) -> {
                setResult(RESULT_TOKEN_LOCKED);
                finish();
            })
            .setMessage(getString(R.string.pkcs11_token_is_locked))
            .show();
        }

    }

	@Override
	public void finish() {
		// Without a blocker there is nothing to release, so only super.finish runs.
		if(mBlockerParam != null) {
			BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		}
		super.finish();
    }
	
	private void onOKButtonClick(View v) {
        String pinCode = ((TextView) findViewById(R.id.input_password_edittext)).getText().toString();

        // An empty entry does nothing and does not count as a try.
        if(pinCode.length() > 0) {
        	// The format check runs first; a PIN that fails it skips login but still counts as a
        	// failed try.
        	if(!(XUtil.checkPasswordFormat(pinCode) == 0 && XCoreUtil.getInstance().loginPKCS11("Nortevia PKCS#11", pinCode) == 0)) {
        		// The cancel result is recorded even though the screen stays open for another try.
        		if(mBlockerParam == null) {
    				setResult(Activity.RESULT_CANCELED);
    			} else {
    				mBlockerParam.setBlockerResult(Activity.RESULT_CANCELED);
    			}

        		// Counts 1 to 4 show the incorrect-PIN dialog, and its OK clears the field; the
        		// fifth locks the PIN, resets the count to 0 and returns RESULT_TOKEN_LOCKED once
        		// the dialog's OK is pressed.
        		if(++passwordTryCount == 5) {
        			XCoreUtil.getInstance().lockSoftwareTokenPIN();
        			passwordTryCount = 0;
        			new AlertDialog.Builder(this)
	    		    .setTitle(R.string.xecure_smart_cert_mgr_confirm_caution)
	    		    .setPositiveButton(R.string.xecure_smart_cert_mgr_confirm_ok, (dialog, which) -> {
                        setResult(RESULT_TOKEN_LOCKED);
                        finish();
                    })
	    		    .setMessage(R.string.pkcs11_will_be_locked)
	    		    .show();
        			return;
        		} else {
        			new AlertDialog.Builder(this)
            	    .setTitle(R.string.xecure_smart_cert_mgr_confirm_caution)
            	    .setPositiveButton(R.string.xecure_smart_cert_mgr_confirm_ok, (dialog, which) -> {
                        ((TextView) findViewById(R.id.input_password_edittext)).setText("");
                    })
            	    .setMessage(getString(R.string.pkcs11_incorrect_password))
            	    .show();
                }
        	} else {
        		// A correct PIN resets the shared count, so earlier misses never carry over toward
        		// a later lock.
        		passwordTryCount = 0;
        		if(mCallBack != null) {
        			// The callback runs before the result is set and the screen closes.
        			mCallBack.onCallBack();
        		}
        		if(mBlockerParam == null) {
    				setResult(Activity.RESULT_OK);
    			} else {
    				mBlockerParam.setBlockerResult(Activity.RESULT_OK);
    			}
        		finish();
        	}
        }
    }
}
