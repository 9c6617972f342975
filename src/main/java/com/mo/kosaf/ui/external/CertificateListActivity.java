/*
 * Lists the certificates CertMgr reports for a storage medium. Once one is chosen, it opens the
 * password screen that fits the call mode and returns the outcome to the caller through the
 * blocker parameter. Intent extras set the medium, search values and call mode, and onStart fills
 * the list with setUserCertItems. onListItemClick rebuilds the same list to find the tapped row,
 * rejects expired certificates, sends medium 401 to PKCS11Password, returns envelope mode at once,
 * and otherwise opens a change-password or sign-password screen. onActivityResult keeps the
 * password or encrypted keypad data those screens return, and passValuesToParent packs it with the
 * selected certificate's names.
 */
package com.mo.kosaf.ui.external;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mo.kosaf.R;
import com.mo.kosaf.adapter.ImageTextSpinnerAdapter;
import com.mo.kosaf.adapter.XDetailDataRowAdapter;
import com.mo.kosaf.properties.XecureConstants;
import com.mo.kosaf.util.KosafUtil;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.PKCS11Password;
import com.nortevia.xecure.crypto.SignCertPasswordWindow;
import com.nortevia.xecure.crypto.XecureSmartChangePassword;
import com.nortevia.xecure.keypad.XecureSmartChangePasswordWithXK;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class CertificateListActivity extends ListActivity {

	public static final int mSignCertSelectWindowID = 70500;
	public static final int mSignCertSelectWindowCallBackID = 70501;

	/**
	 * Request code shared by both sign-password screens, SignCertPasswordWindow and
	 * CertificateLoginPasswordActivity, so one branch of onActivityResult handles either.
	 */
	private static final int mSignCertPasswordCallBackID = 70510;
	/**
	 * Channel back to the caller. passValuesToParent and the result-2 path set it, and finish()
	 * ends it.
	 */
	private BlockerActivityResult mBlockerParam;
	/**
	 * Spinner positions for the two media. They are set to 0 and 1 only in setSpinner and stay 0
	 * otherwise.
	 */
	private int MEDIA_SDCARD;
	private int MEDIA_APPDATA;

	/**
	 * Medium id passed to CertMgr. It is -1 when the extra is missing, and the spinner sets it to
	 * 101 or 1401.
	 */
	private int mMediaID;
	private String mSearchValue;
	private String mSearchSerial;
	private String mPainText;
	private int mSignOptionValue;
	private String mCallMode;
	/**
	 * Random value and ciphertexts from the keypad screens. They are filled only when
	 * mXecureKeypadEncryptionUsage is on.
	 */
	private byte[] mRandomValue = null;
	private String mEncryptedData = null;
	private String mNewEncryptedData = null;

	private String mSelectedIssuerRDN;
	private String mSelectedSubjectRDN;
	private String mSelectedCertSerial;

	/**
	 * Plain password bytes, used instead of the encrypted fields when keypad encryption is off.
	 * The old password is filled only in renew mode.
	 */
	private byte[] mInputtedPassword;
	private byte[] mInputtedOldPassword;
	private String mSignFileCertInfo;

	/**
	 * When non-empty, rows go through parse_filter instead of XDetailDataParser.parse, in both
	 * list builders.
	 */
	String vTempSearchKeyword = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.certificate_list);
		Intent intent = getIntent();
		mMediaID = intent.getIntExtra("media_id_key", -1);
		mSearchValue = intent.getStringExtra("search_value_key");
		mSearchSerial = intent.getStringExtra("search_serial_key");
		mPainText = intent.getStringExtra("sign_plain_text_data");
		mSignOptionValue = intent.getIntExtra("sign_option", -1);
		mCallMode = intent.getStringExtra("call_mode_key");
		// Needed later by passValuesToParent and finish(), so it must be set before any result
		// arrives.
		mBlockerParam = BlockerActivityUtil.getParam(this, intent);
		//미디어선택 무조건 안보이게 할때
		findViewById(R.id.select_media).setVisibility(View.GONE);
		ImageButton mCancelButton = findViewById(R.id.cancel_button);
		mCancelButton.setOnClickListener(v -> onBackPressed());
	}

	///////////////////////////////////////////////////////////////////////
	//기능명		: onStart()
	//설명		: 액티비티가 실행될 때 수행할 세부 사항 정의
	///////////////////////////////////////////////////////////////////////
	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilds the list each time the screen becomes visible, including after a password
		// screen closes.
		setUserCertItems(mMediaID);
	}

	///////////////////////////////////////////////////////////////////////
	//기능명		: onListItemClick()
	//설명		: 선택한 인증서에 대해 호출 모드에 맞는 비밀번호 입력 화면 실행
	///////////////////////////////////////////////////////////////////////
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ArrayList<XDetailData> lXmlVidRecvVOList = new ArrayList<XDetailData>();
		super.onListItemClick(l, v, position, id);
		int lMediaID = mMediaID;
		// The filter code passed to getCertTree depends only on mExcludeExpiredCert.
		int lFilter = XecureConstants.EnvironmentConfig.mExcludeExpiredCert ? 25 : 0;

		CertMgr certMgr = CertMgr.getInstance();
		String lResult = "";
		// position indexes this rebuilt list, so it must yield the same rows in the same order as
		// the list setUserCertItems displayed. Note that the third argument here is 0, while
		// setUserCertItems passes 1.
		lResult = certMgr.getMediaList(lMediaID - 1, 1, 0);
		// Tab and newline each split tokens, and every token must parse as an int; for example
		// "101\t102" gives media 101 and 102. After the loop, lMediaID holds the last one.
		StringTokenizer tokenizer = new StringTokenizer(lResult, "\t\n");
		while (tokenizer.hasMoreTokens()) {
			lMediaID = Integer.parseInt(tokenizer.nextToken());

			String mStrVersion = certMgr.getCertTree(lMediaID, 2, lFilter, 5, mSearchValue, mSearchSerial);
			if(vTempSearchKeyword != null && !vTempSearchKeyword.equals("")) {
				lXmlVidRecvVOList.addAll(parse_filter(mStrVersion, 3, lMediaID, vTempSearchKeyword));
			}
			else {
				lXmlVidRecvVOList.addAll(XDetailDataParser.parse(mStrVersion, 3, lMediaID));
			}
		}
		XDetailData selectedItem = lXmlVidRecvVOList.get(position);

		// 만료된인증서일경우 선택못하게 하기
		if("2".equals(selectedItem.getValue(0))) {
			try {
				new AlertDialog.Builder(this)
						.setCancelable(false)
						.setMessage("만료된 인증서를 선택하셨습니다.\n유효한 인증서를 선택해주십시오.")
						.setPositiveButton("확인", (dialog, which) -> {
						}).show();
			} catch (NullPointerException e) {
				Log.e("XecureCertShare", "Exception in alert dialog progress.");
			}
		} else if(mMediaID == 401) {
			startActivityForResult(new Intent(this, PKCS11Password.class), PKCS11Password.mPKCS11PasswordID);
		} else {
			Intent lIntent = null;
			mInputtedPassword = null;
			mSelectedSubjectRDN = selectedItem.getValue(2);

			// File-sign mode keeps the issuer (value 5), serial (value 6) and subject (value 2).
			// It then re-fetches that one certificate's tree so it can be returned as
			// sign_file_cert_info.
			if(mCallMode.equals("call_mode_file_sign_info")){
				// 파일서명을 위해 선택한 인증서정보를 tree타입으로 재요청
				mSelectedIssuerRDN = selectedItem.getValue(5);
				mSelectedCertSerial = selectedItem.getValue(6);
				mSelectedSubjectRDN = selectedItem.getValue(2);
				CertMgr certMgr1 = CertMgr.getInstance();
				certMgr1.getMediaList(lMediaID - 1, 1, 0);
				mSignFileCertInfo = certMgr1.getCertTree(lMediaID, 2, 24, 0, mSelectedIssuerRDN, mSelectedCertSerial);
			}
			// Envelope mode needs no password, so the selection is returned and the screen closes
			// at once.
			if(mCallMode.equals("call_mode_envelop")) {
				passValuesToParent();
				finish();
				return;
			}
			// Renew mode opens a change-password screen chosen by the keypad flags. Its result
			// arrives under mXecureSmartChangePasswordID.
			if (mCallMode.equals("call_mode_renew")) {
				if (XecureConstants.EnvironmentConfig.mBasicKeyUsage) {
					lIntent = new Intent(this, XecureSmartChangePassword.class);
				}
				else if (XecureConstants.EnvironmentConfig.mXecureKeypadFullViewUsage
						|| XecureConstants.EnvironmentConfig.mXecureKeypadNormalViewUsage) {
					lIntent = new Intent(this, XecureSmartChangePasswordWithXK.class);
				}
				lIntent.putExtra("xecure_smart_changepw_media_id_key", mMediaID);
				lIntent.putExtra("xecure_smart_changepw_data_key", selectedItem.getValueArray());
				lIntent.putExtra("call_mode_key", "call_mode_renew");
				startActivityForResult(lIntent, XecureSmartChangePassword.mXecureSmartChangePasswordID);
			} else if(!mCallMode.equals("call_mode_envelop")){
				// The screen class depends on which keypad flag is set. The result returns under
				// mSignCertPasswordCallBackID.
				if (XecureConstants.EnvironmentConfig.mBasicKeyUsage) {
					lIntent = new Intent(this, SignCertPasswordWindow.class);
				} else if (XecureConstants.EnvironmentConfig.mXecureKeypadFullViewUsage
						|| XecureConstants.EnvironmentConfig.mXecureKeypadNormalViewUsage) {
					lIntent = new Intent(this, CertificateLoginPasswordActivity.class);
				}
				lIntent.putExtra("call_mode_key", mCallMode);
				lIntent.putExtra("sign_cert_password_media_id_key", mMediaID);
				lIntent.putExtra("sign_cert_password_selected_cert_data_key", selectedItem.getValueArray());
				startActivityForResult(lIntent, mSignCertPasswordCallBackID);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////
	//기능명		: onActivityResult()
	//설명		: 각종 Activity에서 반환되는 값에 대한 처리
	///////////////////////////////////////////////////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is refreshed on every returned result, before the result is examined.
		refreshCertList();
		// A PKCS11 password result of 100 moves the spinner to the SD card position.
		if (requestCode == PKCS11Password.mPKCS11PasswordID && resultCode == 100) {
			((Spinner) findViewById(R.id.select_media)).setSelection(MEDIA_SDCARD, true);
		}
		if (requestCode == mSignCertPasswordCallBackID) {
			if (resultCode == RESULT_OK) {
				// With keypad encryption, the random value and ciphertext are kept; otherwise the
				// plain password bytes are kept.
				if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
					mRandomValue = data.getByteArrayExtra("sign_cert_password_random_value_key");
					mEncryptedData = data.getStringExtra("sign_cert_password_e_ncrypted_data_key");
				}
				else {
					mInputtedPassword = data.getByteArrayExtra("sign_cert_password_password_key");
				}
			}
		}
		if (requestCode == XecureSmartChangePassword.mXecureSmartChangePasswordID) {
			if (resultCode == RESULT_OK) {
				if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
					mRandomValue = data.getByteArrayExtra("sign_cert_password_random_value_key");
					mEncryptedData = data.getStringExtra("sign_cert_password_e_ncrypted_data_key");
					mNewEncryptedData = data.getStringExtra("sign_cert_password_new_e_ncrypted_data_key");
				}
				else {
					mInputtedOldPassword = data.getByteArrayExtra("old_cert_password_password_key");
					mInputtedPassword = data.getByteArrayExtra("sign_cert_password_password_key");
				}
			}
		}
		// RESULT_OK from any request returns the stored values and closes. Code 2 forwards only
		// the code. Any other code leaves the list open for another pick.
		if (RESULT_OK == resultCode) {
			passValuesToParent();
			this.finish();
		} else if (2 == resultCode) {
			mBlockerParam.setBlockerResult(2);
			this.finish();
		}
	}

	///////////////////////////////////////////////////////////////////////
	//기능명		: passValuesToParent()
	//설명		: 암호화의 실행 결과값이 녹아있는 데이터를 parent Activity로 전달
	///////////////////////////////////////////////////////////////////////
	private void passValuesToParent() {
		Intent intent = new Intent();
		// Medium id and subject are always sent. File-sign mode adds issuer, serial and the
		// re-fetched certificate info.
		intent.putExtra("media_id_key", mMediaID);
		intent.putExtra("subject_rdn_key", mSelectedSubjectRDN);
		if(mCallMode.equals("call_mode_file_sign_info")){
			intent.putExtra("issuer_rdn_key", mSelectedIssuerRDN);
			intent.putExtra("cert_serial_key", mSelectedCertSerial);
			intent.putExtra("subject_rdn_key", mSelectedSubjectRDN);
			intent.putExtra("sign_file_cert_info", mSignFileCertInfo);
		}
		// Exactly one credential set is sent, chosen by the encryption flag. Renew mode also adds
		// the new ciphertext or the old password.
		if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
			intent.putExtra("random_value_key", mRandomValue);
			intent.putExtra("e_ncrypted_data_key", mEncryptedData);
			if (mCallMode.equals("call_mode_renew")) {
				intent.putExtra("new_e_ncrypted_data_key", mNewEncryptedData);
			}
		}
		else {
			intent.putExtra("password_key", mInputtedPassword);
			if (mCallMode.equals("call_mode_renew")) {
				intent.putExtra("old_password_key", mInputtedOldPassword);
			}
		}
		// Records the result on the blocker param. finish() then ends the blocker.
		mBlockerParam.setBlockerResult(RESULT_OK, intent);
	}

	private void setSpinner() {
		// The spinner is built only when neither only-flag is set. Position 0 maps to medium 101
		// and position 1 to 1401, and each pick reloads the list.
		if (!XecureConstants.EnvironmentConfig.mSDCardOnlyUse && !XecureConstants.EnvironmentConfig.mAppDataOnlyUse) {
			MEDIA_SDCARD = 0;
			MEDIA_APPDATA = 1;

			Spinner spinner = (Spinner) findViewById(R.id.select_media);
			ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("image", R.drawable.sdcard);
			data.put("text", "SDCard");
			items.add(data);

			data = new HashMap<String, Object>();
			data.put("image", R.drawable.icon);
			data.put("text", "앱데이터");
			items.add(data);

			ImageTextSpinnerAdapter adapter = new ImageTextSpinnerAdapter(CertificateListActivity.this, items);
			spinner.setAdapter(adapter);

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if(position == MEDIA_SDCARD) {
						mMediaID = 101;
					}
					else if(position == MEDIA_APPDATA){
						mMediaID = 1401;
					}
					setUserCertItems(mMediaID);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		else {
			View v = (View)findViewById(R.id.select_media);
			v.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
			// 4 is View.INVISIBLE. With 0×0 layout params, the hidden spinner also takes no space.
			v.setVisibility(4);
			setUserCertItems(mMediaID);
		}
	}

	///////////////////////////////////////////////////////////////////////
	//기능명		: setUserCertItems()
	//설명		: 선택한 미디어에 따라 인증서 리스트를 화면에 Display
	///////////////////////////////////////////////////////////////////////
	private void setUserCertItems(int mediaID) {
		ArrayList<XDetailData> lXmlVidRecvVOList = new ArrayList<XDetailData>();
		int lMediaID = 0;
		CertMgr certMgr = CertMgr.getInstance();
		String lResult = "";
		int lFilter = XecureConstants.EnvironmentConfig.mExcludeExpiredCert ? 25 : 0;

		// The third argument is 1 here, unlike the 0 used in onListItemClick.
		lResult = certMgr.getMediaList(mediaID - 1, 1, 1);
		StringTokenizer tokenizer = new StringTokenizer(lResult, "\t\n");
		// Holds only the last medium's tree after the loop, so the log below shows just that one.
		String mStrVersion = null;
		while (tokenizer.hasMoreTokens()) {
			lMediaID = Integer.parseInt(tokenizer.nextToken());

			mStrVersion = certMgr.getCertTree(lMediaID, 2, lFilter, 5, mSearchValue, mSearchSerial);
            if(vTempSearchKeyword != null && !vTempSearchKeyword.equals("")) {
                lXmlVidRecvVOList.addAll(parse_filter(mStrVersion, 3, lMediaID, vTempSearchKeyword));
            }
			else {
                lXmlVidRecvVOList.addAll(XDetailDataParser.parse(mStrVersion, 3, lMediaID));
            }
		}

		Log.d("XSFM", "Certificate List :: " + mStrVersion);

		XDetailDataRowAdapter adapter = new XDetailDataRowAdapter(this, lXmlVidRecvVOList);
		setListAdapter(adapter);

		// warning_external_cert 표시 여부에 따라 리스트 위치 설정
		View listViewLayout = (View) findViewById(android.R.id.list);
		RelativeLayout.LayoutParams listViewParam = (RelativeLayout.LayoutParams) listViewLayout.getLayoutParams();

		// When an external SD card certificate is detected, the warning is shown and the list is
		// pushed down 20 dp to make room.
		if(KosafUtil.checkExternalSDCardCert(this)){
            ((View) findViewById(R.id.warning_external_cert)).setVisibility(View.VISIBLE);
            listViewParam.setMargins(0,   (int)KosafUtil.calculatePxByDp(this, 20), 0, 0);
        }

		// An empty list is collapsed to zero height and hidden, and the two void messages take its
		// place.
		if(lXmlVidRecvVOList.size() <= 0) {
			// 리스트 뷰 높이 조정 및 margin처리.
			listViewParam.height = 0;
			listViewParam.setMargins(0, 0, 0, 0);

			// 리스트뷰 없애고, 인증서없으면 표시하는 textview와 마진 채워보기.
			findViewById(android.R.id.list).setVisibility(View.GONE);
			findViewById(R.id.warning_external_cert).setVisibility(View.GONE);
			findViewById(R.id.warning_external_cert_void1).setVisibility(View.VISIBLE);
			findViewById(R.id.warning_external_cert_void2).setVisibility(View.VISIBLE);

			// 외부 sd카드를 인식하지못할때 기존 Warning메세지로 변경
			if(!KosafUtil.checkExternalSDCardCert(this)){
				((TextView) findViewById(R.id.warning_external_cert_void1)).setText(getString(R.string.txt_cert_not_exists));
				((TextView) findViewById(R.id.warning_external_cert_void2)).setVisibility(View.GONE);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////
	//기능명		: emptyCertList()
	//설명		: 인증서 리스트를 빈 상태로 설정
	///////////////////////////////////////////////////////////////////////
	private void emptyCertList(int mediaID) {
		// Swaps in an adapter for no data so old rows disappear before setUserCertItems reloads.
		ArrayList<XDetailData> listData = new ArrayList<XDetailData>(XDetailDataParser.parse("", 3, mediaID));
		XDetailDataRowAdapter adapter = new XDetailDataRowAdapter(this, listData);
		this.setListAdapter(adapter);
	}

	///////////////////////////////////////////////////////////////////////
	//기능명		: refreshCertList()
	//설명		: 인증서 리스트를 재설정
	///////////////////////////////////////////////////////////////////////
	public void refreshCertList() {
		// Clears first, then reloads for the current mMediaID.
		emptyCertList(mMediaID);
		setUserCertItems(mMediaID);
	}

	///////////////////////////////////////////////////////////////////////
	//기능명		: showToast()
	//설명		: 토스트 띄우는 메소드
	///////////////////////////////////////////////////////////////////////
	public Handler mHandler = new Handler();

	public void showToast(final String message) {

		// The Handler was created on the thread that built the activity, so showToast can be
		// called from any thread.
		mHandler.post(() -> {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		});

	}

	@Override
	public void onBackPressed() {
		// Skips the default back handling and goes through finish(), so the blocker is still
		// released.
		finish();
	}

	///////////////////////////////////////////////////////////////////////
	//기능명		: finish()
	//설명		: 액티비티 종료 직전에 수행할 핸들러 설정
	///////////////////////////////////////////////////////////////////////
	@Override
	public void finish() {
		// Runs on every exit path, before super.finish(), so the caller is never left blocked.
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		super.finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		emptyCertList(mMediaID);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public ArrayList<XDetailData> parse_filter(String data, int format, int mediaId, String search){
		ArrayList<XDetailData> list = new ArrayList<XDetailData>();
		// split treats "\t\n" as a regex, so it splits only on a tab followed directly by a
		// newline.
		String tokens[] = data.split("\t\n");
		for(String token : tokens){
			if("".equals(token))
				continue;
			else if(search.equals(""))
				continue;

			// The token is lowercased and then checked for the search text as given; for example,
			// token "CN=Abc" matches search "abc".
			if(token.toLowerCase().contains(search))
				list.add(new XDetailData(token, format, mediaId));
		}
		return list;
	}

}
