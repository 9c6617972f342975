/*
 * A Button that holds three key indices (plain, shift and symbol) and reports one of them
 * according to two mode flags. It can also hold a popup that it shows beneath itself or dismisses.
 * Callers set the indices and modes first, then read getIndex when the key is pressed.
 */
package com.nortevia.xecurekeypad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.PopupWindow;

public class XKKeyButton extends Button
{
	private int			mIndex			= 0;
	private int			mIndexShiftOff	= 0;
	private int			mIndexSymbol	= 0;
	private int			mClickedImageID	= 0;
	private int			mPopupPositionX	= 0;
	private int			mPopupPositionY	= 0;
	private boolean		mShiftMode		= false;
	private boolean		mSymbolMode		= false;
	private PopupWindow	mPopupWindow	= null;

	public XKKeyButton(Context context)
	{
		super(context);
	}

	public XKKeyButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void initKeyButton()
	{
		// Puts -1 in all three slots, marking the key as having no index until setIndex is called.
		mIndex = -1;
		mIndexShiftOff = -1;
		mIndexSymbol = -1;
	}

	public int getIndex()
	{
		// Symbol mode takes priority over shift mode: with both flags set the symbol index is
		// returned, and with neither set the plain index is returned.
		if (mSymbolMode)
		{
			return mIndexSymbol;
		}
		else if (mShiftMode)
		{
			return mIndexShiftOff;
		}
		else
		{
			return mIndex;
		}
	}

	/**
	 * Only the plain slot changes; the shift and symbol indices keep their earlier values.
	 */
	public void setIndex(int index)
	{
		this.mIndex = index;
	}

	public void setIndex(int index, int shiftIndex, int symbolIndex)
	{
		this.mIndex = index;
		this.mIndexShiftOff = shiftIndex;
		this.mIndexSymbol = symbolIndex;
	}

	public void setShiftMode(boolean value)
	{
		this.mShiftMode = value;
	}

	public void setSymbolMode(boolean value)
	{
		this.mSymbolMode = value;
	}

	public void setClickedImageID(int imageID)
	{
		this.mClickedImageID = imageID;
	}

	public int getClickedImageID()
	{
		return mClickedImageID;
	}

	public void setPopupWindow(PopupWindow popup, int popupPositionX, int popupPositionY)
	{
		this.mPopupWindow = popup;
		this.mPopupPositionX = popupPositionX;
		this.mPopupPositionY = popupPositionY;
	}

	public void showPopupWindow()
	{
		// With no popup set, showing and dismissing do nothing.
		if (mPopupWindow != null)
		{
			mPopupWindow.showAsDropDown(this, mPopupPositionX, mPopupPositionY);
		}
	}

	public void dismissPopupWindow()
	{
		if (mPopupWindow != null)
		{
			mPopupWindow.dismiss();
		}
	}
}
