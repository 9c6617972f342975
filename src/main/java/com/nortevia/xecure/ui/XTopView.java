package com.nortevia.xecure.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The heading of the Xecure screens: a subject line and a description line under it (where the
 * screens show their input errors).
 */
public class XTopView extends LinearLayout {
    private final TextView mSubject;
    private final TextView mDescription;

    public XTopView(Context context) {
        this(context, null);
    }

    public XTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mSubject = new TextView(context);
        mDescription = new TextView(context);
        addView(mSubject);
        addView(mDescription);
    }

    public void setSubject(String subject) {
        mSubject.setText(subject);
    }

    public void setDescription(String description) {
        mDescription.setText(description);
    }
}
