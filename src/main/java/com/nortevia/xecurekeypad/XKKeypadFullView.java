/*
 * An Activity that shows the keypad full screen for an XKEditText handed over by a caller
 * activity. onCreate reads an XKParcelableParams from the intent and copies the caller window's
 * flags with FLAG_SECURE added. It then applies orientation, hint, subtitle, background and
 * top-bar navigation from the edit text's settings. Finally it passes the edit text, a
 * display-only dummy EditText, the core wrapper and the logo to the XKKeypad view and starts it.
 * finish ends the session timer when an E2E URL is set and returns focus to the edit text. The
 * params are released only when the activity is actually finishing.
 */
package com.nortevia.xecurekeypad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XKKeypadFullView extends Activity
{
	private Activity			mCallerActivity			= null;
	private int					mBackgroundColor		= Color.WHITE;
	private Drawable			mBlankLogoImage			= null;
	private EditText			mDummyText				= null;
	private XKEditText			mXKEditText				= null;
	private XKKeypadTopLayout	mKeypadTopViewLayout	= null;
	private XKCoreWrapper		mXKCoreWrapper			= null;
	private XKParcelableParams	mReceiveParcelableParams	= null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent receipt = getIntent();
		mReceiveParcelableParams = receipt.getParcelableExtra(XKConstants.XKKeypadParcelableParams);
		mCallerActivity = mReceiveParcelableParams.getActivity();
		WindowManager.LayoutParams mLayoutParams = mCallerActivity.getWindow().getAttributes();

		WindowManager.LayoutParams mWindowLayoutParams = new WindowManager.LayoutParams();
		mWindowLayoutParams.flags = mLayoutParams.flags;
		// The caller window's flags carry over, and FLAG_SECURE is added, which blocks screenshots
		// and display on non-secure screens. All other window attributes start from the defaults
		// of a new LayoutParams.
		mWindowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_SECURE;
		getWindow().setAttributes(mWindowLayoutParams);

		setContentView(getResources().getIdentifier("xk_keypad_fullview_activity", "layout", getPackageName()));

		mXKEditText = mReceiveParcelableParams.getXKEditText();
		mXKCoreWrapper = mReceiveParcelableParams.getXKCoreWrapper();
		mBlankLogoImage = mReceiveParcelableParams.getBlankLogoImage();

		mBackgroundColor = mReceiveParcelableParams.getBackgroundColor();

		// Orientation 0 locks portrait and 1 locks landscape. Any other value requests no
		// orientation.
		if (mXKEditText.getXKFullViewOrientation() == 0)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else if (mXKEditText.getXKFullViewOrientation() == 1)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		mDummyText = (EditText) findViewById(getResources().getIdentifier("xk_keypad_fullview_edittext", "id", getPackageName()));
		// The dummy field takes no direct input: it is disabled and unfocusable, and the soft
		// keyboard is also hidden below so the system keyboard never appears.
		mDummyText.setEnabled(false);
		mDummyText.setFocusable(false);
		mDummyText.setFocusableInTouchMode(false);
		String hint = mXKEditText.getEditHint();
		// A null hint falls back to a default chosen by language type: type 1 uses the Korean text
		// and any other type uses the English one.
		if (hint != null)
		{
			mDummyText.setHint(hint);
		}
		else
		{
			if (mXKEditText.getXKLanguageType() == 1)
			{
				mDummyText.setHint("비밀번호 입력");
			}
			else
			{
				mDummyText.setHint("Enter Password");
			}
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager inputMethodManager = (InputMethodManager) XKKeypadFullView.super.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(mDummyText.getWindowToken(), 0);

		String subTitle = mXKEditText.getSubTitle();
		if (subTitle != null && subTitle.length() > 0)
		{
			TextView subtitleTextView = (TextView)findViewById(getResources().getIdentifier("xk_keypad_fullview_subtitle", "id", getPackageName()));
			subtitleTextView.setText(subTitle);
		}		

		int backgroundID = mXKEditText.getBackgroundID();
		LinearLayout fullViewLayout = (LinearLayout) findViewById(getResources().getIdentifier("xk_keypad_fullview_layout", "id", getPackageName()));
		// A background id of 0 means no image. An alpha of -1 or below keeps the drawable's own
		// alpha.
		if (backgroundID != 0)
		{
			Drawable mBackgroundImage = getResources().getDrawable(backgroundID);
			if (mXKEditText.getBackgroundAlpha() > -1)
			{
				mBackgroundImage.setAlpha(mXKEditText.getBackgroundAlpha());
			}
			fullViewLayout.setBackground(mBackgroundImage);
		}

		// A non-white colour is set after the image and so replaces it. A colour of exactly white
		// is treated as unset.
		if (mBackgroundColor != Color.WHITE)
		{
			fullViewLayout.setBackgroundColor(mBackgroundColor);
		}

		mKeypadTopViewLayout = (XKKeypadTopLayout) findViewById(getResources().getIdentifier("xk_keypad_top_layout", "id", getPackageName()));
		if (mKeypadTopViewLayout != null)
		{
			mKeypadTopViewLayout.initKeypadTopLayout(mXKEditText.getXKLanguageType());
			View viewIncludeEditText = mXKEditText.getViewIncludeEditText();
			int nextFocusUp = mXKEditText.getNextFocusUpId();
			int nextFocusDown = mXKEditText.getNextFocusDownId();
			// The previous and next buttons are wired only when the edit text has a focus id in
			// that direction, and are disabled otherwise. When the edit text has a containing
			// view, the overload that takes that view is used.
			if (nextFocusUp != View.NO_ID)
			{
				if (viewIncludeEditText != null)
				{
					mKeypadTopViewLayout.setPreviousButtonEvent(XKKeypadFullView.this, mCallerActivity, viewIncludeEditText, nextFocusUp);
				}
				else
				{
					mKeypadTopViewLayout.setPreviousButtonEvent(XKKeypadFullView.this, mCallerActivity, nextFocusUp);
				}
			}
			else
			{
				mKeypadTopViewLayout.setPreviousButtonDisable();
			}
			if (nextFocusDown != View.NO_ID)
			{
				if (viewIncludeEditText != null)
				{
					mKeypadTopViewLayout.setNextButtonEvent(XKKeypadFullView.this, mCallerActivity, viewIncludeEditText, nextFocusDown);
				}
				else
				{
					mKeypadTopViewLayout.setNextButtonEvent(XKKeypadFullView.this, mCallerActivity, nextFocusDown);
				}
			}
			else
			{
				mKeypadTopViewLayout.setNextButtonDisable();
			}
			mKeypadTopViewLayout.setAboveKeypad(getResources().getIdentifier("xk_keypad", "id", getPackageName()));
			mKeypadTopViewLayout.setXKKeypadCustomInterface(mXKEditText.getXKKeypadCustomInterface());
		}

		// The edit text is told which activity shows its keypad before the keypad starts.
		mXKEditText.setXKKeypadViewActivity(XKKeypadFullView.this);

		XKKeypad mKeypad = (XKKeypad) findViewById(getResources().getIdentifier("xk_keypad", "id", getPackageName()));
		mKeypad.setXKEditText(mXKEditText, mDummyText);
		mKeypad.setCallerActivity(mCallerActivity);
		mKeypad.setXKCoreWrapper(mXKCoreWrapper);
		mKeypad.setXKBlankLogoImage(mBlankLogoImage);
		// The keypad view gets the same colour, under the same not-white rule as the layout.
		if (mBackgroundColor != Color.WHITE)
		{
			mKeypad.setBackgroundColor(mBackgroundColor);
		}

		mKeypad.showXKKeypad();
	}

	@Override
	public void finish()
	{
		// The session timer is ended only when an E2E URL is set and the top bar was found.
		if (mXKEditText.getE2EURL() != null && mKeypadTopViewLayout != null)
		{
			mKeypadTopViewLayout.endSessionTimer();
		}
		mXKEditText.setFocus();
		super.finish();
	}

	@Override
	protected void onDestroy()
	{
		// A keypad that is only re-created keeps reading its params from the same intent.
		if (isFinishing())
		{
			mReceiveParcelableParams.release();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// Back discards the input: the shown text is emptied and the wrapper's index cleared
		// before finish, which then returns focus to the edit text.
		mXKEditText.setText("");
		mXKCoreWrapper.clearIndex();
		finish();
	}
}
