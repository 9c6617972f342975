/*
 * Holds one detail record: a value array, either split from a '$'-delimited string or copied from
 * a caller's array, plus display labels chosen by the data type. The nested classes give the index
 * of each field for each type. getKeyText and getValue take the same index, so a caller can walk
 * from 0 to getLength()-1 and show label/value pairs. Indices out of range give an empty string
 * instead of throwing.
 */
package com.nortevia.xecure.util;

public class XDetailData {

    public static final int TYPE_CERT = 0;
    public static final int TYPE_SESSION = 1;
    public static final int TYPE_SESSION_DETAIL = 2;
    public static final int TYPE_CERT_SIMPLE = 3;
    public static final int TYPE_USIM_CERT = 4;
    
    public static class SESSION_KEY
    {
    	public static final int XGATE_ADDR = 0;
    	public static final int DN = 1;
    	public static final int CN = 2;
    }
    
    public static class SESSION_DETAIL_KEY
    {
    	public static final int SESSION_DETAIL_STATE = 0;
    	public static final int SESSION_DETAIL_START_TIME = 1;
    	public static final int SESSION_DETAIL_SERVER_CERT = 2;
    	public static final int SESSION_DETAIL_USER_CERT = 3;
    }
    
    /**
     * Label count per type matches these constants: 22 TYPE_CERT labels for indices 0 to 21.
     */
    public static class CERT_KEY
    {
    	public static final int STATE = 0;
    	public static final int VERSION = 1;
    	public static final int SERIAL = 2;
    	public static final int SIGNATURE_ALG_DESC = 3;
    	public static final int ISSUER_RDN = 4;
    	public static final int FROM = 5;
    	public static final int TO = 6;
    	public static final int SUBJECT_RDN = 7;
    	public static final int SUBJECT_KEY_ALG_DESC = 8;
    	public static final int SUBJECT_PUBLIC_KEY = 9;
    	public static final int SIGNATURE = 10;
    	public static final int AUTHORITY_KEY_ID = 11;
    	public static final int POLICY_ID = 12;
    	public static final int SUBJECT_ALT_NAME = 13;
    	public static final int KEY_USAGE_DESC = 14;
    	public static final int BASIC_CONSTRAINTS = 15;
    	public static final int CRL_DISTRIBUTION_POINTS = 16;
    	public static final int USER_NOTICE = 17;
    	public static final int CPS_URI = 18;
    	public static final int AIAS = 19;
    	public static final int ISSUER_RDN_NAME = 20;
    	public static final int POLICY_ID_NAME = 21;
    }
    
	public static class CERT_KEY_SIMPLE
	{
		public static final int STATE = 0;
		public static final int POLICY_ID = 1;
		public static final int SUBJECT_RDN = 2;
		public static final int ISSUER_RDN = 3;
		public static final int TO = 4;
		public static final int ISSUER_RDN_FULL = 5;
		public static final int SERIAL = 6;
	}
	
	public static class CERT_KEY_USIM
	{
		public static final int STATE = 0;
		public static final int POLICY_ID = 1;
		public static final int SUBJECT_RDN = 2;
		public static final int ISSUER_NAME = 3;
		public static final int FROM = 4;
		public static final int TO = 5;
		public static final int ISSUER_RDN = 6;
		public static final int SERIAL = 7;
	}

    private String[] mKeyTextArray;
    private String[] mValueArray;

    private int mDataType;

    private int mMediaID;
    
    /**
     * mMediaID stays 0 with this constructor.
     */
    public XDetailData(String strSerialNum, int nDataType)
    {
    	// The '$' is escaped because split takes a regex, where a bare '$' is an end anchor. For
    	// example, "valid$3$01AB" gives ["valid","3","01AB"]. String.split drops trailing empty
    	// fields, so "a$b$$" gives only two values.
    	mValueArray = strSerialNum.split("\\$");
		mDataType = nDataType;
		setKeyTexts(nDataType);
    }
    
    public XDetailData(String strSerialNum, int nDataType, int nMediaID)
    {
    	mValueArray = strSerialNum.split("\\$");
		mDataType = nDataType;
		mMediaID = nMediaID;
		setKeyTexts(nDataType);
    }

    /**
     * Copies element by element, so later changes to the caller's array do not reach this record.
     */
    public XDetailData(String[] strValueArray, int nDataType)
    {
    	int nLen = strValueArray.length;
    	mValueArray = new String[nLen];
    	for(int i = 0; i < nLen; i++)
    	{
    		mValueArray[i] = strValueArray[i];
    	}

    	mDataType = nDataType;
    	setKeyTexts(nDataType);
    }
    
	/**
	 * Only the five TYPE_ constants assign labels; any other type leaves mKeyTextArray unset.
	 */
	private void setKeyTexts(int nDataType)
	{
		switch(nDataType)
		{
		case TYPE_CERT:
			mKeyTextArray = new String[]{"상태", "버전", "일련번호", "서명 알고리즘", "발급자", "발급일", "만료일",
			"주체", "공개키 알고리즘", "공개키", "서명", "주체 키 식별자", "인증서 정책",
			"주체 대체 이름", "키사용", "기본 규제", "CRL 분배점", "사용자 알림", "CPS",
			"기관정보 액세스", "발급자 이름", "인증서정책 이름"};
			break;
			
		case TYPE_SESSION:
			mKeyTextArray = new String[]{"상태", "DN", "CN"};
			break;
		case TYPE_SESSION_DETAIL:
			mKeyTextArray = new String[]{"세션 상태", "연결 시간", "서버 인증서", "사용자 인증서"};
			break;
			
		case TYPE_CERT_SIMPLE:
			mKeyTextArray = new String[]{"상태", "인증서 정책", "주체", "발급자", "만료일", "발급자 전체이름", "일련번호"};
			break;
		case TYPE_USIM_CERT:
			mKeyTextArray = new String[]{"상태", "인증서 정책", "주체", "발급기관", "발급일", "만료일"
					                   , "발급자", "일련번호"};	
				break;
		default:
			break;
		}
	}

	/**
	 * The catch turns any bad index, negative or past the end, into an empty label. A value array
	 * longer than the label list then shows blank labels for the extra values.
	 */
	public String getKeyText(int nIndex)
	{
		try
		{
			return mKeyTextArray[nIndex];
		}
		catch(ArrayIndexOutOfBoundsException ae)
		{
			return "";
		}
	}

	public String getValue(int nIndex)
	{
		try
		{
			return mValueArray[nIndex];
		}
		catch(ArrayIndexOutOfBoundsException ae)
		{
			return "";
		}
	}
	
	/**
	 * The count comes from the values, not the labels, so it can differ from the label count for
	 * the type.
	 */
	public int getLength()
	{
		return mValueArray.length;
	}
	
	/**
	 * Returns a new array each call, so callers cannot change this record's values through it.
	 */
	public String[] getValueArray()
	{
		int nLen = mValueArray.length;
    	String strResultArray[] = new String[nLen];
    	for(int i = 0; i < nLen; i++)
    	{
    		strResultArray[i] = mValueArray[i];
    	}
    	
    	return strResultArray;
	}
	
	public int getDataType()
	{
		return mDataType;
	}

	/**
	 * This is 0 unless the three-argument string constructor was used.
	 */
	public int getMediaID()
	{
		return mMediaID;
	}
}
