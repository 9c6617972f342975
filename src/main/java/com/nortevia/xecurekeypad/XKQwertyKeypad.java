package com.nortevia.xecurekeypad;

import android.content.Context;

/**
 * The letter keypad: digits and lower-case letters in the core's random order.
 */
public class XKQwertyKeypad extends XKNumberKeypad
{
	public XKQwertyKeypad(Context context)
	{
		super(context);
	}

	@Override
	protected int getKeypadType()
	{
		return 1;
	}

	@Override
	protected int getKeysPerRow()
	{
		return 9;
	}
}
