package com.eltenor.appiron.suite.result.info;

import android.os.Build;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 검사결과 객체
 * 
 * 결과를 분석하기 위해서는 getter함수를 통해 결과를 검색해야한다.
 * isDetected() 를 통해 검출한 모든 결과를 간편하게 검증할 수 있다.
 */
public class DetectResult {
	/**
	 * After construction every list is non-null. A missing key gives an empty list and leaves its
	 * Authority flag false, and isDetected() relies on that.
	 */
	String result;

	private boolean osAuthority;
	private ArrayList<String> osList;
	private boolean blackAppAuthority;
	private ArrayList<String> blackAppList;

	private boolean remoteAuthority;
	private ArrayList<String> remoteList;

	private boolean stubAuthority;
	private ArrayList<String> stubAppList;

	private boolean emulatorAuthority;
	private ArrayList<String> emulatorList;

	private boolean appIntegrityAuthority;
	private int appIntegrity;

	private boolean hookedClassAuthority;
	private ArrayList<String> hookedClassList;
	private JSONObject hookedClassListObj;
	private int hookedClassProcessCode;

	private boolean hookedNativeAuthority;
	private ArrayList<String> hookedNativeList;
	private JSONObject hookedNativeListObj;
	private int hookedNativeProcessCode;

	private boolean nativeLibIntegrityAuthority;
	private ArrayList<String> nativeLibIntegrityList;
	private JSONObject nativeLibIntegrityListObj;

	private boolean isMock;

	private int processCode;

	/**
	 * 단말 운영체제 정보 검색결과
	 * 
	 * @return 해당 필터링 정책을 수행했는지 여부
	 * @see #getOsList()
	 */
	public boolean isOsAuthority() {
		return osAuthority;
	}

	/**
	 * 단말 운영체제 정보 검색결과 리스트
	 * 
	 * @return 해당 필터링 정책을 수행한 경우 탐지된 리스트
	 * @see #isOsAuthority()
	 */
	public ArrayList<String> getOsList() {
		return osList;
	}

	/**
	 * blackapp 검출 수행 여부
	 * 
	 * @return 해당 필터링 정책을 수행했는지 여부
	 * @see #getBlackAppList()
	 */
	public boolean isBlackAppAuthority() {
		return blackAppAuthority;
	}

	/**
	 * blackapp 검출결과 리스트
	 * 
	 * @return 해당 필터링 정책을 수행한 경우 탐지된 리스트
	 * @see #isBlackAppAuthority()
	 */
	public ArrayList<String> getBlackAppList() {
		return blackAppList;
	}

	/**
	 * 원격제어 app 검출 수행 여부
	 * 
	 * @return 해당 필터링 정책을 수행했는지 여부
	 * @see #getRemoteList()
	 */
	public boolean isRemoteAuthority() {
		return remoteAuthority;
	}

	/**
	 * 원격제어 app 검출결과 리스트
	 * 
	 * @return 해당 필터링 정책을 수행한 경우 탐지된 리스트
	 * @see #isRemoteAuthority()
	 */
	public ArrayList<String> getRemoteList() {
		return remoteList;
	}

	/**
	 * stub app 검출 수행 여부
	 * 
	 * @return 해당 필터링 정책을 수행했는지 여부
	 * @see #getStubAppList()
	 */
	public boolean isStubAuthority() {
		return stubAuthority;
	}

	/**
	 * stub app 검출결과 리스트
	 * 
	 * @return 해당 필터링 정책을 수행한 경우 탐지된 리스트
	 * @see #isStubAuthority()
	 */
	public ArrayList<String> getStubAppList() {
		return stubAppList;
	}

	/**
	 * emulator 검출 수행 여부
	 * 
	 * @return 해당 필터링 정책을 수행했는지 여부
	 * @see #getEmulatorList()
	 */
	public boolean isEmulatorAuthority() {
		return emulatorAuthority;
	}

	/**
	 * emulator 검출결과 리스트
	 * 
	 * @return 탐지명
	 * @see #isEmulatorAuthority()
	 */
	public ArrayList<String> getEmulatorList() {
		return emulatorList;
	}

	/**
	 * App 변조 및 재패키징 검출 수행 여부
	 * 
	 * @return 해당 필터링 정책을 수행했는지 여부
	 * @see #getAppIntegrity()
	 */
	public boolean isAppIntegrityAuthority() {
		return appIntegrityAuthority;
	}

	/**
	 * App 변조 및 재패키징 검출 결과
	 * 
	 * @return 검출결과 코드 (0 : 검출 없음)
	 * @see #isAppIntegrityAuthority()
	 */
	public int getAppIntegrity() {
		return appIntegrity;
	}

	/**
	 * class entry point 변조 검출 수행 여부<br>
	 * 
	 * @return 해당 필터링 정책을 수행했는지 여부
	 * @see #getHookedClassList()
	 * @see #getHookedClassProcessCode()
	 */
	public boolean isHookedClassAuthority() {
		return hookedClassAuthority;
	}

	/**
	 * class entry point 변조 검출 결과 리스트
	 * 
	 * @return 탐지된 리스트
	 * @see #isHookedClassAuthority()
	 * @see #getHookedClassProcessCode()
	 */
	public ArrayList<String> getHookedClassList() {
		return hookedClassList;
	}

	/**
	 * class entry point 변조 검출 기타 결과값
	 * 
	 * @return 결과의 processCode 값
	 */
	public int getHookedClassProcessCode() {
		return hookedClassProcessCode;
	}

	/**
	 * 네이티브 후킹 검출 수행 여부
	 * 
	 * @return 해당 필터링 정책을 수행했는지 여부
	 * @see #getHookedNativeList()
	 * @see #getHookedNativeProcessCode()
	 */
	public boolean isHookedNativeAuthority() {
		return hookedNativeAuthority;
	}

	/**
	 * 네이티브 후킹 검출 결과 리스트
	 * 
	 * @return 탐지된 리스트
	 * @see #isHookedNativeAuthority()
	 * @see #getHookedNativeProcessCode()
	 */
	public ArrayList<String> getHookedNativeList() {
		return hookedNativeList;
	}

	/**
	 * 네이티브 후킹 검출 기타 결과값
	 * 
	 * @return 결과의 processCode 값
	 */
	public int getHookedNativeProcessCode() {
		return hookedNativeProcessCode;
	}

	/**
	 * 네이티브 라이브러리 변조 검출 리스트
	 * 
	 * @return 발견된 변조 라이브러리 명
	 * @see #isNativeLibIntegrityAuthority()
	 */
	public ArrayList<String> getNativeLibIntegrityList() {
		return nativeLibIntegrityList;
	}
	
	/**
	 * 네이티브 라이브러리 변조 검출 수행 여부
	 * 
	 * @return 해당 필터링 정책을 수행했는지 여부
	 * @see #getNativeLibIntegrityList()
	 */
	public boolean isNativeLibIntegrityAuthority() {
		return nativeLibIntegrityAuthority;
	}

	/**
	 * GPS 가짜 위치 조작 여부 탐지<br>
	 * 
	 * @return 탐지 여부
	 */
	public boolean isFakeLocation() {
		return isMock;
	}

	/**
	 * detector process 오류코드 반환
	 * 
	 * @return processCode 값, 없으면 -1
	 */
	public int getProcessCode() {
		return processCode;
	}

	/*
	 * Constructor by string 
	 */
	public DetectResult(String result) {
		this.result = result;
		JSONObject jobj = null;
		try {
			jobj = new JSONObject(result);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		
		parseDetectResultJson(jobj) ;
	}
	
	/*
	 * Constructor by json object
	 */
	public DetectResult(JSONObject result) {
		this.result = result.toString();
		parseDetectResultJson(result) ;
	}

	/**
	 * Each check is parsed on its own, so one absent or mistyped key does not stop the others. An
	 * Authority flag is set only after its value was read, so false means the result was not
	 * present.
	 */
	private void parseDetectResultJson(JSONObject jobj)
	{
		//[1] Black APP List
		try {
			this.blackAppList = parseList(jobj.getJSONArray("blackAppList"));
			this.blackAppAuthority = true;
		} catch (JSONException e) {
			this.blackAppList = new ArrayList<String>(0);
		}

		//[2] OS list : 단말 os
		try {
			this.osList = parseList(jobj.getJSONArray("osList"));
			this.osAuthority = true;
		} catch (JSONException e) {
			this.osList = new ArrayList<String>(0);
		}

		//[3] stub App : 단말 내 Stub 검출
		try {
			this.stubAppList = parseList(jobj.getJSONArray("stubAppList"));
			this.stubAuthority = true;
		} catch (JSONException e) {
			this.stubAppList = new ArrayList<String>(0);
		}

		//[4] Remote : 원격제어앱
		try {
			this.remoteList = parseList(jobj.getJSONArray("remoteList"));
			this.remoteAuthority = true;
		} catch (JSONException e) {
			this.remoteList = new ArrayList<String>(0);
		}

		//[5] Emulator : 에뮬레이터 검출
		try {
			this.emulatorList = parseList(jobj.getJSONArray("emulatorList"));
			this.emulatorAuthority = true;
		} catch (JSONException e) {
			this.emulatorList = new ArrayList<String>(0);
		}

		//[6] APP 변조
		try {
			this.appIntegrity = jobj.getInt("appIntegrity");
			this.appIntegrityAuthority = true;
		} catch (JSONException e) {
			this.appIntegrity = 0;
		}

		//[7] Java 후킹(InlineHook)
		try {
			// Both hook checks read the top-level processCode, 0 when it is absent.
			this.hookedClassListObj = jobj.getJSONObject("hookedClassList");
			this.hookedClassProcessCode = jobj.optInt("processCode", 0);
			this.hookedClassList = parseList(this.hookedClassListObj.getJSONArray("detectedList"));
			this.hookedClassAuthority = true;
		} catch (JSONException e) {
			this.hookedClassList = new ArrayList<String>(0);
			this.hookedClassProcessCode = 0;
		}

		//[8] 네이티브 후킹
		try {
			this.hookedNativeListObj = jobj.getJSONObject("hookedNativeList");
			this.hookedNativeProcessCode = jobj.optInt("processCode", 0);
			this.hookedNativeList = parseList(this.hookedNativeListObj.getJSONArray("detectedList"));
			this.hookedNativeAuthority = true;
		} catch (JSONException e) {
			this.hookedNativeList = new ArrayList<String>(0);
			this.hookedNativeProcessCode = 0;
		}

		//[9] 네이티브 라이브러리 변조
		try {
			this.nativeLibIntegrityListObj = jobj.getJSONObject("nativeLibList");
			// Only the list under the device's primary ABI, the first entry of
			// Build.SUPPORTED_ABIS, is read. Lists for other ABIs are ignored, and a missing one
			// counts as not performed.
			this.nativeLibIntegrityList = parseList(this.nativeLibIntegrityListObj.getJSONArray(Build.SUPPORTED_ABIS[0]));
			this.nativeLibIntegrityAuthority = true;
		} catch (JSONException e) {
			this.nativeLibIntegrityList = new ArrayList<String>(0);
		}

		//[10] 가짜 위치정보
		try {
			// Only the value 1 marks a fake location. Any other number leaves isMock false.
			if (jobj.getInt("isMock") == 1) {
				this.isMock = true;
			}
		} catch (JSONException e) {
			this.isMock = false;
		}

		try {
			// -1 when absent. isDetected() treats only 1 as a detection, so any other code alone
			// does not report a threat.
			this.processCode = jobj.getInt("processCode");
		} catch (JSONException e) {
			this.processCode = -1;
		}
	}

	/**
	 * Stops at the first element getString cannot return and keeps the ones read before it, so a
	 * partial list can come back without any error.
	 */
	private ArrayList<String> parseList(JSONArray jobj)
	{
		ArrayList<String> protocolList = new ArrayList<String>(jobj.length());
		for (int idx = 0 ; idx < jobj.length(); idx++) {
			try {
				protocolList.add(jobj.getString(idx));
			} catch (JSONException e) {
				break;
			}
		}
		return protocolList;
	}
	
	/**
	 * 수행한 종합 위협 탐지 판정<br>
	 * 
	 * @return True : 위협요소가 하나라도 탐지됨
	 */
	public boolean isDetected() {
		// The result is true if any single check holds, so the order only decides which check
		// returns first. No list is null here, because parsing replaces each missing one with an
		// empty list.
		if(this.processCode ==1) {
			return true;
		}
		if (this.osList.size() > 0) {
			return true;
		}
		if (this.blackAppList.size() > 0) {
			return true;
		}
		if (this.remoteList.size() > 0) {
			return true;
		}
		if (this.stubAppList.size() > 0) {
			return true;
		}
		if (this.emulatorList.size() > 0) {
			return true;
		}
		// 0 means nothing was detected, and it is also the value used when appIntegrity is absent.
		if (this.appIntegrity != 0) {
			return true;
		}
		if (this.hookedClassList.size() > 0) {
			return true;
		}
		if (this.hookedNativeList.size() > 0) {
			return true;
		}
		if (this.nativeLibIntegrityList.size() > 0) {
			return true;
		}
		if (this.isMock) {
			return true;
		}

		return false;
	}

}
