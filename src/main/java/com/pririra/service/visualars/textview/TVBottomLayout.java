package com.pririra.service.visualars.textview;

import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririra.util.ResourceUtil;

import app.callflow.StringDecoder;

public class TVBottomLayout extends LinearLayout {

    private static final int barHeight = 30;

    private TextView textView;

    private final String[] texts;

    private int textIndex = 0;

    private FrameLayout root;

    public void cycleText() {
        if (textView == null || !textView.isShown()) return;

        if (++textIndex == texts.length) {
            textIndex = 0;
        }

        textView.setText(texts[textIndex]);
    }

    public TVBottomLayout(Context context) {
        super(context);

        int id = ResourceUtil.getIdentifier(context,
                StringDecoder.decode(""), StringDecoder.decode(""));
        texts = context.getResources().getStringArray(id);

        int colorId = ResourceUtil.getIdentifier(context,
                StringDecoder.decode(""),
                StringDecoder.decode(""));
        String colorHex = context.getResources().getString(colorId);

        WindowManager wm = (WindowManager) context.getSystemService(StringDecoder.decode(""));
        Display display = wm.getDefaultDisplay();

        LayoutParams lp = new LayoutParams(display.getWidth(), barHeight);
        setLayoutParams(lp);

        LayoutInflater inflater = LayoutInflater.from(context);
        root = (FrameLayout) inflater.inflate(
                ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")), this, false);
        addView(root);

        LinearLayout layout = (LinearLayout) findViewById(
                ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));

        textView = (TextView) findViewById(
                ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));
        textView.setVisibility(View.VISIBLE);
        textView.setTextColor(Color.parseColor(colorHex));
        textView.setText(texts[textIndex]);
        textView.setSelected(true);
    }

    public void resetText() {
        if (textView == null || !textView.isShown()) return;
        textIndex = 0;
        textView.setText(texts[0]);
    }

    public void setTextVisible(boolean visible) {
        if (textView == null) return;

        textView.setVisibility(visible
                ? View.VISIBLE
                : View.INVISIBLE
        );
    }

    public void release() {
        textView = null;
        root = null;
    }

    public void setText(String text) {
        if (textView == null || !textView.isShown()) return;
        textView.setText(text);
    }
}
