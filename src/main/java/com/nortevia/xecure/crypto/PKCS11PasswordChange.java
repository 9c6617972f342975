/*
 * Changes the software token PIN after checking the current one by logging in with it. Failed
 * logins go into a static count kept apart from PKCS11Password's, and the fifth failure in a row
 * locks the PIN and closes with RESULT_CANCELED. After a correct current PIN, the new one must be
 * non-empty, pass the format check and match its confirmation before the change is tried. The
 * result is set as RESULT_OK or 2, and the screen closes only when the restart notice is
 * dismissed.
 */
package com.nortevia.xecure.crypto;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mo.kosaf.R;
import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XUtil;

public class PKCS11PasswordChange extends Activity {
    public static final int mPKCS11PasswordChangeID 	 	= 100000;

    /**
     * Counts failed logins for this screen only, across its instances.
     */
    private static int passwordTryCount = 0;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xecure_pkcs11_change_password);

        Button okButton = (Button) findViewById(R.id.top_right_button);

        okButton.setOnClickListener(this::onOKButtonClick);


        // When the PIN is already locked, OK reinitializes the token and keeps the screen open,
        // and cancel closes it with RESULT_CANCELED.
        if(XCoreUtil.getInstance().isSoftwareTokenPINLocked()) {
        	final PKCS11PasswordChange activity = this;

        	new AlertDialog.Builder(this)
            .setTitle(R.string.xecure_smart_cert_mgr_confirm_caution)
            .setPositiveButton(R.string.xecure_smart_cert_mgr_confirm_ok, (dialog, which) -> {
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
                setResult(Activity.RESULT_CANCELED);
                finish();
            })
            .setMessage(getString(R.string.pkcs11_token_is_locked))
            .show();
        }
    }

	private void onOKButtonClick(View v) {
		XTopView topView = (XTopView) findViewById(R.id.top_view);
		TextView oEdit = (TextView) findViewById(R.id.password_edittext);
		String oldPassword = oEdit.getText().toString();


		// An empty current PIN shows the nothing-entered message and is not counted as a try.
		if(oldPassword.length() > 0) {
			if(CoreWrapper.loginPKCS11("Nortevia PKCS#11", oldPassword) != 0) {
				// Tries 1 to 4 show the incorrect-PIN message and clear the field; the fifth locks
				// the PIN, resets the count and closes once the dialog's OK is pressed.
				if(++passwordTryCount == 5) {
					XCoreUtil.getInstance().lockSoftwareTokenPIN();
					passwordTryCount = 0;
					new AlertDialog.Builder(this)
        		    .setTitle(R.string.xecure_smart_cert_mgr_confirm_caution)
        		    .setPositiveButton(R.string.xecure_smart_cert_mgr_confirm_ok, (dialog, which) -> {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    })
        		    .setMessage(R.string.pkcs11_will_be_locked)
        		    .show();
					return;
				} else {

            		topView.setDescription(getString(R.string.pkcs11_incorrect_password));
            		oEdit.setText("");
            		return;
				}
			} else {
				// The count resets as soon as the current PIN is correct, even if the new PIN is
				// then rejected.
				passwordTryCount = 0;
				TextView nEdit = (TextView) findViewById(R.id.new_password_edittext);
	    	    TextView ncEdit = (TextView) findViewById(R.id.new_password_confirm_edittext);
	    	    String newPassword = nEdit.getText().toString();
	    	    String newPasswordConfirm = ncEdit.getText().toString();
	    	    if(newPassword.length() == 0) {
	    	        topView.setDescription(getString(R.string.plugin_input_nothing));
	    	    } else {
	    	    	int result = XUtil.checkPasswordFormat(newPassword);
	    	    	// Only codes 1 and 2 stop here; any other nonzero code goes on to the
	    	    	// confirmation check.
	    	    	if(result == 1){
            			topView.setDescription(getString(R.string.password_length_error));
            			return;
            		}else if(result == 2){
            			topView.setDescription(getString(R.string.password_syntax_error));
            			return;
            		}
	    	        else if(!newPassword.equals(newPasswordConfirm)) {
	    	            topView.setDescription(getString(R.string.incorrect_confirm_password));
	    	        } else {

	    	        	// Both PINs are passed as typed, and any nonzero return becomes result
	    	        	// code 2.
	    	        	int passwordResult = CoreWrapper.changeSoftwareTokenPIN(oldPassword, newPassword);
	    	        	if(passwordResult == 0)
	    	        	{
	    	        		setResult(Activity.RESULT_OK);
	    	        	}
	    	        	else
	    	        	{
	    	        		setResult(2);
	    	        	}

	    	            // Until the button is pressed, the result is already set but the screen
	    	            // stays open.
	    	            new AlertDialog.Builder(this)
	    	            .setMessage( R.string.restart_program )
	    	            .setPositiveButton(getString(R.string.xecure_smart_cert_mgr_confirm_ok), (dialog, which) -> finish())
	    	            .show();
	    	        }
	    	    }
			}
		} else {
		    topView.setDescription(getString(R.string.plugin_input_nothing));
		}
    }
}
