package com.pririra.service.visualars.textview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.pririra.util.ResourceUtil;

import app.callflow.StringDecoder;
import app.callflow.TopLayoutClickListener;
import app.callflow.TextSizeSeekListener;

public class TVTopLayout extends LinearLayout {

    public static final int MSG_TOGGLE = 40001;
    public static final int MSG_SEEK = 40002;
    public static final int MSG_CLOSE = 40003;

    private static final int LAYOUT_HEIGHT = 84;

    private ImageView icon;
    private SeekBar seekBar;
    private ImageButton actionButton;

    private Context context;
    private FrameLayout root;

    private Handler eventHandler;

    public TVTopLayout(Context context) {
        super(context);
        this.context = context;

        WindowManager wm = (WindowManager) context.getSystemService(StringDecoder.decode(""));
        Display display = wm.getDefaultDisplay();

        LayoutParams lp = new LayoutParams(display.getWidth(), LAYOUT_HEIGHT);
        setLayoutParams(lp);

        LayoutInflater inflater = LayoutInflater.from(context);
        root = (FrameLayout) inflater.inflate(
                ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")), this, false);

        addView(root);

        icon = (ImageView) findViewById(
                ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));
        icon.setVisibility(View.VISIBLE);

        seekBar = (SeekBar) findViewById(
                ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));
        seekBar.setVisibility(View.VISIBLE);
        seekBar.setSplitTrack(false);
        seekBar.setOnSeekBarChangeListener(new TextSizeSeekListener(this));

        actionButton = (ImageButton) findViewById(
                ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));
        actionButton.setImageResource(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));
        actionButton.setOnClickListener(new TopLayoutClickListener(this));
    }

    public void setHandler(Handler handler) {
        this.eventHandler = handler;
    }

    public void setVisible(boolean visible) {
        if (icon == null || seekBar == null || actionButton == null) return;

        int resId = visible
                ? ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode(""))
                : ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode(""));
        int visibility = visible
                ? View.VISIBLE
                : View.INVISIBLE;
        icon.setVisibility(visibility);
        seekBar.setVisibility(visibility);
        actionButton.setImageResource(resId);
        actionButton.setVisibility(visibility);
    }

    public void release() {
        eventHandler = null;
        context = null;
        icon = null;
        seekBar = null;
        actionButton = null;
        root = null;
    }

    private void postMessage(int type, Object object) {
        if (eventHandler == null) return;

        Message msg = Message.obtain(eventHandler, type, object);
        eventHandler.sendMessage(msg);
    }

    public static void dispatchMessage(TVTopLayout receiver, int type) {
        receiver.postMessage(type);
    }

    public static void dispatchMessage(TVTopLayout receiver, int type, Object object) {
        receiver.postMessage(type, object);
    }

    private void postMessage(int type) {
        postMessage(type, null);
    }

    public void setProgress(float progress) {
        seekBar.setProgress((int) (progress * 100));
    }

    public void setIconVisible(boolean visible) {
        if (icon == null || seekBar == null || actionButton == null) return;

        int resId = visible
                ? ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode(""))
                : ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode(""));
        int visibility = visible
                ? View.VISIBLE
                : View.INVISIBLE;
        icon.setVisibility(visibility);
        seekBar.setVisibility(visibility);
        actionButton.setImageResource(resId);
    }
}
