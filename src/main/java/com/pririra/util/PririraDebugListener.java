package com.pririra.util;

/**
 * Receives the SDK's collected debug message.
 */
public interface PririraDebugListener {
	public void onDebugMessage(String msg);
}
