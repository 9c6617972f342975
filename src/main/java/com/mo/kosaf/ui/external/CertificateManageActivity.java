/*
 * Lists the certificates stored on one storage medium, lets the user pick one, and either deletes
 * it or opens a password-change screen for it. onCreate picks a media id from the environment
 * flags, builds the media spinner, and loads the list through setUserCertItems. That method asks
 * CertMgr for media ids, fetches a certificate tree for each one and parses it into XDetailData
 * rows. A list click re-runs the query and stores the chosen row and its index in fields that the
 * button handlers read. Child screens report back through onActivityResult, which shows a message
 * and reloads the list.
 */
package com.mo.kosaf.ui.external;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mo.kosaf.R;
import com.mo.kosaf.adapter.ImageTextSpinnerAdapter;
import com.mo.kosaf.adapter.XDetailDataRowAdapter;
import com.mo.kosaf.properties.XecureConstants;
import com.mo.kosaf.util.KosafUtil;
import com.nortevia.xecure.crypto.ActivityData;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.PKCS11Password;
import com.nortevia.xecure.crypto.XecureSmartChangePassword;
import com.nortevia.xecure.keypad.XecureSmartChangePasswordWithXK;
import com.nortevia.xecure.util.CallBack;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class CertificateManageActivity extends ListActivity {
	/**
	 * Extra key read from the returned intent in onActivityResult; its values 0, 1 and 3 select
	 * which success message is shown.
	 */
	public static final String mOperationResultKey = "xecure_smart_cert_mgr_result_key";

	private Button btnCertChange;
	/**
	 * Static, so the spinner listener, the delete callback and any later instance all see the last
	 * media id chosen. It is passed to getMediaList minus one, so 1401 becomes 1400.
	 */
	private static int mMediaID = 1401;
	private Button btnCertDelete;
	/**
	 * Set only in onListItemClick; read by changePasswordCert and by the delete callback through
	 * getValueArray and getValue(7).
	 */
	private XDetailData selectedCurrentCert = null;
	/**
	 * Row count of the last list built by setUserCertItems. onCreate reads it after the first load
	 * to decide whether the delete button turns into an import button.
	 */
	private int numberOfCerts;
	/**
	 * -1 means no row is chosen. Because the field is static, onPause and the back key reset it so
	 * a selection does not carry over to the next visit.
	 */
	public static int mSelectedPosition = -1;

	/**
	 * Spinner positions, set only in combined SD/app-data mode; otherwise both keep the default 0.
	 */
	private int MEDIA_SDCARD;
	private int MEDIA_APPDATA;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.d("XSFM", "Menu inserted");
		setContentView(R.layout.certificate_management);
		
		// set the media id
		if(XecureConstants.EnvironmentConfig.mSDCardOnlyUse) {
			mMediaID = 101;
		} else if(XecureConstants.EnvironmentConfig.mAppDataOnlyUse) {
			mMediaID = 1401;
		} else if(XecureConstants.EnvironmentConfig.mSDCardAppDataUse) {
			// matches the spinner's initial selection (position 0)
			mMediaID = 101;
		}

		// set the spinner
		setSpinner();

		// set user cert items
		if (XecureConstants.EnvironmentConfig.mSDCardOnlyUse || XecureConstants.EnvironmentConfig.mAppDataOnlyUse
				|| XecureConstants.EnvironmentConfig.mSDCardAppDataUse)
			setUserCertItems(mMediaID);
		
		btnCertChange = (Button) findViewById(R.id.btn_cert_change_pw);
		// Hidden on creation. Its handler still refuses to run without a selected row.
		btnCertChange.setVisibility(View.GONE);
		btnCertChange.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				if(mSelectedPosition == -1) {
					AlertDialog alertDialog = new AlertDialog.Builder(CertificateManageActivity.this)
					.setMessage(R.string.not_selected_certlist_chagepw)
					.setCancelable(false)
					.setPositiveButton(R.string.xecure_smart_cert_mgr_confirm_ok, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int id){}
					}).create();
					alertDialog.show();				
				} 
				else 
				{
					changePasswordCert();
				}				
			}
		});

		btnCertDelete = (Button) findViewById(R.id.btn_cert_delete);
		btnCertDelete.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				if(mSelectedPosition == -1) {
					AlertDialog alertDialog = new AlertDialog.Builder(CertificateManageActivity.this)
					.setMessage(R.string.not_selected_certlist_delete)
					.setCancelable(false)
					.setPositiveButton(R.string.xecure_smart_cert_mgr_confirm_ok, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int id){}
					}).create();
					alertDialog.show();				
				}else{
					// Media 1401 passes type 3 and any other media passes 0. The delete callback
					// refreshes the list for both values.
					if (mMediaID == 1401)
						deleteCert(3);
					else
						deleteCert(0);					
				}
			}
		});

		// no certificates: offer to import one instead
		if(numberOfCerts <= 0) {
			btnCertDelete.setText(R.string.txt_import_title);

			btnCertDelete.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CertificateManageActivity.this, ImportCertificateActivity.class);
					// CLEAR_TOP plus finish() leaves the import screen in place of this one, and
					// overridePendingTransition(0,0) suppresses the switch animation.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(0,0);
					finish();					
				}
			});
		}

		ImageButton cancelButton = (ImageButton) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			};
		});
	}

	private void setSpinner() {
		// The spinner is wired only in combined mode; in the other modes the media id fixed in
		// onCreate is never changed here.
		if(XecureConstants.EnvironmentConfig.mSDCardAppDataUse) {
			MEDIA_SDCARD = 0;
			MEDIA_APPDATA = 1;
			
			Spinner spinner = (Spinner) findViewById(R.id.select_media);
			final CertificateManageActivity aContext = this;
			ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> sdItem = new HashMap<String, Object>();
			sdItem.put("image", R.drawable.sdcard);
			sdItem.put("text", "SDCard");
			items.add(sdItem);

			HashMap<String, Object> appItem = new HashMap<String, Object>();
			appItem.put("image", R.drawable.icon);
			appItem.put("text", "앱데이터");
			items.add(appItem);

			spinner.setAdapter(new ImageTextSpinnerAdapter(this, items));
			spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// Position 0 (SDCard) maps to 101 and position 1 (app data) to 1401; any other
					// position leaves mMediaID unchanged before the reload.
					if(position == MEDIA_SDCARD) {
						mMediaID = 101;
					} else if(position == MEDIA_APPDATA) {
						mMediaID = 1401;
					}

					// Reloads the list for the new media but leaves mSelectedPosition as it was.
					aContext.setUserCertItems(mMediaID);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					Log.d("XSFM","Nothing selected methods SD or Appdata");
				}
			});
		}
	}

	private void setUserCertItems(int mediaID) {
		Log.d("XSFM","List making");
		ArrayList<XDetailData> data = new ArrayList<XDetailData>();

		CertMgr instance = CertMgr.getInstance();
		// The result is a tab- or newline-separated list of numeric ids. Each id is passed to
		// getCertTree, and a non-numeric token makes parseInt throw NumberFormatException.
		String result = instance.getMediaList(mediaID-1, 1, 1);
		int excludeFlag=0;

		// 25 is passed when expired certificates are to be excluded; otherwise 0.
		if(XecureConstants.EnvironmentConfig.mExcludeExpiredCert)
			excludeFlag = 25;

		StringTokenizer tokenizer = new StringTokenizer(result, "\t\n");

		String xml=null;
		// Rows from every media id are appended into one list. The log line shows only the XML of
		// the last id, or null if there were none.
		while (tokenizer.hasMoreTokens()) {
			int tokenNextInt = Integer.parseInt(tokenizer.nextToken());
			xml = instance.getCertTree(tokenNextInt, 2, excludeFlag, 5, "", null);
			data.addAll(XDetailDataParser.parse(xml, 3, tokenNextInt));
		}
		Log.d("XSFM", "List :: " + xml);
		// An empty getMediaList result yields no tokens, so the count is 0.
		numberOfCerts = data.size();

		setListAdapter(new XDetailDataRowAdapter(this, data));

		View linearLayout = findViewById(R.id.list_linear_drawer);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
		// When external SD-card certificates are detected, the warning is shown and the list gets
		// a 20dp top and 60dp bottom margin.
		if(KosafUtil.checkExternalSDCardCert(this)){
			findViewById(R.id.warning_external_cert).setVisibility(View.VISIBLE);
			layoutParams.setMargins(0, (int)KosafUtil.calculatePxByDp(this, 20), 0, (int)KosafUtil.calculatePxByDp(this, 60));
		}
		// With no rows, the list area collapses to zero height and is hidden. Both void messages
		// are shown; without external certificates, the first message reads "not exists" and the
		// second is hidden.
		if(numberOfCerts <= 0) {
			layoutParams.height=0;
			layoutParams.setMargins(0, 0, 0, 0);
			findViewById(R.id.list_linear_drawer).setVisibility(View.GONE);
			findViewById(R.id.warning_external_cert).setVisibility(View.GONE);

			findViewById(R.id.warning_external_cert_void1).setVisibility(View.VISIBLE);
			findViewById(R.id.warning_external_cert_void2).setVisibility(View.VISIBLE);
			if(!KosafUtil.checkExternalSDCardCert(this)){
				((TextView)findViewById(R.id.warning_external_cert_void1)).setText(getString(R.string.txt_cert_not_exists));
				findViewById(R.id.warning_external_cert_void2).setVisibility(View.GONE);
			}
		}
	}	

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {

		// The list is rebuilt with different arguments (1→0 for getMediaList, 5→0 and 3→0 for tree
		// and parse) instead of reading the adapter. The clicked position indexes this rebuilt
		// list, so both lists must have the same order and length, or data.get throws
		// IndexOutOfBoundsException.
		ArrayList<XDetailData> data = new ArrayList<XDetailData>();
		String result;

		super.onListItemClick(listView, view, position, id);
		int excludeFlag=0;

		if(XecureConstants.EnvironmentConfig.mExcludeExpiredCert)
			excludeFlag = 25;

		int selectedMediaID = CertificateManageActivity.mMediaID;
		CertMgr instance = CertMgr.getInstance();
		result = instance.getMediaList(selectedMediaID - 1, 1, 0);

		StringTokenizer tokenizer = new StringTokenizer(result, "\t\n");
		String certTree;
		while(tokenizer.hasMoreTokens()){
			int m_Id = Integer.parseInt(tokenizer.nextToken());
			certTree = instance.getCertTree(m_Id, 2, excludeFlag, 0, "", null);
			data.addAll(XDetailDataParser.parse(certTree, 0, m_Id));
		}

		selectedCurrentCert = data.get(position);
		mSelectedPosition = position;
	}


	/**
	 * Clears the adapter, then reloads for the current media; the stored selection index is not
	 * reset.
	 */
	public void refreshCertList() {
		emptyCertList(mMediaID);
		setUserCertItems(mMediaID);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stays -1 when the child returned no intent.
		int result = -1;
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null)
			result = data.getIntExtra(mOperationResultKey, -1);

		String resultMessage = "";

		// Result code 2 shows a failure message without reloading, and RESULT_CANCELED reloads
		// silently. Any other code is decided by the extra: 0 shows a verify message only, while 1
		// and 3 show their messages and reload.
		if (2 == resultCode) {
			resultMessage = getString(R.string.requested_task_fail);
		} else if (Activity.RESULT_CANCELED == resultCode) {
			refreshCertList();
			return;
		} else {
			if (0 == result) {
				resultMessage = getString(R.string.xecure_smart_cert_mgr_verify_vid_success);
			} else if (1 == result) {
				resultMessage = getString(R.string.xecure_smart_cert_mgr_change_password_success);
				refreshCertList();
			} else if (3 == result) {
				resultMessage = getString(R.string.xecure_smart_cert_mgr_movetoappdata_certificate_success);
				refreshCertList();
			} else if (-1 == resultCode) {
				resultMessage = "요청하신 작업이 정상적으로 처리되었습니다.";
				refreshCertList();
			} else {
				return;
			}
		}

		if (resultMessage.length() > 0) {
			AlertDialog alertDialog = new AlertDialog.Builder(this)
			.setTitle("알림")
			.setPositiveButton("확인", null)
			.setMessage(resultMessage).create();

			alertDialog.show();				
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
	 * Parsing an empty XML string produces an empty adapter, which clears the visible rows.
	 */
	private void emptyCertList(int mediaID) {
		String xml = "";

		ArrayList<XDetailData> dataList = new ArrayList<XDetailData>();

		dataList.addAll(XDetailDataParser.parse(xml, 3, mediaID));
		setListAdapter(new XDetailDataRowAdapter(this, dataList));
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only clears the rows; nothing here reloads them.
		emptyCertList(mMediaID);
	}

	private void changePasswordCert() {
		Intent intent = null;

		// For media 401 the function is reported as unsupported.
		if (401 == mMediaID) {
			alertNotSupport();
			return;
		}

		// The basic-key flag takes precedence over both keypad variants.
		if (XecureConstants.EnvironmentConfig.mBasicKeyUsage)
			intent = new Intent(CertificateManageActivity.this, XecureSmartChangePassword.class);
		else if (XecureConstants.EnvironmentConfig.mXecureKeypadFullViewUsage || XecureConstants.EnvironmentConfig.mXecureKeypadNormalViewUsage) {
			intent = new Intent(CertificateManageActivity.this, XecureSmartChangePasswordWithXK.class);
		}

		intent.putExtra("xecure_smart_changepw_media_id_key", mMediaID);
		intent.putExtra("xecure_smart_changepw_data_key", selectedCurrentCert.getValueArray());
		// The outcome returns through onActivityResult, where result 1 reloads the list.
		startActivityForResult(intent, XecureSmartChangePassword.mXecureSmartChangePasswordID);		
	}

	private void deleteCert(final int mCertType) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.xecure_smart_cert_mgr_confirm_caution).setMessage(R.string.xecure_smart_cert_mgr_confirm_window).setCancelable(false)
		.setPositiveButton(R.string.xecure_smart_cert_mgr_confirm_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				CallBack back = new CallBack() {

					@Override
					public void onCallBack() {
						CertMgr instance = CertMgr.getInstance();
						// Reads mMediaID when the callback runs, not when the dialog opened. A
						// return of 0 means success and triggers a reload; any other value is only
						// logged.
						int nResul = instance.deleteCertificateWithSubjectDN(mMediaID, 3, selectedCurrentCert.getValue(7));
						Log.d("XecureSmart", getClass().getName() + "::DeleteCert result : " + nResul);
						if (0 == nResul) {
							if (mCertType == 0 || mCertType == 3) {
								refreshCertList();
							} 
						}
					}
				};

				// PKCS#11 media needs a password first; the callback runs after it is entered
				if (401 == mMediaID) {
					// The callback is parked in a static map under its hashCode string. The same
					// key goes in the "callback" extra so the password screen can find it and run
					// it after the password is entered.
					ActivityData.parameters.put(String.valueOf(back.hashCode()), back);

					Intent intent = new Intent(CertificateManageActivity.this, PKCS11Password.class);
					intent.putExtra("callback", String.valueOf(back.hashCode()));
					startActivityForResult(intent, PKCS11Password.mPKCS11PasswordID);
				} else
					back.onCallBack();

			}
		}).setNegativeButton(R.string.xecure_smart_cert_mgr_confirm_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create();		

		alertDialog.show();
	}

	private void alertNotSupport() {
		// Shown from changePasswordCert for media 401.
		AlertDialog alertDialog = new AlertDialog.Builder(CertificateManageActivity.this)
		.setTitle(R.string.xecure_smart_cert_mgr_confirm_caution)
		.setMessage(R.string.not_supported_function)
		.setCancelable(false)
		.setPositiveButton(R.string.xecure_smart_cert_mgr_confirm_ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int id){
			}
		}).create();

		alertDialog.show();
	}
}
