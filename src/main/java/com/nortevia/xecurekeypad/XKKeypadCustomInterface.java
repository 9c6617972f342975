package com.nortevia.xecurekeypad;

import android.content.Context;

/**
 * Called with the keypad's activity when the keypad's E2E session times out.
 */
public interface XKKeypadCustomInterface
{
	void onSessionTimeout(Context context);
}
