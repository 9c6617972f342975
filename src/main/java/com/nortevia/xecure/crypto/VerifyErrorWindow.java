/*
 * Reports a certificate verification error and lets the user continue or stop. onCreate parses the
 * certificate info string from the intent into an XDetailData and shows its name, issuer and the
 * error text. It also fetches the BlockerActivityResult used for the reply. Continue and Stop each
 * record a result with an int under mResultValueKey, then finish, and the overridden finish passes
 * the blocker parameter to BlockerActivityUtil. The server-info button only opens the detail
 * screen and leaves this window open.
 */
package com.nortevia.xecure.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.mo.kosaf.R;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;

public class VerifyErrorWindow extends Activity {

	public static final int mVerifyErrorWindowID = 70000;
	public static final String mCertInfoKey      = "cert_info_key";
	public static final String mErrorMsgKey	  	 = "error_msg_key";
	public static final String mResultValueKey   = "result_value_key";
	
	private Button mSeeServerInfoBtn;
	private Button mContinueBtn;
	private Button mStopBtn;
	private TextView mCertNameTxtV;
	private TextView mIssuerNameTxtV;
	private TextView mErrMsgTxtV;
	
	private XDetailData mXDetailData;
	private String mCertInfo;
	private String mErrorMsg;
	
	private BlockerActivityResult mBlockerParam;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 제목 바에 아이콘 이미지를 집어 넣기 위한 Window Style 변경
		 */
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		// requestWindowFeature has to run before setContentView, and setFeatureDrawable after it,
		// for the left icon to be applied.
		setContentView(R.layout.xecure_verify_error_window);
		setFeatureDrawable(Window.FEATURE_LEFT_ICON, ResourcesCompat.getDrawable(getResources(),R.drawable.cert_verify_error,null));
		
		
		// Must run before the texts are set below, because it assigns the TextView fields.
		initializeGUIComponent();
		
		Intent passedIntent = this.getIntent();
		mCertInfo = passedIntent.getStringExtra(mCertInfoKey);
		mErrorMsg = passedIntent.getStringExtra(mErrorMsgKey);
		//여기서 XDetailData 객체로 파싱된 mCertInfo의 info를 get하면서 읽어들인다.
		mXDetailData = (XDetailData) XDetailDataParser.parse(mCertInfo, 0).get(0);
				
		mBlockerParam = BlockerActivityUtil.getParam(this, passedIntent);
		
		// The cert info must parse to at least one element for get(0). Index 7 is shown as the
		// name and index 4 as the issuer.
		mCertNameTxtV.setText(mXDetailData.getValue(7));
		mIssuerNameTxtV.setText(mXDetailData.getValue(4));
		mErrMsgTxtV.setText(mErrorMsg);
	}//onCreate() 끝
	
	/************************ Private Area.. ***************************/
	
	private void initializeGUIComponent(){
		mSeeServerInfoBtn = (Button)findViewById(R.id.verify_error_window_see_server_btn);
		mContinueBtn = (Button)findViewById(R.id.verify_error_window_continue_btn);
		mStopBtn = (Button)findViewById(R.id.verify_error_window_stop_btn);
		mCertNameTxtV = (TextView)findViewById(R.id.verify_error_window_cert_name_txtv);
		mIssuerNameTxtV = (TextView)findViewById(R.id.verify_error_window_issuer_name_txtv);
		mErrMsgTxtV = (TextView)findViewById(R.id.verify_error_window_err_msg_txtv);
		
		mSeeServerInfoBtn.setOnClickListener(this::onSeeServerBtnClick);
		// Each handler records its result before calling finish, so the result is already set when
		// finishBlockerActivity runs.
		mContinueBtn.setOnClickListener(v->{onContinueBtnClick(v);finish();});
		mStopBtn.setOnClickListener(v->{onStopBtnClick(v);finish();});
	}
	
	private void onSeeServerBtnClick(View view){
		// No cert location extra is sent, so the detail screen uses its 1401 default.
		Intent intent = new Intent(this,XecureSmartCertDetailInfo.class);
		intent.putExtra(XecureSmartCertDetailInfo.mParsedXDetailDataKey,mXDetailData.getValueArray());
		startActivity(intent);
	}
	
	private void onContinueBtnClick(View view){
		Intent intent = new Intent();
		// Continue reports RESULT_OK with 0, and Stop reports RESULT_CANCELED with -1, so callers
		// can read either the result code or the int extra.
		intent.putExtra(mResultValueKey, 0);
		mBlockerParam.setBlockerResult(RESULT_OK,intent);
	}
	
	/* Continue button과 똑같이 프로그래밍 한다.*/
	private void onStopBtnClick(View view){
		Intent intent = new Intent();
		intent.putExtra(mResultValueKey, -1);
		mBlockerParam.setBlockerResult(RESULT_CANCELED,intent);
	}
	
	@Override
	public void finish(){
		// Every finish, including both button paths, goes through BlockerActivityUtil first.
		// mBlockerParam is set in onCreate, so finish is expected only after onCreate.
		BlockerActivityUtil.finishBlockerActivity(mBlockerParam);
		super.finish();
	}
	
}
