package com.eltenor.appiron.suite.result.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 단말 정보를 가지고 있는 value 객체
 */
public class ClientInfo {
    private String clientInfo;
    private String id;
    private String name;
    private String version;
    private String model;
    private String sdk;
    private String osVer;
    private String ssaid;
    private String os;

    /**
     * make a client info object
     * @param clientInfo json format string 
     */
    public ClientInfo(String clientInfo) {
    	this.clientInfo = clientInfo ;
    	JSONObject jobj = null;
		try {
			jobj = new JSONObject(clientInfo);
    	} catch (JSONException e) {
    		throw new RuntimeException(e);
    	}
		
		try {
			this.id = jobj.getString("app");
			this.name = jobj.getString("appName");
			this.version = jobj.getString("appVer");
			this.model = jobj.getString("model");
			// api is the only optional key. When it is absent the SDK level becomes an empty
			// string instead of failing construction.
			try {
				this.sdk = jobj.getString("api");
			} catch (JSONException e) {
				this.sdk = "" ;
			}
			this.osVer = jobj.getString("osVer");
			this.ssaid = jobj.getString("deviceId");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
    }
    
    /**
     * Same required keys and failure mode as the string form. toString() returns this object's
     * serialized form, which may differ in spacing or key order from any text it was built from.
     */
    public ClientInfo(JSONObject clientInfo) {
    	this.clientInfo = clientInfo.toString() ;
    	try {
			this.id = clientInfo.getString("app");
			this.name = clientInfo.getString("appName");
			this.version = clientInfo.getString("appVer");
			this.model = clientInfo.getString("model");
			try {
				this.sdk = clientInfo.getString("api");
			} catch (JSONException e) {
				this.sdk = "" ;
			}
			this.osVer = clientInfo.getString("osVer");
			this.ssaid = clientInfo.getString("deviceId");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
    }
    
    /**
     * Distinct String 
     * 
     * @return 앱 ID
     */
    public String getId() {
        return id;
    }

    /**
     * 보통 Application Name
     * @return App Name
     */
    public String getName() {
        return name;
    }

    /**
     * @return Application Version Name
     */
    public String getVersion() {
        return version;
    }

    /**
     * @return 제품(Model) 정보
     */
    public String getModel() {
        return model;
    }

    /**
     * @return SDK Level
     */
    public String getSdk() {
        return sdk;
    }

    /**
     * @return OS Version 정보
     */
    public String getOsVer() {
        return osVer;
    }

    /**
     * @return SSAID(android ID)
     */
    public String getSsaid() {
        return ssaid;
    }

    /**
     * json string 값을 반환함 전달한 string과 같은 값임
     * @return json string
     * @see #ClientInfo(String)
     */
	@Override
	public String toString() {
		return this.clientInfo ;
	}
}
