/*
 * Collects a password and its confirmation through two secure keypad fields, checks them, and
 * hands the media ID plus the password to the caller through a blocker result. onCreate reads the
 * media ID and blocker parameter from the launching intent, hides the media spinner, fills
 * mRandomValue when keypad encryption is on, configures both keypads, and wires the OK button. On
 * OK, the inputs are read either as encrypted strings or as plain bytes, one of two checks returns
 * a code, and the code either shows an error in the top view or returns the result and finishes.
 * The encryption flag must hold the same value throughout, since onCreate, the OK handler and the
 * result extras each branch on it.
 */
package com.nortevia.xecure.keypad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.mo.kosaf.R;
import com.mo.kosaf.adapter.ImageTextSpinnerAdapter;
import com.mo.kosaf.properties.XecureConstants;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecurekeypad.XKConstants;
import com.nortevia.xecurekeypad.XKEditText;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

public class RequestCertificateWithXK extends Activity {
	// 메뉴 ID
	public static final int mRequestCertificateWindowID = 77000;
	
	// 매개변수 Key
	public static final String mMediaIDKey = "request_cert_window_mediaid_key";
	public static final String mPasswordKey = "request_cert_window_password_key";
	
	// xk Key
	public static final String mRandomValueKey = "request_cert_window_password_key";
	public static final String mEncryptedDataKey = "request_cert_window_e_ncrypted_data_key";

	// 연결할 인증매체 ID
	private int mMediaID = 1401;
	
	/**
	 * The constructor sets this to 10 and the next field to 11, and the OK handler matches those
	 * literals, so they must not collide with the codes 1 to 5 that the XUtil checks return.
	 */
	private final int mResultForNotExistPassword;
	private final int mResultForNotCorrectPassword;

	// 개인키 정보
	private byte[] password = null;
	private byte[] confirmPassword = null;

	private XKEditText passwordTextView = null;
	private XKEditText confirmPasswordTextView = null;
	
	// xk 정보
	private String mEncryptedData = null;
	private String mConfirmEncryptedData = null;
	/**
	 * Filled only in onCreate when encryption is on; both keypad fields encrypt with these same
	 * bytes, and they are also returned to the caller.
	 */
	private byte[] mRandomValue = new byte[20];

	private BlockerActivityResult mBlockerParam;

	private static final int MEDIA_SDCARD = 0;
	private static final int MEDIA_PKCS11 = 1;

	public RequestCertificateWithXK() {
		mResultForNotExistPassword = 10;
		mResultForNotCorrectPassword = 11;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xecure_request_certificate_window_xk);

		// 매개변수
		Intent intent = getIntent();
		// Falls back to -1 when the extra is absent, replacing the field's initial 1401.
		mMediaID = intent.getIntExtra(mMediaIDKey, -1);

		// Must be set here, because both the OK handler and finish use it.
		mBlockerParam = BlockerActivityUtil.getParam(this, intent);

		Spinner spinner = (Spinner) findViewById(R.id.select_media);
		spinner.setVisibility(View.INVISIBLE);
		// Zero width and height make the hidden spinner take no layout space as well.
		spinner.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		
		if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            // 보안 랜덤함수를 사용하여, 랜덤한 데이터를 생성한다.
            SecureRandom random = new SecureRandom();
            random.nextBytes(mRandomValue);
        }

        setKeyPad();
		final Button okButton = (Button) findViewById(R.id.top_right_button);
		okButton.setOnClickListener(this::onOKButtonClick);
	}

	private void setSpinner() {
		// 인증매체 목록: SDCard, 보안토큰
		Spinner spinner = (Spinner) findViewById(R.id.select_media);

		ArrayList<HashMap<String, Object>> mediaList = new ArrayList<>();

		HashMap<String, Object> node = new HashMap<>();
		node.put("image", R.drawable.sdcard);
		node.put("text", "SDCard");
		mediaList.add(node);

		node = new HashMap<>();
		node.put("image", R.drawable.pkcs11);
		node.put("text", "보안토큰");
		mediaList.add(node);

		spinner.setAdapter(new ImageTextSpinnerAdapter(this, mediaList));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case MEDIA_SDCARD:
					mMediaID = 101;
					findViewById(R.id.password_input_view).setVisibility(View.VISIBLE);
					break;
				case MEDIA_PKCS11:
					mMediaID = 1401;
					findViewById(R.id.password_input_view).setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spinner.setSelection(MEDIA_SDCARD);
	}
	
	private void setKeyPad() {
		// XKEditText java Object 생성
	    passwordTextView = findViewById(R.id.password_edittext);
        confirmPasswordTextView = findViewById(R.id.password_confirm_edittext);
        
        // XK ViewType 설정 (0: NormalView, 1: FullView)
		int viewType = 0;
        // Full view wins when both flags are set; the subtitles set here are replaced by the
        // string-resource subtitles below, because viewType is 1 in this branch.
        if (XecureConstants.EnvironmentConfig.mXecureKeypadFullViewUsage) {
            // FullViewType 을 세팅함.
            viewType = 1;
            
			// XK 실행 타이틀 설정
            passwordTextView.setSubTitle("비밀번호");
            confirmPasswordTextView.setSubTitle("비밀번호 확인");
        } else if (XecureConstants.EnvironmentConfig.mXecureKeypadNormalViewUsage) {
            // When neither flag is set, viewType stays 0 and no layout identifier is given.
            passwordTextView.setLayoutIdentifier(R.id.xk_keypad_root_layout);
            confirmPasswordTextView.setLayoutIdentifier(R.id.xk_keypad_root_layout);
        }

		// FullView Setting
		if(viewType == 1) {
            passwordTextView.setUseInputButton(false); // true:inputButton show false:inputButton hidden
            confirmPasswordTextView.setUseInputButton(false); // true:inputButton show false:inputButton hidden
            passwordTextView.setSubTitle(getString(R.string.password));
            confirmPasswordTextView.setSubTitle(getString(R.string.password_confirm));
        }

        // XK ViewType 설정
		passwordTextView.setXKViewType(viewType);

        // XK KeypadType 설정
		passwordTextView.setXKKeypadType(1);

        // XK ViewType 설정
		confirmPasswordTextView.setXKViewType(viewType);

        // XK KeypadType 설정
		confirmPasswordTextView.setXKKeypadType(1);
	}
	
	/**
	 * Same order as checkInputPassword: 10 for an empty first entry, any nonzero XUtil code, 11
	 * for a missing or unequal confirmation, otherwise 0; the two entries are compared as
	 * encrypted strings made with the same mRandomValue.
	 */
	private int checkInputPasswordWithEncryption()
    {
        // password가 없으면
        if (mEncryptedData == null || mEncryptedData.length() == 0) {
            return mResultForNotExistPassword;
        }
        
        int ret = XUtil.checkPassword(mEncryptedData, mRandomValue, 2);
        if (ret != 0)
            return ret;
        
        // password와 confirm이 다르면
        if (mConfirmEncryptedData == null || mConfirmEncryptedData.length() == 0 || !mEncryptedData.equals(mConfirmEncryptedData))
            return mResultForNotCorrectPassword;
        return ret;
    }
    
	/**
	 * Returns 10 if nothing was entered, then a nonzero format code from XUtil, then 11 if the
	 * confirmation is missing or differs, else 0.
	 */
	private int checkInputPassword() {
		int ret = 0;

		// 패스워드가 없으면
		if (password == null || password.length == 0) {
			return mResultForNotExistPassword;
		}
		
		ret = XUtil.newCheckPasswordFormat(password);
		if (ret != 0) {
			return ret;
		}

		// 패스워드와 확인용 패스워드가 다르면
		if (confirmPassword == null || confirmPassword.length == 0 || password.length != confirmPassword.length) {
			return mResultForNotCorrectPassword;
		}

		// For example, "abc1!" against "abc2!" has equal lengths, differs at index 3, and returns
		// 11.
		for (int i = 0; i < password.length; i++) {
			if (password[i] != confirmPassword[i]) {
				return mResultForNotCorrectPassword;
			}
		}

		return ret;
	}

	// '확인' Button이 눌려진 경우
	private void onOKButtonClick(View v) {
		Intent result = new Intent();
		XTopView topView = findViewById(R.id.top_view);

		if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			// 입력된 데이터를 랜덤한 데이터로 데이터를 암호화한다.
			mEncryptedData = passwordTextView.getEncryptedData(mRandomValue);
			mConfirmEncryptedData = confirmPasswordTextView.getEncryptedData(mRandomValue);
		} else {
			// 입력한 패스워드를 읽어온다.
			password = passwordTextView.getData().getBytes();
			confirmPassword = confirmPasswordTextView.getData().getBytes();
		}

		// 입력한 패스워드를 검사한다.
		int ret;
        if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            ret = checkInputPasswordWithEncryption();
        } else {
            ret = checkInputPassword();
        }

		// Codes 1 to 5 come from the XUtil checks; any value not listed, including 0, counts as
		// success and takes the default branch.
		switch (ret) {
		case 10:
			topView.setDescription(getString(R.string.plugin_input_nothing));
			break;
		case 11:
			topView.setDescription(getString(R.string.incorrect_confirm_password));
			break;
		case 1:
			topView.setDescription(getString(R.string.password_length_error));
			break;
		case 2:
			topView.setDescription(getString(R.string.password_syntax_error));
			break;
		case 3:
			topView.setDescription(getString(R.string.newpassword_length_error));
			break;
		case 4:
			topView.setDescription(getString(R.string.newpassword_syntax_error));
			break;
		case 5:
			topView.setDescription(getString(R.string.newpassword_invalid_error));
			break;
		default:
			result.putExtra(mMediaIDKey, mMediaID);

            if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
				// The random value goes back alongside the encrypted string that was made with it.
				result.putExtra(mRandomValueKey, mRandomValue);
				result.putExtra(mEncryptedDataKey, mEncryptedData);
            } else {
                result.putExtra(mPasswordKey, password);
            }

			// 설정한 정보를 반환값으로 설정한다.
			mBlockerParam.setBlockerResult(Activity.RESULT_OK, result);

			// 메뉴 사용을 종료한다.
			finish();

			break;
		}
	}

	@Override
	public void finish() {
		// Clears the confirmation bytes before the blocker is finished and the activity closes.
		XUtil.resetByteArray(confirmPassword);
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Clears the password, the confirmation and the random bytes before the default back
		// handling runs.
		XUtil.resetByteArray(password, confirmPassword, mRandomValue);
		super.onBackPressed();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from any other request code are ignored.
        if (requestCode == XKConstants.XKKeypadRequestCode) {
            // 서버 통신 지연 오류
            if (resultCode == 200000) {
                Toast.makeText(this, "서버 통신이 지연되고 있습니다. 잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
