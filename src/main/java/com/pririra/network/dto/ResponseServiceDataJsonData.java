package com.pririra.network.dto;

import org.json.JSONObject;

import app.callflow.StringUtil;
import com.pririra.util.PririRaLog;

/**
 * Parses the server's JSON answers; the last result code stays readable.
 */
public class ResponseServiceDataJsonData {
	private String resultCode = null;

	public String getResultCode() {
		return resultCode;
	}

	/**
	 * @return the response, or null when the body is no JSON object or belongs to another transaction
	 */
	public ResponseModelData parseJSONData(String body, String txUuid) {
		try {
			JSONObject json = new JSONObject(body);
			resultCode = json.optString(ResponseModelPublicKeyData.KEY_RESULT_CODE, null);
			String uuid = json.optString(ResponseModelPublicKeyData.KEY_UUID, null);
			if (!StringUtil.isEmpty(txUuid) && !StringUtil.isEmpty(uuid) && !txUuid.equals(uuid)) {
				return null;
			}
			return new ResponseModelData(resultCode, json.optString(ResponseModelPublicKeyData.KEY_RESULT_DESC, null), uuid, json);
		} catch (Exception e) {
			PririRaLog.printStackTrace(e);
			return null;
		}
	}

	/**
	 * @return the public key answer, or null when the body is no JSON object
	 */
	public ResponseModelPublicKeyData parseJSOPublicKeyData(String body) {
		try {
			JSONObject json = new JSONObject(body);
			ResponseModelPublicKeyData data = new ResponseModelPublicKeyData();
			resultCode = json.optString(ResponseModelPublicKeyData.KEY_RESULT_CODE, null);
			data.setResultCode(resultCode);
			data.setResultDesc(json.optString(ResponseModelPublicKeyData.KEY_RESULT_DESC, null));
			data.setUUID(json.optString(ResponseModelPublicKeyData.KEY_UUID, null));
			data.setKey(json.optString(ResponseModelPublicKeyData.KEY_KEY, null));
			return data;
		} catch (Exception e) {
			PririRaLog.printStackTrace(e);
			return null;
		}
	}
}
