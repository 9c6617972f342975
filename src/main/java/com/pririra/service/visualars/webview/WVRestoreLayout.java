package com.pririra.service.visualars.webview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririra.util.PririRaLog;
import com.pririra.util.ResourceUtil;

import app.callflow.ResultHolder;
import app.callflow.StringDecoder;
import app.callflow.StringUtil;

public class WVRestoreLayout extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = StringDecoder.decode("");

    private Context context;
    private Handler eventHandler = null;
    private Handler restoreHandler = null;

    private RelativeLayout mainView;
    private RelativeLayout restoreView;
    private Button actionButton;
    private TextView messageText;

    private int touchX = 0;
    private int touchY = 0;

    private AnimationDrawable animation = null;

    public WVRestoreLayout(Context ctx, Handler eventHandler) {
        super(ctx);
        setSystemUiVisibility(View.VISIBLE);

        if (ctx != null && eventHandler != null) {
            this.context = ctx;
            this.eventHandler = eventHandler;
            setupViews();
        }
    }

    public void release() {
        eventHandler = null;
        context = null;
        restoreHandler = null;
        mainView = null;
        restoreView = null;

        if (animation != null) {
            if (animation.isRunning()) {
                animation.stop();
            }
            animation = null;
        }
    }

    public void setupViews() {
        mainView = (RelativeLayout) LayoutInflater.from(context)
                .inflate(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")), this, false);

        actionButton = mainView.findViewById(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));
        actionButton.setTag(Integer.valueOf(100));

        actionButton.setOnClickListener(this);
        actionButton.setOnTouchListener(this);
        mainView.setVisibility(View.VISIBLE);
        animation = (AnimationDrawable) actionButton.getBackground();

        addView(mainView);

        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

        restoreView = (RelativeLayout) LayoutInflater.from(context)
                .inflate(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")), this, false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getScreenWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
        restoreView.setLayoutParams(params);
        messageText = restoreView.findViewById(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));
        ImageView restoreButton = restoreView.findViewById(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));
        restoreButton.setOnClickListener(this);
        addView(restoreView);
    }

    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(StringDecoder.decode(""))).getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private int dpToPx(float dp) {
        return (int)(dp * context.getResources().getDisplayMetrics().density);
    }

    public void setRestoreHandler(Handler handler) {
        if (handler != null) {
            this.restoreHandler = handler;
        }
    }

    public void startAnimation() {
        if (animation != null && !animation.isRunning()) {
            animation.start();
        }
    }

    public void stopAnimation() {
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }

    public void showRestoreMessage(ResultHolder payload) {
        if (restoreView == null || mainView == null) return;

        String message = payload.getResult().getMessage();
        if (!StringUtil.isEmpty(message)) {
            PririRaLog.d(StringDecoder.decode(""), new StringBuilder().insert(0, StringDecoder.decode("")).append(message).toString());
            if (messageText == null) {
                messageText = findViewById(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));
            }
            try {
                messageText.setText(message);
                mainView.setVisibility(View.GONE);
                restoreView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                PririRaLog.printStackTrace(e);
            }
        }
    }

    public void showMainView() {
        if (restoreView != null && mainView != null) {
            mainView.setVisibility(View.VISIBLE);
            restoreView.setVisibility(View.GONE);
        }
    }

    public void showRestoreView() {
        if (restoreView != null && mainView != null) {
            try {
                mainView.setVisibility(View.GONE);
                restoreView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                PririRaLog.printStackTrace(e);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view == actionButton) {
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchX = rawX;
                    touchY = rawY;
                    break;
                case MotionEvent.ACTION_UP:
                    sendRestoreMessage(2001, rawX, rawY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = rawX - touchX;
                    int dy = rawY - touchY;
                    touchX = rawX;
                    touchY = rawY;
                    sendRestoreMessage(2002, dx, dy);
                    break;
            }
            return false;
        }
        return false;
    }

    private void sendRestoreMessage(int what, int x, int y) {
        if (restoreHandler == null) return;
        Message msg = Message.obtain(restoreHandler, what, x, y);
        restoreHandler.sendMessage(msg);
    }

    private void sendEvent(int what, Object data) {
        if (eventHandler == null) return;
        Message msg = Message.obtain(eventHandler, what, data);
        eventHandler.sendMessage(msg);
    }

    private void sendEvent(int what) {
        sendEvent(what, null);
    }

    @Override
    public void onClick(View view) {
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        int id = view.getId();
        if (view == actionButton) {
            sendEvent(1002);
        } else if (id == ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode(""))) {
            sendEvent(1003);
        }
    }
}
