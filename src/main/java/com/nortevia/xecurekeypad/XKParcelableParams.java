package com.nortevia.xecurekeypad;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands the caller, its XKEditText and the keypad core to XKKeypadFullView. These objects live in
 * this process only, so the parcel carries a key into a table of them.
 */
public class XKParcelableParams implements Parcelable
{
	private static final Map<Integer, XKParcelableParams>	sParams	= new ConcurrentHashMap<>();
	private static final AtomicInteger						sNextKey	= new AtomicInteger();

	private final int			mKey;
	private final Activity		mActivity;
	private final XKEditText	mXKEditText;
	private final XKCoreWrapper	mXKCoreWrapper;
	private final Drawable		mBlankLogoImage;
	private final int			mBackgroundColor;

	public XKParcelableParams(Activity activity, XKEditText editText, XKCoreWrapper coreWrapper, Drawable blankLogoImage, int backgroundColor)
	{
		mKey = sNextKey.incrementAndGet();
		mActivity = activity;
		mXKEditText = editText;
		mXKCoreWrapper = coreWrapper;
		mBlankLogoImage = blankLogoImage;
		mBackgroundColor = backgroundColor;
		sParams.put(mKey, this);
	}

	/**
	 * Drops this entry from the table; called when the keypad that read it is gone for good.
	 */
	public void release()
	{
		sParams.remove(mKey);
	}

	public Activity getActivity()
	{
		return mActivity;
	}

	public XKEditText getXKEditText()
	{
		return mXKEditText;
	}

	public XKCoreWrapper getXKCoreWrapper()
	{
		return mXKCoreWrapper;
	}

	public Drawable getBlankLogoImage()
	{
		return mBlankLogoImage;
	}

	public int getBackgroundColor()
	{
		return mBackgroundColor;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(mKey);
	}

	public static final Creator<XKParcelableParams> CREATOR = new Creator<XKParcelableParams>()
	{
		@Override
		public XKParcelableParams createFromParcel(Parcel source)
		{
			return sParams.get(source.readInt());
		}

		@Override
		public XKParcelableParams[] newArray(int size)
		{
			return new XKParcelableParams[size];
		}
	};
}
