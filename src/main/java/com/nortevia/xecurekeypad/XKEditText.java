package com.nortevia.xecurekeypad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText that takes its input from the secure keypad instead of the system keyboard. A click
 * opens XKKeypadFullView for the host activity's result (request XKConstants.XKKeypadRequestCode);
 * the text shows one mask character per key, and the entered data is read through the getters.
 */
public class XKEditText extends EditText
{
	private int						mViewType			= 0;
	private int						mKeypadType			= 0;
	private int						mLayoutIdentifier	= 0;
	private int						mMaxLength			= 256;
	private boolean					mTopViewOnOff		= true;
	private boolean					mUseInputButton		= true;
	private String					mSubTitle			= null;
	private String					mEditHint			= null;
	private String					mE2EURL				= null;
	private XKKeypadCustomInterface	mCustomInterface	= null;
	private Activity				mKeypadViewActivity	= null;
	private XKCoreWrapper			mXKCoreWrapper		= new XKCoreWrapper();

	public XKEditText(Context context)
	{
		super(context);
		init();
	}

	public XKEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		setShowSoftInputOnFocus(false);
	}

	/**
	 * Opens the keypad for a new entry: the previous entry is cleared.
	 */
	@Override
	public boolean performClick()
	{
		boolean handled = super.performClick();
		Activity caller = (Activity) getContext();
		mXKCoreWrapper = new XKCoreWrapper();
		mXKCoreWrapper.setMaxLength(mMaxLength);
		setText("");
		Intent intent = new Intent(caller, XKKeypadFullView.class);
		intent.putExtra(XKConstants.XKKeypadParcelableParams, new XKParcelableParams(caller, this, mXKCoreWrapper, null, Color.WHITE));
		caller.startActivityForResult(intent, XKConstants.XKKeypadRequestCode);
		return handled;
	}

	/**
	 * Ends the entry: the keypad closes with RESULT_OK.
	 */
	public void inputAutoComplete()
	{
		closeKeypad(Activity.RESULT_OK);
	}

	/**
	 * Drops the entry: the keypad closes with RESULT_CANCELED.
	 */
	public void inputCancel()
	{
		mXKCoreWrapper.clearIndex();
		setText("");
		closeKeypad(Activity.RESULT_CANCELED);
	}

	private void closeKeypad(int resultCode)
	{
		if (mKeypadViewActivity != null && !mKeypadViewActivity.isFinishing())
		{
			mKeypadViewActivity.setResult(resultCode);
			mKeypadViewActivity.finish();
		}
	}

	public String getData()
	{
		return mXKCoreWrapper.getData();
	}

	/**
	 * The entry encrypted with random, for the Xecure core's KDF calls.
	 */
	public String getEncryptedData(byte[] random)
	{
		return mXKCoreWrapper.getEncryptedData(random);
	}

	public String getDataE2E()
	{
		return mXKCoreWrapper.getDataE2E();
	}

	public String getE2ESessionID()
	{
		return mXKCoreWrapper.getE2ESessionID();
	}

	public String getE2EToken()
	{
		return mXKCoreWrapper.getE2EToken();
	}

	public void setFocus()
	{
		requestFocus();
	}

	public String getMaskString()
	{
		return null;
	}

	public void setXKViewType(int value)
	{
		mViewType = value;
	}

	public int getKeypadViewType()
	{
		return mViewType;
	}

	public void setXKKeypadType(int value)
	{
		mKeypadType = value;
	}

	public int getKeypadType()
	{
		return mKeypadType;
	}

	public void setLayoutIdentifier(int value)
	{
		mLayoutIdentifier = value;
	}

	public int getLayoutIdentifier()
	{
		return mLayoutIdentifier;
	}

	public void setTopViewOnOff(boolean value)
	{
		mTopViewOnOff = value;
	}

	public boolean getTopViewOnOff()
	{
		return mTopViewOnOff;
	}

	public void setSubTitle(String value)
	{
		mSubTitle = value;
	}

	public String getSubTitle()
	{
		return mSubTitle;
	}

	public void setEditHint(String value)
	{
		mEditHint = value;
	}

	public String getEditHint()
	{
		return mEditHint;
	}

	public void setE2EURL(String value)
	{
		mE2EURL = value;
	}

	public String getE2EURL()
	{
		return mE2EURL;
	}

	public void setXKKeypadMaxLength(int value)
	{
		mMaxLength = value;
	}

	public void setXKKeypadCustomInterface(XKKeypadCustomInterface value)
	{
		mCustomInterface = value;
	}

	public XKKeypadCustomInterface getXKKeypadCustomInterface()
	{
		return mCustomInterface;
	}

	public void setUseInputButton(boolean value)
	{
		mUseInputButton = value;
	}

	boolean getUseInputButton()
	{
		return mUseInputButton;
	}

	public void setXKKeypadViewActivity(Activity activity)
	{
		mKeypadViewActivity = activity;
	}

	// 1: Korean texts on the keypad
	public int getXKLanguageType()
	{
		return 1;
	}

	// -1: the full view follows the device's orientation
	public int getXKFullViewOrientation()
	{
		return -1;
	}

	public int getBackgroundID()
	{
		return 0;
	}

	public int getBackgroundAlpha()
	{
		return -1;
	}

	public View getViewIncludeEditText()
	{
		return null;
	}
}
