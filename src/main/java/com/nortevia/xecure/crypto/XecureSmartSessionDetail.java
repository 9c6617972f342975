/*
 * Shows the details of one gateway session and lets the user delete it. onCreate takes the
 * SessionMgr singleton, then setDetailInfo reads the gateway address from the intent and parses
 * the session detail and the server and client certificates. The adapter then renders four fixed
 * rows labelled by mMainMsg. Tapping row 2 or 3 opens the certificate detail screen with parsed
 * values. The top button deletes the session and reports success to the list screen.
 */
package com.nortevia.xecure.crypto;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mo.kosaf.R;
import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;

/**
 * 선택한 연결에 대하여 보여주는 보여주는 화면
 *         화면의 client 서버 인증서, 사용자 인증서를 보여줌
 */
public class XecureSmartSessionDetail extends ListActivity {

	public static final String mXgateKey="xgate_key";
	public static final int mXecureSmartSessionDetailID = 71100;
	private String mCurXgateAddr;
	private SessionMgr mSessionMgr;
	private TextView mSessionDetailView;
	private String mSessionDetailInfo[];
	private XDetailData mServerCert;
	private XDetailData mClientCert;
	private XDetailData mSessionDetail;

	/**
	 * Row labels; their order matches the mSessionDetailInfo indices and the switch cases below.
	 */
	private static final String mMainMsg[] =
		{ "세션 상태", "연결 시간","서버 인증서","사용자 인증서"};
	protected void onCreate(Bundle savedInstanceState) {
		// Must be set before setDetailInfo, which reads from it.
		mSessionMgr = SessionMgr.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xecure_smart_session_detail);
		mSessionDetailView = (TextView) findViewById(R.id.xgate_addr);
		// Fills mSessionDetailInfo before the adapter is created, because the adapter reads it for
		// every row.
		setDetailInfo();
		setListAdapter(new SessionDetailInfoAdapter(this));
		
		Button OKBtn = (Button) findViewById(R.id.top_right_button);
		OKBtn.setOnClickListener(view -> onClickTopButton());
	}

	protected void onClickTopButton() {
		int result;
		Intent intent = new Intent();

		// Only a return of 0 sets RESULT_OK with the delete flag; otherwise no result is set, so
		// the caller gets the default RESULT_CANCELED.
		result = mSessionMgr.deleteSession(mCurXgateAddr);
		if( result == 0 ){
			intent.putExtra(XecureSmartSessionList.mIsDeleteSessionSucceedKey, true);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * 화면에 출력될 detail 정보를 설정하는 메서
	 */
	public void setDetailInfo(){
		String xgateAddr = getIntent().getStringExtra(mXgateKey);
		mCurXgateAddr = xgateAddr;
		// Parses the detail with mode 2 and keeps only the first record; its values 0 to 3 become
		// the four rows.
		mSessionDetail = XDetailDataParser.parse(mSessionMgr.getSessionDetail(xgateAddr),2).get(0);
		mSessionDetailView.setText(mCurXgateAddr);
		mSessionDetailInfo = new String[4];
		mSessionDetailInfo[0] = mSessionDetail.getValue(0);
		mSessionDetailInfo[1] = mSessionDetail.getValue(1);
		mSessionDetailInfo[2] = mSessionDetail.getValue(2);
		mSessionDetailInfo[3] = mSessionDetail.getValue(3);
		String temp = mSessionMgr.getSessionServerCert(xgateAddr);
		String temp2 = CoreWrapper.getSessionClientCert(xgateAddr);
		// Both certificate strings are parsed with mode 0, and only the first record of each is
		// kept for the detail screen.
		mServerCert = (XDetailData)XDetailDataParser.parse(temp,0).get(0);
		mClientCert = (XDetailData)XDetailDataParser.parse(temp2,0).get(0);

	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	private class SessionsRowItemHolder {
		TextView aMainMsg;
		TextView aSubMsg;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this,XecureSmartCertDetailInfo.class);
		switch (position) {
		// The server certificate row always opens the detail screen.
		case 2:
			intent.putExtra("parsed_xdetail_data_key", mServerCert.getValueArray());
			startActivity(intent);
			break;
		case 3:
			// The user certificate row opens only when its row text is non-empty; an empty value
			// makes the tap do nothing.
			if (mSessionDetailInfo[3].length() != 0) {
				intent.putExtra("parsed_xdetail_data_key", mClientCert.getValueArray());
				startActivity(intent);
			}
			break;
		default:
		}
	}

	private class SessionDetailInfoAdapter extends ArrayAdapter<String> {

		Activity mContext;

		public SessionDetailInfoAdapter(Activity context) {
			super(context, R.layout.xecure_session_detail_data_row, mMainMsg);
			mContext = context;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			SessionsRowItemHolder rowViewHolder = null;
			// Inflates a row only when there is no view to reuse, and caches its text views in the
			// tag for later reuse.
			if (rowView == null) {
				LayoutInflater inflater = mContext.getLayoutInflater();
				rowView = inflater.inflate(R.layout.xecure_session_detail_data_row, null);
				rowViewHolder = new SessionsRowItemHolder();
				rowViewHolder.aMainMsg = (TextView) rowView.findViewById(R.id.main_msg);
				rowViewHolder.aSubMsg = (TextView) rowView.findViewById(R.id.sub_msg);
				rowView.setTag(rowViewHolder);
			} else {
				rowViewHolder = (SessionsRowItemHolder) rowView.getTag();
			}
			rowViewHolder.aMainMsg.setText(mMainMsg[position]);

			switch (position) {
			case 0:
				// Status "0" shows the anonymous SSL label; any other value, null included, shows
				// the user SSL label.
				if ("0".equals(mSessionDetailInfo[0])) {
					rowViewHolder.aSubMsg.setText(R.string.annonymous_ssl);
				} else {
					rowViewHolder.aSubMsg.setText(R.string.user_ssl);
				}
				break;
			case 1:
			case 2:
			case 3:
			default:
				// Rows 1 to 3 show the parsed text as is.
				rowViewHolder.aSubMsg.setText(mSessionDetailInfo[position]);
				break;
			}
			return rowView;
		}

	}

}
