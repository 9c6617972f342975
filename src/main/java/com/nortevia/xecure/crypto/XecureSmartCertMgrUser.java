/*
 * Lists the user's certificates on one storage media ID, lets the user select one and delete it,
 * and turns the delete button into a certificate import button when the list is empty. onCreate
 * picks the media ID from the EnvironmentConfig flags and builds a media spinner only when both
 * storages are enabled. It then fills the list through setUserCertItems, which also sets
 * numberOfCerts and the empty-state layout. A list tap re-queries the same media and stores the
 * tapped entry and its position, and the delete and password buttons need that selection. Results
 * from child screens return through onActivityResult, which reloads the list through
 * refreshCertList and shows a message.
 */
package com.nortevia.xecure.crypto;

import android.app.AlertDialog.Builder;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mo.kosaf.R;
import com.mo.kosaf.adapter.ImageTextSpinnerAdapter;
import com.mo.kosaf.adapter.XDetailDataRowAdapter;
import com.mo.kosaf.properties.XecureConstants.EnvironmentConfig;
import com.mo.kosaf.ui.external.ImportCertificateActivity;
import com.mo.kosaf.util.KosafUtil;
import com.mo.kosaf.web.KosafJavaScript;
import com.nortevia.xecure.keypad.XecureSmartChangePasswordWithXK;
import com.nortevia.xecure.util.CallBack;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;
import com.nortevia.xecure.util.XSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class XecureSmartCertMgrUser extends ListActivity {
	/**
	 * Static, so the media ID outlives this instance and is shared by every instance; onCreate
	 * overwrites it only when one of the storage flags is set.
	 */
	private static int mMediaID = KosafJavaScript.mDefaultMediaID;
	public static final String mOperationResultKey = "xecure_smart_cert_mgr_result_key";
	/**
	 * Public and static; -1 means nothing is selected. The back key and onPause reset it, so a
	 * selection never survives leaving the screen.
	 */
	public static int mSelectedPosition = -1;
	/**
	 * Set only by setUserCertItems; onCreate reads it to decide whether the delete button becomes
	 * an import button.
	 */
	private int numberOfCerts;
	private Button btnCertChange;
	private Button btnCertDelete;
	private XDetailData selectedCurrentCert = null;
	/**
	 * Spinner positions for the two storage choices, assigned only in setSpinner; when the spinner
	 * is not built, both stay 0.
	 */
	private int MEDIA_SDCARD;
	private int MEDIA_APPDATA;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.certificate_management);

		// The flags are checked in order, so if more than one is set the first one wins; with none
		// set, mMediaID keeps its earlier static value.
		if(EnvironmentConfig.mSDCardOnlyUse){
			mMediaID = 101;
		}else if(EnvironmentConfig.mAppDataOnlyUse){
			mMediaID = 1401;
		}else if(EnvironmentConfig.mSDCardAppDataUse){
			// matches the spinner's initial selection (position 0)
			mMediaID = 101;
		}

		setSpinner();
		// With no storage flag the list is never loaded and numberOfCerts stays 0, so the delete
		// button below becomes the import button.
		if (EnvironmentConfig.mSDCardOnlyUse || EnvironmentConfig.mAppDataOnlyUse || EnvironmentConfig.mSDCardAppDataUse) {
			setUserCertItems(mMediaID);
		}
		/*
		 * 인증서 관리에서 암호 변경 기능 사용 X
		 * */
		btnCertChange = (Button) findViewById(R.id.btn_cert_change_pw);
		// The button is hidden, but its listener is still attached below.
		btnCertChange.setVisibility(View.GONE);
		//인증서 암호 변경
		btnCertChange.setOnClickListener(view->{
			if (mSelectedPosition == -1) {
				new Builder(XecureSmartCertMgrUser.this)
						.setMessage(R.string.not_selected_certlist_chagepw)
						.setCancelable(false)
						.setPositiveButton(R.string.xecure_smart_cert_mgr_confirm_ok, (dialog, which) ->{})
						.show();
				return;
			}
			changePasswordCert();
		});
		btnCertDelete = (Button) findViewById(R.id.btn_cert_delete);

		//인증서 삭제
		btnCertDelete.setOnClickListener(view->{
			if (mSelectedPosition == -1) {
				new Builder(XecureSmartCertMgrUser.this)
						.setMessage(R.string.not_selected_certlist_delete)
						.setCancelable(false)
						.setPositiveButton(R.string.xecure_smart_cert_mgr_confirm_ok, (dialog, which) ->{})
						.show();
				return;
			}
			// deleteCert receives 3 for media 1401 and 0 for any other media; with either value a
			// successful delete reloads the list.
			if (mMediaID == 1401) {
				deleteCert(3);
			} else {
				deleteCert(0);
			}
		});
		//인증서가 없을 경우
		if (numberOfCerts <= 0) {
			//인증서 가져오기로 setting
			btnCertDelete.setText(R.string.txt_import_title);
			// Replaces the delete listener set above, so with no certificates the button only
			// opens the import screen.
			btnCertDelete.setOnClickListener(view->{

				Intent intent = new Intent(XecureSmartCertMgrUser.this, ImportCertificateActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				//화면 전환 애니메이션 삭제
				overridePendingTransition(0, 0);
				// This screen finishes after starting the import screen, so it is not left
				// underneath it.
				finish();
			});
		}
		ImageButton cancelButton = (ImageButton) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(view->{
			finish();
		});
	}

	/**
	 * Builds the two-entry media spinner only when both storages are enabled. The order of the
	 * entries must match MEDIA_SDCARD (0) and MEDIA_APPDATA (1).
	 */
	private void setSpinner() {
		if (EnvironmentConfig.mSDCardAppDataUse) {
			MEDIA_SDCARD = 0;
			MEDIA_APPDATA = 1;
			Spinner spMedia = (Spinner) findViewById(R.id.select_media);

			ArrayList<HashMap<String, Object>> spList = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> sdCardItem = new HashMap<String, Object>();
			sdCardItem.put("image", R.drawable.sdcard);
			sdCardItem.put("text", "SDCard");
			spList.add(sdCardItem);
			HashMap<String, Object> appDataItem = new HashMap<String, Object>();
			appDataItem.put("image", R.drawable.icon);
			appDataItem.put("text", "앱데이터");
			spList.add(appDataItem);

			ImageTextSpinnerAdapter itAdapter = new ImageTextSpinnerAdapter(this, spList);
			spMedia.setAdapter(itAdapter);
			XecureSmartCertMgrUser aContext = this;
			spMedia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					// Position 0 sets media 101 and position 1 sets 1401; the list is then
					// reloaded for that media.
					if (position == MEDIA_SDCARD) {
						mMediaID = 101;
					} else if (position == MEDIA_APPDATA) {
						mMediaID = 1401;
					}

					aContext.setUserCertItems(mMediaID);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					Log.d("XSFM", "Nothing selected methods SD or Appdata");
				}
			});
		}
	}

	/**
	 * SD카드와 앱데이터에 저장된 인증서를 가져옵니다.
	 * @param mediaID media ID
	 */
	private void setUserCertItems(int mediaID) {

		// Asks CertMgr for the certificate IDs on mediaID - 1 (media 101 queries 100). For each
		// ID, separated by tabs or newlines, it fetches that certificate's tree and parses it into
		// list rows.
		ArrayList<XDetailData> userCertItems = new ArrayList<XDetailData>();
		CertMgr certMgr = CertMgr.getInstance();
		String certIDList = certMgr.getMediaList(mediaID - 1, 1, 1);
		StringTokenizer st = new StringTokenizer(certIDList, "\t\n");
		int filter = 0;
		if (EnvironmentConfig.mExcludeExpiredCert) {
			// When expired certificates are excluded the tree query uses filter 25 instead of 0;
			// onListItemClick repeats the same choice.
			filter = 25;
		}
		while (st.hasMoreTokens()) {
			// parseInt throws NumberFormatException on any token that is not a number, so the ID
			// list must hold only integers.
			int CertID = Integer.parseInt(st.nextToken());
			String certNameList = certMgr.getCertTree(CertID, 2, filter, 5, "", null);
			userCertItems.addAll(XDetailDataParser.parse(certNameList, 3, CertID));
		}

		// The count is the total over every ID; a count of 0 selects the empty-state layout below.
		numberOfCerts = userCertItems.size();
		setListAdapter(new XDetailDataRowAdapter(this, userCertItems));

		RelativeLayout.LayoutParams listLayoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.list_linear_drawer).getLayoutParams();

		// When the external-card check passes, the warning is shown and the list gets a 20dp top
		// margin and a 60dp bottom margin.
		if (KosafUtil.checkExternalSDCardCert(this)) {
			findViewById(R.id.warning_external_cert).setVisibility(View.VISIBLE);
			listLayoutParams.setMargins(0, (int) KosafUtil.calculatePxByDp(this, 20), 0, (int) KosafUtil.calculatePxByDp(this, 60));
		}

		// Empty list: the list container collapses to zero height and the two placeholder views
		// are shown in its place.
		if (numberOfCerts <= 0) {
			listLayoutParams.height = 0;
			listLayoutParams.setMargins(0, 0, 0, 0);

			findViewById(R.id.list_linear_drawer).setVisibility(View.GONE);
			findViewById(R.id.warning_external_cert).setVisibility(View.GONE);
			findViewById(R.id.warning_external_cert_void1).setVisibility(View.VISIBLE);
			findViewById(R.id.warning_external_cert_void2).setVisibility(View.VISIBLE);

			// Without external-card certificates only the first placeholder stays, and its text
			// becomes the no-certificate message.
			if (!KosafUtil.checkExternalSDCardCert(this)) {
				((TextView) findViewById(R.id.warning_external_cert_void1)).setText(getString(R.string.txt_cert_not_exists));
				findViewById(R.id.warning_external_cert_void2).setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ArrayList<XDetailData> userCertItems = new ArrayList<XDetailData>();
		super.onListItemClick(l, v, position, id);
		int mediaID = mMediaID;
		int filter = 0;
		if (EnvironmentConfig.mExcludeExpiredCert) {
			filter = 25;
		}
		CertMgr certMgr = CertMgr.getInstance();
		// Rebuilds the list with other arguments than setUserCertItems (last getMediaList argument
		// 0, tree argument 0, parse type 0). The picked entry therefore has the value layout that
		// changePasswordCert and deleteCert read, such as getValue(7). position is used as an
		// index into this rebuilt list.
		String certIDList = certMgr.getMediaList(mediaID - 1, 1, 0);
		StringTokenizer st = new StringTokenizer(certIDList, "\t\n");
		while (st.hasMoreTokens()) {
			int CertID = Integer.parseInt(st.nextToken());
			String certNameList = certMgr.getCertTree(CertID, 2, filter, 0, "", null);
			userCertItems.addAll(XDetailDataParser.parse(certNameList, 0, CertID));
		}

		selectedCurrentCert = userCertItems.get(position);
		mSelectedPosition = position;
	}

	/**
	 * Clears the adapter first, then reloads the list for the current mMediaID.
	 */
	public void refreshCertList() {
		emptyCertList(mMediaID);
		setUserCertItems(mMediaID);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// status stays -1 when no data Intent comes back.
		int status = -1;
		if (data != null) {
			status = data.getIntExtra(mOperationResultKey, -1);
		}

		String message;

		// 작업 실패
		if (2 == resultCode) {
			message = getString(R.string.requested_task_fail);
		} else if (RESULT_CANCELED == resultCode) {
			refreshCertList();
			return;
		} else if (0 == status) {
			message = getString(R.string.xecure_smart_cert_mgr_verify_vid_success);
		} else if (1 == status) {
			message = getString(R.string.xecure_smart_cert_mgr_change_password_success);
			refreshCertList();
		} else if (3 == status) {
			message = getString(R.string.xecure_smart_cert_mgr_movetoappdata_certificate_success);
			refreshCertList();
		} else if (RESULT_OK == resultCode) {
			refreshCertList();
			message = "요청하신 작업이 정상적으로 처리되었습니다.";
		} else {
			// Any other resultCode whose status matches none of the cases above shows nothing.
			return;
		}


		if (message.length() > 0) {
			new Builder(this).setTitle("알림").setPositiveButton("확인", null).setMessage(message).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			mSelectedPosition = -1;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		mSelectedPosition = -1;
		super.onPause();
	}

	/**
	 * Replaces the adapter with what the parser returns for empty input.
	 */
	private void emptyCertList(int MediaID) {
		ArrayList<XDetailData> userCertItems = new ArrayList<XDetailData>(XDetailDataParser.parse("", 3, MediaID));
		setListAdapter(new XDetailDataRowAdapter(this, userCertItems));
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new Intent empties the list without reloading it.
		emptyCertList(mMediaID);
	}

	/**
	 * Media 401 is refused before any Intent is built. The target screen depends on the key-input
	 * flags. It receives the media ID and the selected entry's value array, which
	 * XecureSmartChangePassword turns back into XDetailData.
	 */
	private void changePasswordCert() {

		if (mMediaID == 401) {
			alertNotSupport();
			return;
		}

		Intent i = null;

		if (EnvironmentConfig.mBasicKeyUsage) {
			i = new Intent(XecureSmartCertMgrUser.this, XecureSmartChangePassword.class);
		} else if (EnvironmentConfig.mXecureKeypadFullViewUsage || EnvironmentConfig.mXecureKeypadNormalViewUsage) {
			i = new Intent(XecureSmartCertMgrUser.this, XecureSmartChangePasswordWithXK.class);
		}

		i.putExtra(XecureSmartChangePassword.mMediaIDKey, mMediaID);
		i.putExtra(XecureSmartChangePassword.mSelectedCertDataKey, selectedCurrentCert.getValueArray());
		// The reply comes back in onActivityResult, where a success carries status 1.
		startActivityForResult(i, XecureSmartChangePassword.mXecureSmartChangePasswordID);
	}

	/**
	 * Asks for confirmation, then deletes on mMediaID by the selected entry's value 7. For media
	 * 401 the delete callback is stored in ActivityData.parameters under its hash code and left to
	 * PKCS11Password after password entry; any other media runs it at once.
	 */
	private void deleteCert(int certType) {

		new Builder(XecureSmartCertMgrUser.this).setTitle(R.string.xecure_smart_cert_mgr_confirm_caution)
				.setMessage(R.string.xecure_smart_cert_mgr_confirm_window).setCancelable(false)
				.setPositiveButton(R.string.xecure_smart_cert_mgr_confirm_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						CallBack c = new CallBack() {

							@Override
							public void onCallBack() {
								CertMgr certMgr = CertMgr.getInstance();
								int result = certMgr.deleteCertificateWithSubjectDN(mMediaID, 3,
										selectedCurrentCert.getValue(7));
								XSLog.d(getClass().getName() + "::DeleteCert result : " + result);
								// A non-zero result leaves the list as it is; only a zero result
								// with certType 0 or 3 reloads it.
								if (result == 0 && (certType == 0 || certType == 3)) {
									refreshCertList();
								}
							}
						};

						// PKCS11 매체는 비밀번호 입력 후 삭제
						if (mMediaID == 401) {
							// The hash code, as a string, is the key the password screen receives
							// in the "callback" extra to find this callback.
							ActivityData.parameters.put(String.valueOf(c.hashCode()), c);
							Intent i = new Intent(XecureSmartCertMgrUser.this, PKCS11Password.class);
							i.putExtra("callback", String.valueOf(c.hashCode()));
							startActivityForResult(i, PKCS11Password.mPKCS11PasswordID);
						} else {
							c.onCallBack();
						}
					}
				}).setNegativeButton(R.string.xecure_smart_cert_mgr_confirm_cancel, (dialog, which) -> {
					dialog.cancel();
		}).show();
	}

	private void alertNotSupport() {
		new Builder(XecureSmartCertMgrUser.this).setTitle(R.string.xecure_smart_cert_mgr_confirm_caution)
				.setMessage(R.string.not_supported_function).setCancelable(false)
				.setPositiveButton(R.string.xecure_smart_cert_mgr_confirm_ok, (dialog, which) -> {

		}).show();
	}

}
