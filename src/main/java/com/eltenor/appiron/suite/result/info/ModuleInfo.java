package com.eltenor.appiron.suite.result.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 실행된 Suite 버전 정보 객체
 * 모듈별 Getter로 모듈화 된 컴포넌트별 버전정보를 Get 할 수 있다.
 */
public class ModuleInfo {
	private String moduleInfo;
	private String suiteVersion;
	private String coreModuleVersion;
	private String policyModuleVersion;
	private String blackAppModuleVersion;
	private String osModuleVersion;
	private String remoteModuleVersion;
	private int policyDataVersion;
	
	/**
	 * 현재 모듈의 전체 적용 버전<br>
	 * 
	 * @return 전체 모듈의 버전을 표현하는 string
	 * @see #getCoreModuleVersion()
	 * @see #getPolicyModuleVersion()
	 * @see #getBlackAppModuleVersion()
	 * @see #getOsModuleVersion()
	 * @see #getRemoteModuleVersion()
	 * @see #getPolicyDataVersion()
	 * 
	 */
	public String getSuiteVersion() {
		return suiteVersion;
	}

	/**
	 * Native module 버전정보<br>
	 * 
	 * @return 버전 명
	 */
	public String getCoreModuleVersion() {
		return coreModuleVersion;
	}

	/**
	 * Java modules policy package 버전정보<br>
	 * 
	 * @return 버전 명
	 */
	@Deprecated
	public String getPolicyModuleVersion() {
		return policyModuleVersion;
	}

	/**
	 * Java modules OS package 버전정보<br>
	 * 
	 * @return 버전 명
	 */
	@Deprecated
	public String getOsModuleVersion() {
		return osModuleVersion;
	}

	/**
	 * Java modules BlackApp package 버전정보<br>
	 * 
	 * @return 버전 명
	 */
	@Deprecated
	public String getBlackAppModuleVersion() {
		return blackAppModuleVersion;
	}

	/**
	 * Java modules Remote package 버전정보<br>
	 * 
	 * @return 버전 명
	 */
	@Deprecated
	public String getRemoteModuleVersion() {
		return remoteModuleVersion;
	}

	/**
	 * 정책 버전 structure version<br>
	 * 
	 * @see #getPolicyModuleVersion()
	 * @see #getOsModuleVersion()
	 * @see #getRemoteModuleVersion()
	 * @see #getBlackAppModuleVersion()
	 * @return 구조 버전
	 */
	public int getPolicyDataVersion() {
		return policyDataVersion;
	}

	/**
	 * json object string 값을 반환함 전달한 string과 같은 값임 <br>
	 * 
	 */
	@Override
	public String toString() {
		return this.moduleInfo;
	}

	/**
	 * json object string으로 바로 생성
	 * 
	 * @param modInfo json format string
	 */
	public ModuleInfo(String modInfo) {
		this.moduleInfo = modInfo;
		JSONObject jobj = null;
		try {
			jobj = new JSONObject(modInfo);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}

		try {
			this.suiteVersion = jobj.getString("suite");
		} catch (JSONException e) {
			this.suiteVersion = "";
		}
		try {
			this.coreModuleVersion = jobj.getString("core");
		} catch (JSONException e) {
			this.coreModuleVersion = "";
		}
		// The four per-package versions are read only when core is missing or empty. When a core
		// version is present they are forced to "" even if the JSON carries them. For example,
		// {"core":"2.1","os":"1.0"} gives getOsModuleVersion() "".
		if ("".equals(this.coreModuleVersion)) {
			try {
				this.policyModuleVersion = jobj.getString("policy");
			} catch (JSONException e) {
				this.policyModuleVersion = "";
			}
			try {
				this.blackAppModuleVersion = jobj.getString("blackApp");
			} catch (JSONException e) {
				this.blackAppModuleVersion = "";
			}
			try {
				this.osModuleVersion = jobj.getString("os");
			} catch (JSONException e) {
				this.osModuleVersion = "";
			}
			try {
				this.remoteModuleVersion = jobj.getString("remote");
			} catch (JSONException e) {
				this.remoteModuleVersion = "";
			}
		} else {
			this.policyModuleVersion = "";
			this.blackAppModuleVersion = "";
			this.osModuleVersion = "";
			this.remoteModuleVersion = "";
		}

		try {
			// policyData must be readable as an int. A missing or non-numeric value gives 0.
			this.policyDataVersion = jobj.getInt("policyData");
		} catch (JSONException e) {
			this.policyDataVersion = 0;
		}
	}
	
	/**
	 * Same fallbacks and core rule as the string form. toString() gives this object's serialized
	 * form rather than any original text.
	 */
	public ModuleInfo(JSONObject modInfo) {
		this.moduleInfo = modInfo.toString();
		try {
			this.suiteVersion = modInfo.getString("suite");
		} catch (JSONException e) {
			this.suiteVersion = "";
		}
		try {
			this.coreModuleVersion = modInfo.getString("core");
		} catch (JSONException e) {
			this.coreModuleVersion = "";
		}
		if ("".equals(this.coreModuleVersion)) {
			try {
				this.policyModuleVersion = modInfo.getString("policy");
			} catch (JSONException e) {
				this.policyModuleVersion = "";
			}
			try {
				this.blackAppModuleVersion = modInfo.getString("blackApp");
			} catch (JSONException e) {
				this.blackAppModuleVersion = "";
			}
			try {
				this.osModuleVersion = modInfo.getString("os");
			} catch (JSONException e) {
				this.osModuleVersion = "";
			}
			try {
				this.remoteModuleVersion = modInfo.getString("remote");
			} catch (JSONException e) {
				this.remoteModuleVersion = "";
			}
		} else {
			this.policyModuleVersion = "";
			this.blackAppModuleVersion = "";
			this.osModuleVersion = "";
			this.remoteModuleVersion = "";
		}

		try {
			this.policyDataVersion = modInfo.getInt("policyData");
		} catch (JSONException e) {
			this.policyDataVersion = 0;
		}
	}

}
