package com.nortevia.xecurekeypad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The bar above the keypad: previous and next field buttons, and the E2E session timer that calls
 * the XKKeypadCustomInterface when the keypad stays open too long.
 */
public class XKKeypadTopLayout extends LinearLayout
{
	static final long	SESSION_TIMEOUT_MS	= 5 * 60 * 1000;

	private final Handler	mHandler			= new Handler(Looper.getMainLooper());
	private Button			mPreviousButton		= null;
	private Button			mNextButton			= null;
	private Runnable		mSessionTimeout		= null;

	public XKKeypadTopLayout(Context context)
	{
		super(context);
	}

	public XKKeypadTopLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void initKeypadTopLayout(int languageType)
	{
		removeAllViews();
		mPreviousButton = new Button(getContext());
		mPreviousButton.setText(languageType == 1 ? "이전" : "Prev");
		mNextButton = new Button(getContext());
		mNextButton.setText(languageType == 1 ? "다음" : "Next");
		addView(mPreviousButton);
		addView(mNextButton);
	}

	public void setPreviousButtonEvent(Activity keypadActivity, Activity callerActivity, View viewIncludeEditText, int focusId)
	{
		setMoveEvent(mPreviousButton, keypadActivity, viewIncludeEditText.findViewById(focusId));
	}

	public void setPreviousButtonEvent(Activity keypadActivity, Activity callerActivity, int focusId)
	{
		setMoveEvent(mPreviousButton, keypadActivity, callerActivity.findViewById(focusId));
	}

	public void setNextButtonEvent(Activity keypadActivity, Activity callerActivity, View viewIncludeEditText, int focusId)
	{
		setMoveEvent(mNextButton, keypadActivity, viewIncludeEditText.findViewById(focusId));
	}

	public void setNextButtonEvent(Activity keypadActivity, Activity callerActivity, int focusId)
	{
		setMoveEvent(mNextButton, keypadActivity, callerActivity.findViewById(focusId));
	}

	// Closes the keypad and moves to the target field, opening its keypad when it is one.
	private void setMoveEvent(Button button, Activity keypadActivity, View target)
	{
		button.setOnClickListener(v -> {
			keypadActivity.finish();
			if (target != null)
			{
				target.requestFocus();
				if (target instanceof XKEditText)
				{
					target.performClick();
				}
			}
		});
	}

	public void setPreviousButtonDisable()
	{
		mPreviousButton.setEnabled(false);
	}

	public void setNextButtonDisable()
	{
		mNextButton.setEnabled(false);
	}

	public void setAboveKeypad(int keypadId)
	{
		if (getLayoutParams() instanceof RelativeLayout.LayoutParams)
		{
			((RelativeLayout.LayoutParams) getLayoutParams()).addRule(RelativeLayout.ABOVE, keypadId);
		}
	}

	/**
	 * Starts the session timer; a null interface starts none.
	 */
	public void setXKKeypadCustomInterface(XKKeypadCustomInterface customInterface)
	{
		endSessionTimer();
		if (customInterface != null)
		{
			mSessionTimeout = () -> customInterface.onSessionTimeout(getContext());
			mHandler.postDelayed(mSessionTimeout, SESSION_TIMEOUT_MS);
		}
	}

	public void endSessionTimer()
	{
		if (mSessionTimeout != null)
		{
			mHandler.removeCallbacks(mSessionTimeout);
			mSessionTimeout = null;
		}
	}

	public void resizeKeypadTopLayout()
	{
		requestLayout();
	}
}
