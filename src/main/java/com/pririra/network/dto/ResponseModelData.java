package com.pririra.network.dto;

import org.json.JSONObject;

/**
 * A parsed server response: result code, description, transaction id and the whole body.
 */
public class ResponseModelData {
	private final String resultCode;
	private final String resultDesc;
	private final String uuid;
	private final JSONObject body;

	public ResponseModelData(String resultCode, String resultDesc, String uuid, JSONObject body) {
		this.resultCode = resultCode;
		this.resultDesc = resultDesc;
		this.uuid = uuid;
		this.body = body;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public String getUUID() {
		return uuid;
	}

	public JSONObject getBody() {
		return body;
	}
}
