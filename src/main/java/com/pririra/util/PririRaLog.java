/*
 * Wraps android.util.Log so that a message prints only when the global enable flag or forcedEnable
 * is set. A null message is dropped before either flag is checked. Each level has a form that
 * takes an explicit flag and a two-argument form that passes the global flag. The class also
 * builds an optional debug text buffer, with changes made under the class lock.
 */
package com.pririra.util;

import android.util.Log;

import app.callflow.StringDecoder;

public final class PririRaLog
{
	private static final String DEBUG_LAUNCHER_VERSION = StringDecoder.decode("");
	private static boolean enable = false;
	private static String caller = "";
	private static boolean forcedEnable = false;
	/**
	 * Null until the first setDebugMessage, which starts the buffer with a decoded prefix.
	 * clearDebugMessage sets it back to null, so getDebugMessage returns null until the next
	 * append.
	 */
	private static StringBuffer debugMessage = null;

	public synchronized static void debugOn(boolean flag)
	{
		enable = flag;
	}

	public synchronized static void setForcedEnable(boolean isForcedEnable)
	{
		forcedEnable = isForcedEnable;
	}

	public synchronized static void setDebugMessage(String msg)
	{
		if (debugMessage == null)
			debugMessage = new StringBuffer(StringDecoder.decode(""));
		debugMessage.append(msg);
	}

	public synchronized static void clearDebugMessage()
	{
		debugMessage = null;
	}

	public static String getDebugMessage()
	{
		// Only the null check and the copy need the lock. Returning null outside it is fine
		// because nothing is read there.
		synchronized (PririRaLog.class)
		{
			if (debugMessage != null)
				return debugMessage.toString();
		}

		return null;
	}

	/**
	 * The enable parameter hides the static field. forcedEnable still prints even when the caller
	 * passes false.
	 */
	public static void d(boolean enable, String tag, String msg)
	{
		if (msg == null)
			return;
		if (enable || forcedEnable)
			Log.d(tag, msg);
	}

	public static void d(String tag, String msg)
	{
		d(enable, tag, msg);
	}

	public static void printStackTrace(Exception e)
	{
		if (e == null)
			return;
		if (enable || forcedEnable)
			e.printStackTrace();
	}

	public static void e(boolean enable, String tag, String msg)
	{
		if (msg == null)
			return;
		if (enable || forcedEnable)
			Log.e(tag, msg);
	}

	public static void e(String tag, String msg)
	{
		e(enable, tag, msg);
	}

	public static void i(boolean enable, String tag, String msg)
	{
		if (msg == null)
			return;
		if (enable || forcedEnable)
			Log.i(tag, msg);
	}

	public static void i(String tag, String msg)
	{
		i(enable, tag, msg);
	}
}
