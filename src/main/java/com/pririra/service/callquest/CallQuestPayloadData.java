package com.pririra.service.callquest;

import android.os.Parcel;
import android.os.Parcelable;

import app.callflow.CallQuestPayloadCreator;
import app.callflow.StringDecoder;
import app.callflow.StringUtil;

public class CallQuestPayloadData implements Parcelable {
	private String sessionId = null;	//세션키(통화키)
	private String region = null;	// 국가 코드
	private String callerNumber = null;	// 송신자전화번호
	private String calleeNumber = null;	// 수신자전화번호
	private String callType = null;		// 전화상태
	private String serviceName = null;		// 서비스이름
	private String statusCode = null;	// 결과코드
	private String statusMessage = null; // 결과메시지
	private String startTime = null;	// 통화시작시각
	private String endTime = null;		// 통화종료시각
	private String remarks = null;		// 개별 세션에 특정한 optional parameter.
	private String extraInfo = null; 	// 개별 세션에 특정한 optional parameter.
	private String recordUrl = null;	// 녹취 파일 URL
	
	public static final Creator<CallQuestPayloadData> CREATOR = new CallQuestPayloadCreator();
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionId);
        dest.writeString(callerNumber);
        dest.writeString(calleeNumber);
        dest.writeString(startTime);
        dest.writeString(statusCode);	// 결과코드
        dest.writeString(statusMessage);
        dest.writeString(callType);
        dest.writeString(region);	// 국가코드
        dest.writeString(serviceName);	// 서비스이름
        dest.writeString(endTime);
        dest.writeString(remarks);
        dest.writeString(extraInfo);
        dest.writeString(recordUrl);
	}
	
	public CallQuestPayloadData()
	{
		
	}
	
	/**
	 * @param remarks
	 *            의 값을 설정
	 */
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	/**
	 * @return remarks 의 값을 반환
	 */
	public String getRemarks() {
		return remarks;
	}

	 public CallQuestPayloadData(Parcel in)
     {
		 sessionId = in.readString();
		 callerNumber = in.readString();
		 calleeNumber = in.readString();
		 startTime = in.readString();
		 statusCode = in.readString();
		 statusMessage = in.readString();
		 callType = in.readString();
		 region = in.readString();
		 serviceName = in.readString();
		 endTime = in.readString();
		 remarks = in.readString();
		 extraInfo = in.readString();
		 recordUrl = in.readString();
     }

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * @param endTime
	 *            의 값을 설정
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return endTime 의 값을 반환
	 */
	public String getEndTime() {
		return endTime;
	}

	/**
	 * @param sessionId
	 *            의 값을 설정
	 */
	public void setSessionId(String sessionId) {
		if(!isNumeric(sessionId))
			return;
		
		this.sessionId = sessionId;
	}

	/**
	 * @return sessionId 의 값을 반환
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * @param callerNumber
	 *            의 값을 설정
	 */
	public void setCallerNumber(String callerNumber) {
		this.callerNumber = callerNumber;
	}

	/**
	 * @return callerNumber 의 값을 반환
	 */
	public String getCallerNumber() {
		return callerNumber;
	}

	/**
	 * @param calleeNumber
	 *            의 값을 설정
	 */
	public void setCalleeNumber(String calleeNumber) {
		this.calleeNumber = calleeNumber;
	}

	/**
	 * @return calleeNumber 의 값을 반환
	 */
	public String getCalleeNumber() {
		return calleeNumber;
	}

	/**
	 * @param callType
	 *            의 값을 설정
	 */
	public void setCallType(String callType) {
		this.callType = callType;
	}

	/**
	 * @return callType 의 값을 반환
	 */
	public String getCallType() {
		return callType;
	}

	/**
	 * @param statusCode
	 *            의 값을 설정
	 */
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * @return statusCode 의 값을 반환
	 */
	public String getStatusCode() {
		return statusCode;
	}

	/**
	 * @param statusMessage
	 *            의 값을 설정
	 */
	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	/**
	 * @return statusMessage 의 값을 반환
	 */
	public String getStatusMessage() {
		return statusMessage;
	}

	/**
	 * @param startTime
	 *            의 값을 설정
	 */
	public void setStartTime(String startTime) {
		if(!isNumeric(startTime))
			return;
		this.startTime = startTime;
	}

	/**
	 * @return startTime 의 값을 반환
	 */
	public String getStartTime() {
		return startTime;
	}

	/**
	 * @param extraInfo
	 *            의 값을 설정
	 */
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	/**
	 * @return extraInfo 의 값을 반환
	 */
	public String getExtraInfo() {
		return extraInfo;
	}

	/**
	 * @param region
	 *            의 값을 설정
	 */
	public void setRegion(String region) {
		this.region = region;
	}

	/**
	 * @return region 의 값을 반환
	 */
	public String getRegion() {
		return region;
	}

	 /**
	 * @param serviceName
	 *            의 값을 설정
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * @return serviceName 의 값을 반환
	 */
	public String getServiceName() {
		return serviceName;
	}

	public String getRecordUrl() {
		return this.recordUrl;
	}
	
	public void setRecordUrl(String url) {
		this.recordUrl = url;
	}
	
	private boolean isNumeric(String str)
	{
		if(StringUtil.isEmpty(str))
			return false;
		
		try
		{
			Long.parseLong(str);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		
		return true;
	}

	@Override
	public String toString() {
		return new StringBuilder().insert(0, StringDecoder.decode("")).append(getRegion()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getCallerNumber()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getCalleeNumber()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getStartTime()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getStatusCode()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getStatusMessage()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getCallType()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getServiceName()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getEndTime()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getRemarks()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getExtraInfo()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(getRecordUrl()).toString();
	}
}
