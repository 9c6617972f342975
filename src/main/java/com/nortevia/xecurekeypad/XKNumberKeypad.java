package com.nortevia.xecurekeypad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * The number keypad: the keys in the core's random order, then delete and input (and, where the
 * keypad type has them, shift and symbol modes). Each key hands its index to the core through
 * XKKeypadInterface.
 */
public class XKNumberKeypad
{
	protected final Context			mContext;
	protected XKCoreWrapper			mXKCoreWrapper		= null;
	protected XKEditText			mXKEditText			= null;
	protected EditText				mDummyEditText		= null;
	protected Drawable				mBlankLogoImage		= null;
	protected XKKeypadInterface		mKeypadInterface	= null;
	protected final ArrayList<XKKeyButton>	mKeys		= new ArrayList<>();
	protected LinearLayout			mKeypadLayout		= null;
	// Labels by mode (plain, shift, symbol), in the core's position order
	protected String[][]			mLabels				= null;
	protected int					mMode				= 0;

	public XKNumberKeypad(Context context)
	{
		mContext = context;
	}

	// Keypad type given to the core, and keys per row
	protected int getKeypadType()
	{
		return 0;
	}

	protected int getKeysPerRow()
	{
		return 5;
	}

	public void setXKCoreWrapper(XKCoreWrapper coreWrapper)
	{
		mXKCoreWrapper = coreWrapper;
	}

	public void setXKEditText(XKEditText editText, EditText dummyEditText)
	{
		mXKEditText = editText;
		mDummyEditText = dummyEditText;
	}

	public void setXKBlankLogoImage(Drawable image)
	{
		mBlankLogoImage = image;
	}

	public void initKeypad()
	{
		mKeypadInterface = new XKKeypadInterface(mXKEditText, mXKCoreWrapper);
		mKeypadInterface.initRandom();
	}

	/**
	 * Asks the core for the key order (0) or fails (-1). Runs off the UI thread.
	 */
	public int makeXKKeypadIndex()
	{
		String[] modes = XKCoreWrapper.KEYS[getKeypadType()];
		int count = modes[0].length();
		int[] index = new int[count];
		String e2eURL = mXKEditText.getE2EURL();
		int result = e2eURL != null && e2eURL.length() > 0
				? mKeypadInterface.makeIndexE2E(index, count, getKeypadType(), e2eURL)
				: mKeypadInterface.makeIndex(index, count, getKeypadType());
		if (result != 0)
		{
			return result;
		}
		mLabels = new String[modes.length][];
		for (int mode = 0; mode < modes.length && result == 0; mode++)
		{
			mLabels[mode] = new String[modes[mode].length()];
			result = mKeypadInterface.getIndexText(mLabels[mode], mLabels[mode].length, mode);
		}
		mKeys.clear();
		for (int i = 0; i < count && result == 0; i++)
		{
			XKKeyButton key = new XKKeyButton(mContext);
			key.initKeyButton();
			int position = index[i];
			key.setIndex(position, modes.length > 1 ? 100 + position : position,
					modes.length > 2 && position < modes[2].length() ? 200 + position : -1);
			mKeys.add(key);
		}
		setMode(0);
		return result;
	}

	// Shows the keys of mode (0 plain, 1 shift, 2 symbol); a key with no character there is blank.
	protected void setMode(int mode)
	{
		mMode = mode;
		for (XKKeyButton key : mKeys)
		{
			key.setShiftMode(mode == 1);
			key.setSymbolMode(mode == 2);
			int index = key.getIndex();
			key.setText(index < 0 ? "" : mLabels[index / 100][index % 100]);
		}
	}

	public void setXKKeypadButtonImage()
	{
		for (XKKeyButton key : mKeys)
		{
			key.setOnClickListener(v -> mKeypadInterface.getIndexData(key));
		}
	}

	public void setXKKeypad()
	{
		mKeypadLayout = new LinearLayout(mContext);
		mKeypadLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = null;
		for (int i = 0; i < mKeys.size(); i++)
		{
			if (i % getKeysPerRow() == 0)
			{
				row = new LinearLayout(mContext);
				mKeypadLayout.addView(row);
			}
			row.addView(mKeys.get(i), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		row = new LinearLayout(mContext);
		for (int mode = 1; mode < mLabels.length; mode++)
		{
			final int toggled = mode;
			Button toggle = new Button(mContext);
			toggle.setText(mode == 1 ? "⇧" : "#+=");
			toggle.setOnClickListener(v -> setMode(mMode == toggled ? 0 : toggled));
			row.addView(toggle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		Button delete = new Button(mContext);
		delete.setText("←");
		delete.setOnClickListener(v -> mKeypadInterface.deleteIndex());
		row.addView(delete, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button input = new Button(mContext);
		input.setText(mXKEditText.getXKLanguageType() == 1 ? "입력완료" : "Done");
		input.setOnClickListener(v -> mXKEditText.inputAutoComplete());
		input.setVisibility(mXKEditText.getUseInputButton() ? View.VISIBLE : View.GONE);
		row.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mKeypadLayout.addView(row);
	}

	public ArrayList<LinearLayout> getXKKeypadLayoutList()
	{
		ArrayList<LinearLayout> list = new ArrayList<>();
		list.add(mKeypadLayout);
		return list;
	}

	public int getXKKeypadHeight()
	{
		return mKeypadLayout == null ? 0 : mKeypadLayout.getHeight();
	}

	public void setFirstButtonFocus()
	{
		if (!mKeys.isEmpty())
		{
			mKeys.get(0).requestFocus();
		}
	}

	public void changeConfiguration()
	{
		if (mKeypadLayout != null)
		{
			mKeypadLayout.requestLayout();
		}
	}
}
