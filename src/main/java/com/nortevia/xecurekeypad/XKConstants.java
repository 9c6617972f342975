package com.nortevia.xecurekeypad;

public class XKConstants
{
	// Request code of the keypad's result in the host's onActivityResult
	public static final int		XKKeypadRequestCode			= 50000;
	// Extra of XKKeypadFullView that carries the XKParcelableParams
	public static final String	XKKeypadParcelableParams	= "xk_keypad_parcelable_params";
}
