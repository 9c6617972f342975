/*
 * Lists the fields of one certificate and checks its status in the background. setData turns the
 * intent's string array into an XDetailData, titles the screen with value 7, and fills the list
 * with each non-empty key/value pair from index 1 up. VerifyTask is posted 200 ms after onCreate.
 * It spins the header icon, calls CertMgr.verifyCert with the intent's location and value 7, and
 * sets the icon and status lines from the returned code. Tapping a row toggles its value between
 * one ellipsized line and full wrapping.
 */
package com.nortevia.xecure.crypto;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mo.kosaf.R;
import com.mo.kosaf.task.BetterAsyncTask;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XDetailData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XecureSmartCertDetailInfo extends ListActivity {

	public static final int mXecureSmartCertDetailInfoID    = 73000;
	public static final String mParsedXDetailDataKey     	= "parsed_xdetail_data_key";
	public static final String mCertLocationKey				= "cert_location_key";
	
	private XDetailData mCertDataInfo;
	private int mCertLocation;
	
	private CertMgr mCertMgr = CertMgr.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xecure_smart_cert_detail_info);

		setData();
		
		new Handler().postDelayed(()->new VerifyTask().execute(), 200);
	}
	
	private void setData(){
		
		String[] parsedXDetailData = this.getIntent().getStringArrayExtra(XecureSmartCertDetailInfo.mParsedXDetailDataKey);
		mCertDataInfo = new XDetailData(parsedXDetailData, 0);
		// 1401 is used when the caller sends no location, as VerifyErrorWindow does.
		mCertLocation = this.getIntent().getIntExtra(XecureSmartCertDetailInfo.mCertLocationKey, 1401);
		
		//메인 타이틀 설정
		TextView main_msg = (TextView)findViewById(R.id.main_msg);
		main_msg.setText(mCertDataInfo.getValue(7));
		
		List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
		Map<String, String> tmpMap;
		
		// 값이 비어 있는 항목은 목록에서 뺀다
		for(int m = 1; m < parsedXDetailData.length; m++){
			// Index 0 is never listed because m starts at 1. Entries with null or "" values are
			// skipped, so list positions need not match data indexes.
			if(mCertDataInfo.getValue(m)==null || "".equals(mCertDataInfo.getValue(m))){
				continue;
			}
			tmpMap = new HashMap<String, String>();
			tmpMap.put("keyText", mCertDataInfo.getKeyText(m));
			tmpMap.put("valueText", mCertDataInfo.getValue(m));
			mapList.add(tmpMap);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(this, mapList, R.layout.xecure_smart_cert_detail_info_row, new String[] { "keyText", "valueText" }, new int[] {R.id.key_text, R.id.value_text });
		setListAdapter(adapter);

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// Expects each row root to be a LinearLayout whose second child is the value TextView. An
		// END-ellipsized value expands to multiple lines, and any other state collapses back to
		// one.
		TextView tv = (TextView)((LinearLayout)v).getChildAt(1);
		if(TextUtils.TruncateAt.END.equals(tv.getEllipsize())){
			tv.setSingleLine(false);
			tv.setEllipsize(null);
		} else {
			tv.setSingleLine(true);
			tv.setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	private class VerifyTask extends BetterAsyncTask<Void, Void, Integer> {

		private ImageView mIcon;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// The rotating spinner stands in for the icon while verifyCert runs off the main
			// thread.
			mIcon = (ImageView) findViewById(R.id.icon);
			mIcon.setImageResource(R.drawable.indeterminate_spinner);

			Animation mAnimation = AnimationUtils.loadAnimation(XecureSmartCertDetailInfo.this, R.anim.animation_rotate);
			mIcon.startAnimation(mAnimation);
		}

		@Override
		protected Integer doInBackground(Void... arg0) {

			// The fixed arguments 3 and 1 are passed as they stand; value 7 is the same text used
			// as the title.
			return mCertMgr.verifyCert(mCertLocation, 3, mCertDataInfo.getValue(7), 1);
		}

		@Override
		protected void onPostExecute(Integer res) {

			mIcon = (ImageView) findViewById(R.id.icon);
			TextView sub_msg1 = (TextView) findViewById(R.id.sub_msg1);
			TextView sub_msg2 = (TextView) findViewById(R.id.sub_msg2);

			// Codes 0 and 1 share the verified display. Code 2 changes only the icon and keeps the
			// layout's sub texts. Any other code, e.g. -1, shows the error icon and the last error
			// message from a new XCoreUtil.
			switch (res) {
			case 0:
			case 1:
				mIcon.setImageResource(R.drawable.cert_verify_ok);
				sub_msg1.setText(getString(R.string.cert_detail_info_verify_normal_decorated));
				sub_msg2.setText(getString(R.string.cert_detail_info_verify_sub_normal_decorated));
				break;

			case 2:
				mIcon.setImageResource(R.drawable.cert_verify_revoke);
				break;

			default:
				mIcon.setImageResource(R.drawable.cert_verify_error);
				sub_msg1.setText(getString(R.string.cert_detail_info_error_decorated));
				sub_msg2.setText(new XCoreUtil().lastErrMsg());
			}

			// Stops the rotation started in onPreExecute on every branch, after the final icon is
			// set.
			mIcon.clearAnimation();
			super.onPostExecute(res);
		}
	}
}
