/*
 * Links the keypad's buttons to the XKCoreWrapper that stores the entered indices, and shows the
 * entered count in the XKEditText as mask characters. The make and get methods parse delimited
 * strings from the wrapper into caller arrays. They return 0 on success and -1 when the string is
 * null or has fewer than count tokens. The key-press, delete and clear methods update the wrapper
 * and then rewrite the edit text. initRandom must run before getRandom.
 */
package com.nortevia.xecurekeypad;

import java.security.SecureRandom;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.StringTokenizer;

public class XKKeypadInterface
{
	private XKEditText		mXKEditText				= null;
	private XKCoreWrapper	mXKCoreWrapper			= null;
	private Random			mRandom					= null;

	public XKKeypadInterface(XKEditText editText, XKCoreWrapper coreWrapper)
	{
		this.mXKEditText = editText;
		this.mXKCoreWrapper = coreWrapper;
	}

	public void initRandom()
	{
		mRandom = new SecureRandom();
	}

	public int getRandom(int count, int mode)
	{
		// Returns a value from count to mode inclusive. With count 3 and mode 7, nextInt(5) gives
		// 0–4, and adding 3 gives 3–7. Throws if mode is below count.
		return mRandom.nextInt(mode - count + 1) + count;
	}

	public int getIndex(int index[], int count)
	{
		int result = 0;
		String indexData = mXKCoreWrapper.getIndex();
		try
		{
			StringTokenizer mStringTokenizer = new StringTokenizer(indexData, ",");
			for (int i = 0; i < count; i++)
			{
				// When -1 is returned, entries filled before the shortfall stay written. A
				// non-numeric token throws NumberFormatException, which this method does not
				// catch.
				index[i] = Integer.parseInt(mStringTokenizer.nextToken());
			}
		}
		catch (NullPointerException ne)
		{
			result = -1;
		}
		catch (NoSuchElementException nse)
		{
			result = -1;
		}
		return result;
	}

	public int getIndexText(String temp[], int count, int index)
	{
		int result = 0;
		String indexData = mXKCoreWrapper.getIndexText(index);
		try
		{
			// Tokens are split on tab or newline rather than comma, so a text entry can contain
			// commas.
			StringTokenizer mStringTokenizer = new StringTokenizer(indexData, "\t\n");
			for (int i = 0; i < count; i++)
			{
				temp[i] = mStringTokenizer.nextToken();
			}
		}
		catch (NullPointerException ne)
		{
			result = -1;
		}
		catch (NoSuchElementException nse)
		{
			result = -1;
		}
		return result;
	}

	public int makeIndex(int index[], int count, int returnType)
	{
		int result = 0;
		//이전에 입력된 값 클리어
		mXKCoreWrapper.clearIndex();
		String indexData = mXKCoreWrapper.makeIndex(returnType);
		try
		{
			StringTokenizer mStringTokenizer = new StringTokenizer(indexData, ",");
			for (int i = 0; i < count; i++)
			{
				index[i] = Integer.parseInt(mStringTokenizer.nextToken());
			}
		}
		catch (NullPointerException ne)
		{
			result = -1;
		}
		catch (NoSuchElementException nse)
		{
			result = -1;
		}
		return result;
	}

	public int getIndexE2E(int index[], int count)
	{
		int result = 0;
		String indexData = mXKCoreWrapper.getIndexE2E();
		try
		{
			StringTokenizer mStringTokenizer = new StringTokenizer(indexData, ",");
			for (int i = 0; i < count; i++)
			{
				index[i] = Integer.parseInt(mStringTokenizer.nextToken());
			}
		}
		catch (NullPointerException ne)
		{
			result = -1;
		}
		catch (NoSuchElementException nse)
		{
			result = -1;
		}
		return result;
	}

	public int makeIndexE2E(int index[], int count, int returnType, String publicKey)
	{
		int result = 0;
		//이전에 입력된 값 클리어
		mXKCoreWrapper.clearIndex();
		String indexData = mXKCoreWrapper.makeIndexE2E(returnType, publicKey);
		try
		{
			StringTokenizer mStringTokenizer = new StringTokenizer(indexData, ",");
			for (int i = 0; i < count; i++)
			{
				index[i] = Integer.parseInt(mStringTokenizer.nextToken());
			}
		}
		catch (NullPointerException ne)
		{
			result = -1;
		}
		catch (NoSuchElementException nse)
		{
			result = -1;
		}
		return result;
	}

	public int getIndexData(XKKeyButton key)
	{
		// The key's mode-dependent index is stored as a decimal string, for example "-1" for a key
		// reset by initKeyButton.
		String index = String.valueOf(key.getIndex());
		mXKCoreWrapper.putIndex(index);
		setParentEditText();
		return key.getIndex();
	}

	public void deleteIndex()
	{
		mXKCoreWrapper.deleteIndex();
		setParentEditText();
	}

	public void clearIndex()
	{
		mXKCoreWrapper.clearIndex();
		setParentEditText();
	}

	public void setParentEditText()
	{
		String maskString = mXKEditText.getMaskString();
		int indexCount = mXKCoreWrapper.getIndexCount();
		String textString = "";
		if (indexCount != 0)
		{
			if (maskString == null || maskString.length() == 0)
			{
				// Builds indexCount copies of the mask character. With 4 indices and mask "#",
				// "%4s" yields four spaces that become "####". A null or empty mask uses '*', and
				// only the mask's first character is used.
				textString = String.format("%" + indexCount + "s", "").replace(' ', '*');
			}
			else
			{
				textString = String.format("%" + indexCount + "s", "").replace(' ', maskString.charAt(0));
			}
		}
		mXKEditText.setText(textString);
		// Places the cursor after the last mask character.
		mXKEditText.setSelection(indexCount);
	}
}
