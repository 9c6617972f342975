/*
 * A TextView that draws its text one page at a time. paginate breaks the text into lines that fit
 * the padded width and groups them into pages, and onDraw draws only pages[pageIndex]. Pagination
 * runs again when the text changes, on measure, and when the width changes. With auto page scroll
 * on, a TextRotationTimer built with this view is restarted after each draw of text with more than
 * one page. Static accessors read and change pageIndex and pages from outside the instance.
 */
package com.pririra.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import app.callflow.StringDecoder;
import app.callflow.StringUtil;
import app.callflow.TextRotationTimer;

public class PririraTextView extends AppCompatTextView
{
	private static final String TAG = StringDecoder.decode("");

	/**
	 * Extra pixels added to each drawn line, taken from the add argument of setLineSpacing. The
	 * mult argument is not kept here.
	 */
	private float lineSpacing = 0.0F;
	private Paint paint;
	/**
	 * Each entry is one page, with its lines joined by the decoded separator that onDraw splits
	 * on.
	 */
	private final List<String> pages = new ArrayList();
	private boolean autoPageScroll = false;
	private int pageIndex = 0;
	private CountDownTimer pageTimer = null;
	private long pageIntervalMs = 0L;

	public PririraTextView(Context context)
	{
		super(context);
	}

	public PririraTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		// drawText takes a baseline, so the first line is drawn one line height below the top
		// padding.
		float ascent = getPaddingTop() + getLineHeight();
		float y = ascent;
		float lineHeight = getLineHeight();

		lineHeight = lineHeight + lineSpacing;

		// With no pages yet, it draws an empty string and skips the timer.
		if (pages.size() <= 0)
		{
			canvas.drawText("", getPaddingLeft(), y, paint);
			return;
		}
		String page = (String) pages.get(pageIndex);
		try
		{
			String[] lines = page.split(StringDecoder.decode(""));
			for (String line : lines)
			{
				canvas.drawText(line, getPaddingLeft(), y, paint);
				y += lineHeight;
			}
			// Each draw of text with more than one page restarts the timer, so the interval counts
			// from the latest draw.
			if ((pages.size() != 1) && (autoPageScroll))
			{
				pageTimer.cancel();
				pageTimer.start();
			}
		}
		catch (Exception e)
		{
			PririRaLog.printStackTrace(e);
		}
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		paginate(text.toString(), getWidth(), getHeight());
	}

	@Override
	public void setLineSpacing(float add, float mult)
	{
		super.setLineSpacing(add, mult);
		lineSpacing = add;
	}

	public void setText(String text)
	{
		// super.setText triggers onTextChanged, which builds the pages again; then the view goes
		// back to the first page and any running timer stops.
		super.setText(text);
		pageIndex = 0;
		if (pageTimer != null)
			pageTimer.cancel();
	}

	public void setAutoPageScroll(boolean autoPageScroll, int pageIntervalSecond)
	{
		this.autoPageScroll = autoPageScroll;
		if (!autoPageScroll)
			return;
		// Auto scroll stays on only with a positive interval. For example, 3 seconds gives a timer
		// of 3000 ms for both the total time and the tick, while 0 or less turns the flag back
		// off.
		if (pageIntervalSecond > 0)
		{
			pageIntervalMs = (pageIntervalSecond * 1000L);
			pageTimer = new TextRotationTimer(this, pageIntervalMs, pageIntervalMs, this);
			return;
		}
		this.autoPageScroll = false;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = View.MeasureSpec.getSize(widthMeasureSpec);
		int h = View.MeasureSpec.getSize(heightMeasureSpec);

		int wantedHeight = paginate(getText().toString(), w, h);

		// A measure spec size of 0 falls back to the height that paginate wants.
		int measuredHeight = h == 0 ? wantedHeight : h;
		setMeasuredDimension(w, measuredHeight);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		if (w != oldw)
		{
			paginate(getText().toString(), w, h);
		}
	}

	// Splits the text into pages of lines that fit the view and returns the wanted height
	private int paginate(String text, int w, int h)
	{
		int wantedHeight = h;
		paint = getPaint();
		paint.setColor(getTextColors().getDefaultColor());
		paint.setTextSize(getTextSize());

		// With no width yet, nothing is split and the pages keep their earlier content; only the
		// vertical padding is added to h.
		if (w <= 0)
		{
			wantedHeight = h + (getPaddingTop() + getPaddingBottom());

			return wantedHeight;
		}
		try
		{
			String[] paragraphs = text.split(StringDecoder.decode(""));
			pages.clear();
			int maxLineWidth = w;
			maxLineWidth = maxLineWidth - getPaddingLeft() - getPaddingRight();
			// Despite its name, this holds the number of lines per page: the usable height divided
			// by the line height, minus one, and at least 1. For example, h 200 with 10+10 padding
			// and a 40 px line gives 180/40 = 4, minus 1, so 3 lines.
			int lineHeight = h - getPaddingTop() - getPaddingBottom();
			lineHeight = Math.max(1, lineHeight / getLineHeight() - 1);
			int countForPage = 0;
			StringBuilder page = new StringBuilder();
			String[] arrayOfString1;
			int i = (arrayOfString1 = paragraphs).length;
			for (int j = 0; j < i; j++)
			{
				String s = arrayOfString1[j];
				int line;
				do
				{
					// breakText counts how many characters fit the width. The loop cuts off full
					// lines until it returns 0, which happens when s is empty or its first
					// character alone is too wide.
					line = this.paint.breakText(s, true, maxLineWidth, null);
					if (line > 0)
					{
						page.append(s.substring(0, line)).append(StringDecoder.decode(""));
						countForPage++;
						s = s.substring(line);
						// A page is closed each time the running line count reaches a multiple of
						// the lines per page, so pages hold equal numbers of lines.
						if (countForPage % lineHeight == 0)
						{
							pages.add(page.toString());
							page = new StringBuilder();
						}
					}
				} while (line > 0);

				// Text left over from a character too wide to fit counts as one line and is added
				// without a separator.
				if (s.length() > 0)
				{
					countForPage++;
					page = page.append(s);
					if (countForPage % lineHeight == 0)
					{
						pages.add(page.toString());
						page = new StringBuilder();
					}
				}
			}
			// Counts the height of every line, not just one page, on top of h plus padding. For
			// example, h 0, 5 lines, 40 px lines, no spacing and 20 padding give 220.
			wantedHeight = h + (int) (countForPage * (getLineHeight() + lineSpacing))
					+ getPaddingTop() + getPaddingBottom();
			// The last, partly filled page is added only if it has any text.
			if (!StringUtil.isEmpty(page.toString()))
				pages.add(page.toString());
		}
		catch (Exception e)
		{
			PririRaLog.printStackTrace(e);
		}
		// Repaginated into fewer pages: the page shown wraps back to the first, as the page timer does.
		if (pageIndex >= pages.size())
			pageIndex = 0;

		return wantedHeight;
	}

	public static int getAndIncrementPageIndex(PririraTextView mtv)
	{
		// A post-increment that returns the index before it goes up, with no bound check here.
		return mtv.pageIndex++;
	}

	public static int setPageIndex(PririraTextView mtv, int index)
	{
		mtv.pageIndex = index;

		return mtv.pageIndex;
	}

	public static List getPages(PririraTextView mtv)
	{
		return mtv.pages;
	}

	public static int getPageIndex(PririraTextView ctv)
	{
		return ctv.pageIndex;
	}
}
