/*
 * Wraps a Hashtable of response fields with typed getters and setters, each reading or writing one
 * decoded key through the private getValue and setValue helpers.
 */
package com.pririra.network.dto;

import java.util.Hashtable;

import app.callflow.StringDecoder;

public class ResponseModelPublicKeyData {
    public static final String KEY_RESULT_CODE = StringDecoder.decode("");
	public static final String KEY_RESULT_DESC = StringDecoder.decode("");
	public static final String KEY_UUID = StringDecoder.decode("");
	public static final String KEY_KEY = StringDecoder.decode("");
	/**
	 * Public, so callers may replace or null it; each helper checks for null first.
	 */
	public Hashtable<String, String> store = null;
	
	public String getResultCode()
	{
		return getValue(StringDecoder.decode(""));
	}
	
	public void setUUID(String uuid)
	{
		setValue(StringDecoder.decode(""), uuid);
	}
	
	public String getResultDesc()
	{
		return getValue(StringDecoder.decode(""));
	}
	
	public void setResultDesc(String desc)
	{
		setValue(StringDecoder.decode(""), desc);
	}
	
	public void setResultCode(String code)
	{
		setValue(StringDecoder.decode(""), code);
	}
	
	public String getUUID()
	{
		return getValue(StringDecoder.decode(""));
	}
	
	public void setKey(String key)
	{
		setValue(StringDecoder.decode(""), key);
	}
	
	public String getKey()
	{
		return getValue(StringDecoder.decode(""));
	}
	
	private void setValue(String key, String value)
	{
		// Null values are dropped because Hashtable throws on a null value.
		if (store == null || value == null) return;
		store.put(key, value);
	}
	
	public void clear()
	{
		if (store == null) return;
		store.clear();
	}
	
	private String getValue(String key)
	{
		// Only a missing store yields ""; a missing key returns null.
		if (store == null) return "";
		return store.get(key);
	}
	
	public ResponseModelPublicKeyData()
	{
		store = new Hashtable<String, String>();
	}
}
