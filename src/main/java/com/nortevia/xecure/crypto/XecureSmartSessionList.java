/*
 * Lists the current sessions from SessionMgr and opens the detail screen for the one tapped,
 * reloading after a deletion. setSessionInfo parses the list into three parallel arrays indexed by
 * row (gateway address, session text, user), and the adapter is built over mSessions.
 * onActivityResult calls setSessionInfo again when the detail screen reports that it deleted the
 * session.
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
import android.widget.ListView;
import android.widget.TextView;

import com.mo.kosaf.R;
import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XDetailDataParser;

import java.util.ArrayList;

/**
 * 
 * 세션 리스트 출력 화면
 *         SessionMgr를 통해 세션정보를 얻고, 출력
 *         각각의 세션에 대하여 화면상터치를 할 경우 XecureSmartSessionDetail로 이동함 
 */
public class XecureSmartSessionList extends ListActivity {

	public static final int mXecureSmartSessionListID = 71200;
	public static final String mIsDeleteSessionSucceedKey="is_delete_session_succeed_key";
	/**
	 * Parallel arrays: the same index always refers to the same session.
	 */
	private String[] mSessions;
	private String[] mUsers;
	private String[] mXgateAddr;
	private ListView mListView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xecure_smart_session_list);
		mListView = getListView();
		setSessionInfo();
	}

	/**
	 * 세션 상태 정보를 얻어오고 화면에 정보를 출력함
	 */
	public void setSessionInfo(){
		SessionMgr sessionMgr = SessionMgr.getInstance();
		String sessionListTemp = sessionMgr.getSessionList();
		// An empty list string returns before parsing and before any adapter is set.
		if("".equals(sessionListTemp)) return;

		// Parses with mode 1; value 0 of each record is the gateway address, value 1 the session
		// text, value 2 the user.
		ArrayList<XDetailData> session = XDetailDataParser.parse(sessionListTemp,1);
		mSessions = new String[session.size()];
		mUsers = new String[session.size()];
		mXgateAddr = new String[session.size()];
		for (int i = 0; i < session.size(); i++) {
			String temp0 = session.get(i).getValue(0);
			String temp1 = session.get(i).getValue(1);
			String temp2 = session.get(i).getValue(2);
			mXgateAddr[i] = temp0;
			mSessions[i] = temp1;
			mUsers[i] = temp2;
		}
		// The adapter is built last, because its constructor and getView read the arrays filled
		// above.
		setListAdapter(new SessionListAdapter(this));
	}

	/**
	 * 선택된 세션에 대한 정보를 넘겨주고 매시지를 기다림 
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The item is the mSessions entry; a session with empty text ignores the tap.
		String item = (String) l.getItemAtPosition(position);
		if( item.length() == 0) return ;
    	Intent intent = new Intent(this,XecureSmartSessionDetail.class);
    	// Row position indexes mXgateAddr directly, which holds because the adapter rows follow
    	// the order of mSessions.
    	intent.putExtra(XecureSmartSessionDetail.mXgateKey, mXgateAddr[position]);
		startActivityForResult(intent,XecureSmartSessionDetail.mXecureSmartSessionDetailID);
	}

	/**
	 * 세션이 삭제되었는지 여부를 key 값을 통해 확인함 
	 * 성공 여부를 따라 XecureSmartSessionDetail.java 에서 삭제작업시 화면 다시 출력
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 해당 Intent 작업 결과 
		// 세션을 삭제하면 세션 리스트 한번씩 날리고 다시 얻어오기
		if((requestCode == XecureSmartSessionDetail.mXecureSmartSessionDetailID) && (RESULT_OK == resultCode)){
			// The detail screen sets RESULT_OK only together with this flag set to true; false is
			// the default.
			boolean deleteSessionSucceedKey = data.getBooleanExtra(mIsDeleteSessionSucceedKey, false);
			if( deleteSessionSucceedKey){
				// 세션 삭제시 리스트 다시 얻어오기
				mListView.removeAllViewsInLayout();
				// The old row views are removed first, then the arrays and a fresh adapter are
				// rebuilt from SessionMgr.
				setSessionInfo();
			}
		}
	}

	private class SessionsRowItemHolder {
		TextView aDN;
		TextView aCN;
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private class SessionListAdapter extends ArrayAdapter<String> {
		
		Activity mContext;
		public SessionListAdapter(Activity context) {
			super(context, R.layout.xecure_session_data_row, mSessions);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			SessionsRowItemHolder rowViewHolder = null;
			if (rowView == null) {
				LayoutInflater inflater = mContext.getLayoutInflater();
				rowView = inflater.inflate(R.layout.xecure_session_data_row, null);
				rowViewHolder = new SessionsRowItemHolder();

				rowViewHolder.aDN = (TextView) rowView.findViewById(R.id.dn_value);
				rowViewHolder.aCN= (TextView) rowView.findViewById(R.id.user_value);
				
				rowView.setTag(rowViewHolder);
			} else {
				rowViewHolder = (SessionsRowItemHolder) rowView.getTag();
			}
			rowViewHolder.aDN.setText(mSessions[position]);
			// An empty user with non-empty session text shows the anonymous user label, so session
			// "X" with user "" reads anonymous, while both empty leaves a blank row.
			if( (mUsers[position].length() == 0) && (mSessions[position].length()!=0)){
				rowViewHolder.aCN.setText(R.string.anonymous_user);
			}
			else{
				rowViewHolder.aCN.setText(mUsers[position]);
			}
			return rowView;
		}
	}

}
