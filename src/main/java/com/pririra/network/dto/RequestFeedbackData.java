/*
 * Holds a feedback request's fields (code, service class, order, exception label) and keeps a
 * previous trace ID in a private SharedPreferences file opened by the constructors.
 * savePrevTraceID writes the ID, deletePreferences clears it and loadPrevTraceID reads it back.
 * getPrevTraceID returns it only after setUsePrevTraceID(true). With a null Context the
 * preferences stay unset, so these methods then do nothing or return null.
 */
package com.pririra.network.dto;

import android.content.Context;
import android.content.SharedPreferences;

import app.callflow.StringDecoder;
import app.callflow.StringUtil;

public class RequestFeedbackData {
	private final String FCC_FEEDBACK_PREFERENCE_NAME = StringDecoder.decode("");
	private final String FCC_FEEDBACK_PREV_TRACE_ID = StringDecoder.decode("");
	
	private Context mContext = null;
	private String mFeedbackCode = null;
	private String mServiceClass = null;
	private boolean mUsePrevTraceID = false;
	private String mIPEOrder = null;
	private String mOccuredException = null;
	
	private SharedPreferences mPref = null;
	private SharedPreferences.Editor mEditor = null;
	
	public void savePrevTraceID(String traceID)
	{
		// Both are null when the constructor got a null Context, so nothing can be stored.
		if (mPref == null || mEditor == null) return;
		// A null or empty ID is skipped, so the earlier saved value stays; commit() writes
		// synchronously.
		if (!StringUtil.isEmpty(traceID))
		{
			mEditor.putString(StringDecoder.decode(""), traceID);
			mEditor.commit();				
		}
	}
	
	public void deletePreferences()
	{
		if (mPref == null || mEditor == null) return;
		// Storing null through the editor removes the entry on commit.
		mEditor.putString(StringDecoder.decode(""), null);
		mEditor.commit();
	}
	
	public void setFeedbackCode(String feedbackCode)
	{
		// Null keeps the current code, though the three-argument constructor accepts null.
		if (feedbackCode == null) return;
		mFeedbackCode = feedbackCode;
	}
	
	public RequestFeedbackData(Context con)
	{
		// With a null Context every field keeps its default, including a null feedback code.
		if (con == null) return;
		mContext = con;		
		mFeedbackCode = StringDecoder.decode("");
		mServiceClass = "";
		
		// The file name is the app package name followed by two decoded suffixes.
		mPref = mContext.getSharedPreferences(new StringBuilder().insert(0, con.getApplicationContext().getPackageName()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).toString(), Context.MODE_PRIVATE);
		mEditor = mPref.edit();
	}
	
	public RequestFeedbackData(Context con, String feedbackCode, String serviceModel)
	{
		if (con == null) return;
		mContext = con;		
		mFeedbackCode = feedbackCode;
		mServiceClass = serviceModel;
		
		mPref = mContext.getSharedPreferences(new StringBuilder().insert(0, con.getApplicationContext().getPackageName()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).toString(), Context.MODE_PRIVATE);
		mEditor = mPref.edit();
	}
	
	public void setOccuredException(String classMethod)
	{
		mOccuredException = classMethod;
	}
	
	public String getOccuredException()
	{
		return mOccuredException;
	}
	
	public String getmServiceClass()
	{
		return mServiceClass;
	}
	
	public String getIPEOrder()
	{	
		return mIPEOrder;
	}
	
	public String getServiceClass()
	{
		return mServiceClass;
	}
	
	public String getPrevTraceID()
	{
		// The flag defaults to false, so without setUsePrevTraceID(true) the stored ID stays
		// hidden.
		if (!mUsePrevTraceID) return null;
		
		return loadPrevTraceID();
	}
	
	public void setServiceClass(String serviceClass)
	{
		// Null or empty names keep the earlier value.
		if (StringUtil.isEmpty(serviceClass)) return;
		mServiceClass = serviceClass;
	}
	
	/**
	 * 이전에 피드백제출을 위해 기록해놓은 traceID값 가져온다.
	 * SharedPreferences를 참조하여 가져온다.
	 * @return String - 이전에 저장해놓은 traceID값 | preference를 참조할 수 없는 상태인경우 null반환
	 */
	public String loadPrevTraceID()
	{
		if (mPref == null) return null;
		return mPref.getString(StringDecoder.decode(""), null);
	}
	
	public void setIPEOrder(int ipeOrder)
	{
		// Stored as text, so 3 becomes "3".
		mIPEOrder = String.valueOf(ipeOrder);
	}
	
	public String getFeedbackCode()
	{
		return mFeedbackCode;
	}
	
	public void setUsePrevTraceID(boolean use)
	{
		mUsePrevTraceID = use;
	}
}
