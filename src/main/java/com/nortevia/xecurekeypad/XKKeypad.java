/*
 * A RelativeLayout that builds a number keypad (type 0) or a qwerty keypad (type 1) from the
 * settings of a linked XKEditText, then adds that keypad's row layouts as its children.
 * showXKKeypad runs an AsyncTask. On the UI thread it creates the keypad and shows a progress
 * dialog. On a worker thread it makes the key index. Back on the UI thread it applies button
 * images, adds the rows, shows the top bar and focuses the first button. The setters must run
 * before showXKKeypad, because initKeypad reads the edit text, wrapper and logo they store. If
 * making the index fails or the dialog is cancelled, the hosting activity finishes with result
 * code 200000.
 */
package com.nortevia.xecurekeypad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class XKKeypad extends RelativeLayout
{
	private Context				mContext					= null;
	// 생성될 키패드의 타입
	private int					mXKType						= 0;
	// 키패드 사용자 정의된 View 가 적용되는 방법을 설정
	private int					mXKViewType					= 0;
	/**
	 * Id of a view in the caller activity. It is read only when the view type is 0, and
	 * resizeBackgroundLayout shifts that view.
	 */
	private int					mLayoutIdentifier			= 0;
	// 생성될 키패드의 Top View 표시 여부
	private boolean				mXKTopOnOff					= true;
	private XKQwertyKeypad		mXKQwertyKeypad				= null;
	private XKNumberKeypad		mXKNumberKeypad				= null;
	private XKKeypadTopLayout	mXKKeypadTopLayout			= null;
	private XKEditText			mXKEditText					= null;
	private XKCoreWrapper		mXKCoreWrapper				= null;
	private EditText			mDummyEditText				= null;
	private Drawable			mXKBlankLogoImage			= null;
	private Activity			mCallerActivity				= null;											// 키패드를 호출한 엑티비티
	/**
	 * The constructors cast the context to Activity, so inflating this view with any other context
	 * throws ClassCastException. This activity hosts the keypad and is the one finished on
	 * failure.
	 */
	private Activity			mActivity					= null;

	private class XKKeypadIndexTask extends AsyncTask<Void, Void, Integer>
	{
		private ProgressDialog	mProgressDialog	= null;

		@Override
		protected void onPreExecute()
		{
			// initKeypad runs here on the UI thread, so the keypad objects exist before
			// doInBackground asks them for an index.
			initKeypad();
			mProgressDialog = new ProgressDialog(mContext);
			if (mXKEditText.getXKLanguageType() == 1)
			{
				mProgressDialog.setMessage("보안키패드를 생성중입니다");
			}
			else
			{
				mProgressDialog.setMessage("Keypad is being created.");
			}
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			// A back press cancels the dialog, and the listener then cancels the task, which leads
			// to onCancelled. Touches outside the dialog do not cancel it.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					dialog.dismiss();
					cancel(true);
				}
			});
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			// This is the only step run off the UI thread. A nonzero result means the index could
			// not be made.
			return makeXKKeypadIndex();
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			if (result.intValue() == 0)
			{
				setXKKeypadButtonImage();
				setXKKeypad();
				// For view type 0 the caller layout is shifted now and once more after the next
				// global layout pass, using the sizes from that pass. The listener then removes
				// itself, so the second shift happens only once.
				if (mXKViewType == 0)
				{
					resizeBackgroundLayout();
					mCallerActivity.findViewById(mLayoutIdentifier).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
					{
						@Override
						public void onGlobalLayout()
						{
							// The second shift is skipped if the keypad has been disabled by then.
							if (isEnabled())
							{
								resizeBackgroundLayout();
							}
							mCallerActivity.findViewById(mLayoutIdentifier).getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					});
				}
			}
			else
			{
				// On the failure path the activity returns its own intent with result code 200000
				// and finishes.
				Intent intent = mActivity.getIntent();
				mActivity.setResult(200000, intent);
				mActivity.finish();
			}
			mProgressDialog.dismiss();
			setFirstButtonFocus();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled()
		{
			mProgressDialog.dismiss();
			cancel(true);

			Intent intent = mActivity.getIntent();
			mActivity.setResult(200000, intent);
			mActivity.finish();

			super.onCancelled();
		}
	}

	public XKKeypad(Context context)
	{
		super(context);
		mContext = context;
		mActivity = (Activity) mContext;
	}

	public XKKeypad(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		mActivity = (Activity) mContext;
	}

	private void initKeypad()
	{
		// The settings are re-read from the linked edit text each time the task starts. Only types
		// 0 and 1 create a keypad, and each keypad gets the wrapper, both edit texts and the logo
		// before its own initKeypad runs.
		mXKType = mXKEditText.getKeypadType();
		mXKViewType = mXKEditText.getKeypadViewType();
		mXKTopOnOff = mXKEditText.getTopViewOnOff();
		if (mXKViewType == 0)
		{
			mLayoutIdentifier = mXKEditText.getLayoutIdentifier();
		}
		switch (mXKType)
		{
		case 0:
			mXKNumberKeypad = new XKNumberKeypad(mContext);
			mXKNumberKeypad.setXKCoreWrapper(mXKCoreWrapper);
			mXKNumberKeypad.setXKEditText(mXKEditText, mDummyEditText);
			mXKNumberKeypad.setXKBlankLogoImage(mXKBlankLogoImage);
			mXKNumberKeypad.initKeypad();
			break;
		case 1:
			mXKQwertyKeypad = new XKQwertyKeypad(mContext);
			mXKQwertyKeypad.setXKCoreWrapper(mXKCoreWrapper);
			mXKQwertyKeypad.setXKEditText(mXKEditText, mDummyEditText);
			mXKQwertyKeypad.setXKBlankLogoImage(mXKBlankLogoImage);
			mXKQwertyKeypad.initKeypad();
			break;
		}
	}

	private int makeXKKeypadIndex()
	{
		// An unrecognised type leaves result at 0, which onPostExecute treats as success.
		int result = 0;
		switch (mXKType)
		{
		case 0:
			result = mXKNumberKeypad.makeXKKeypadIndex();
			break;
		case 1:
			result = mXKQwertyKeypad.makeXKKeypadIndex();
			break;
		}
		return result;
	}

	private void setXKKeypadButtonImage()
	{
		switch (mXKType)
		{
		case 0:
			mXKNumberKeypad.setXKKeypadButtonImage();
			break;
		case 1:
			mXKQwertyKeypad.setXKKeypadButtonImage();
			break;
		}
	}

	private void setXKKeypad()
	{
		ArrayList<LinearLayout> mLayoutList = null;
		switch (mXKType)
		{
		case 0:
			mXKNumberKeypad.setXKKeypad();
			mLayoutList = mXKNumberKeypad.getXKKeypadLayoutList();
			break;
		case 1:
			mXKQwertyKeypad.setXKKeypad();
			mLayoutList = mXKQwertyKeypad.getXKKeypadLayoutList();
			break;
		}
		// Rows are added in list order, so the first row becomes the first child.
		for (int i = 0; i < mLayoutList.size(); i++)
		{
			this.addView(mLayoutList.get(i));
		}

		// The top bar is looked up by resource name in the hosting activity, not inside this view.
		// It is resized before its visibility is set from the top on/off setting.
		mXKKeypadTopLayout = (XKKeypadTopLayout) mActivity.findViewById(getResources().getIdentifier("xk_keypad_top_layout", "id", mActivity.getPackageName()));
		mXKKeypadTopLayout.resizeKeypadTopLayout();
		if (mXKTopOnOff)
		{
			mXKKeypadTopLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			mXKKeypadTopLayout.setVisibility(View.GONE);
		}
		mXKKeypadTopLayout.setEnabled(true);

		this.setVisibility(View.VISIBLE);
		this.setEnabled(true);
	}

	/**
	 * Moves the caller layout up by the amount the keypad and top bar would cover the edit text.
	 * overlap = root height − keypad height − top bar height − (edit text top in window + its
	 * height + bottom padding + bottom margin + 4). Example: root 1920, keypad 800, top bar 100,
	 * edit text at 1000 with height 100, padding 10 and margin 6 gives 1920−800−100−1120 = −100,
	 * so the layout moves up 100 pixels. Zero or a positive overlap leaves it in place.
	 */
	private void resizeBackgroundLayout()
	{
		int keypadHeight = 0;
		int topViewHeight = 0;
		int overlapHeight = 0;
		int editTextLocation[] = new int[2];
		mXKEditText.getLocationInWindow(editTextLocation);
		int keypadBottomMargin = 0;
		int margin = 4;
		ViewGroup.MarginLayoutParams editTextMarginLayoutParams = (ViewGroup.MarginLayoutParams) mXKEditText.getLayoutParams();
		// If the edit text has null layout params, nothing is measured or moved.
		if (editTextMarginLayoutParams != null)
		{
			keypadBottomMargin = editTextMarginLayoutParams.bottomMargin;
			switch (mXKType)
			{
			case 0:
				keypadHeight = mXKNumberKeypad.getXKKeypadHeight();
				break;
			case 1:
				keypadHeight = mXKQwertyKeypad.getXKKeypadHeight();
				break;
			}
			if (mXKKeypadTopLayout != null)
			{
				topViewHeight = mXKKeypadTopLayout.getLayoutParams().height;
			}

			View rootView = mCallerActivity.getWindow().getDecorView().getRootView();
			overlapHeight = rootView.getHeight() - keypadHeight - topViewHeight - (editTextLocation[1] + mXKEditText.getHeight() + mXKEditText.getPaddingBottom() + keypadBottomMargin + margin);
			if (overlapHeight < 0)
			{
				// Top and bottom shift by the same negative overlap, so the view keeps its height.
				// layout() sets the bounds directly, so the parent's next layout pass can place
				// the view again.
				mCallerActivity.findViewById(mLayoutIdentifier).layout(mCallerActivity.findViewById(mLayoutIdentifier).getLeft(), mCallerActivity.findViewById(mLayoutIdentifier).getTop() + overlapHeight,
						mCallerActivity.findViewById(mLayoutIdentifier).getRight(), mCallerActivity.findViewById(mLayoutIdentifier).getBottom() + overlapHeight);
			}
		}
	}

	private void setFirstButtonFocus()
	{
		switch (mXKType)
		{
		case 0:
			mXKNumberKeypad.setFirstButtonFocus();
			break;
		case 1:
			mXKQwertyKeypad.setFirstButtonFocus();
			break;
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		// Forwards a configuration change, such as a rotation, to the active keypad, then resizes
		// the top bar if it has been looked up.
		switch (mXKType)
		{
		case 0:
			if (mXKNumberKeypad != null)
			{
				mXKNumberKeypad.changeConfiguration();
			}
			break;
		case 1:
			mXKQwertyKeypad.changeConfiguration();
			break;
		}
		if (mXKKeypadTopLayout != null)
		{
			mXKKeypadTopLayout.resizeKeypadTopLayout();
		}
		super.onConfigurationChanged(newConfig);
	}

	// XKEditText의 설정값을 참조하도록 XKKeypad에 설정한다
	public void setXKEditText(XKEditText editText)
	{
		this.mXKEditText = editText;
	}

	/**
	 * The dummy edit text is passed on to the keypad that initKeypad creates. The one-argument
	 * overload leaves it unchanged.
	 */
	public void setXKEditText(XKEditText editText, EditText dummyEditText)
	{
		this.mXKEditText = editText;
		this.mDummyEditText = dummyEditText;
	}

	// 보안키패드와 연결된 XKCoreWrapper를 보안키패드에 설정한다
	// 실제 데이터는 XKCoreWrapper에 io됨
	public void setXKCoreWrapper(XKCoreWrapper xkCoreWrapper)
	{
		this.mXKCoreWrapper = xkCoreWrapper;
	}

	public void setCallerActivity(Activity value)
	{
		this.mCallerActivity = value;
	}

	public void setXKBlankLogoImage(Drawable value)
	{
		this.mXKBlankLogoImage = value;
	}

	/**
	 * Each call starts a new task on the shared thread pool, which creates a fresh keypad and adds
	 * its rows to this view again.
	 */
	public void showXKKeypad()
	{
		new XKKeypadIndexTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
