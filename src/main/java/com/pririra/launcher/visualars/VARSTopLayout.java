package com.pririra.launcher.visualars;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import util.ResourceUtils;

import ocs.LookupStrings;
import ocs.ToggleListener;
import ocs.SeekListener;

/**
 * VARS 상단 UI 정의
 */
public class VARSTopLayout extends LinearLayout {

    public static final int MSG_SHOW  = 40001;
    public static final int MSG_HIDE  = 40002;
    public static final int MSG_SEEK  = 40003;

    private Handler handler;
    private Context context;

    private static final int height = 84;    // 상단 바 높이

    private FrameLayout container;
    private ImageView icon;
    private SeekBar seekBar;
    private ImageButton toggleButton;

    @SuppressLint("NewApi")
    public VARSTopLayout(Context context) {
        super(context);

        // 컨텍스트를 변수에 보관
        this.context = context;

        // 가득 차는 너비 구하기
        int winWidth = ((WindowManager)context.getSystemService(LookupStrings.decode(""))).getDefaultDisplay().getWidth();

        // 가로는 화면 전체, 세로는 84로 설정한다.
        LayoutParams baseParam = new LayoutParams(winWidth, height);
        this.setLayoutParams(baseParam);

        // 인플레이션(xml에서 레이아웃 구성을 가져와 적용)
        container = (FrameLayout) LayoutInflater.from(context).inflate(ResourceUtils.getId(context, ResourceUtils.getResourceType(""), LookupStrings.decode("")), this, false);
        this.addView(container);

        // 이미지 초기화
        icon = (ImageView)this.findViewById(ResourceUtils.getId(context, ResourceUtils.getResourceType(""), LookupStrings.decode("")));
        icon.setVisibility(View.VISIBLE);

        // SeekBar 초기화
        seekBar = (SeekBar) this.findViewById(ResourceUtils.getId(context, ResourceUtils.getResourceType(""), LookupStrings.decode("")));
        seekBar.setVisibility(View.VISIBLE);
        seekBar.setSplitTrack(false);

        // Setting up seek bar functionality
        seekBar.setOnSeekBarChangeListener(new SeekListener(this));

        // 토글버튼 초기화
        toggleButton = (ImageButton) this.findViewById(ResourceUtils.getId(context, ResourceUtils.getResourceType(""), LookupStrings.decode("")));
        toggleButton.setImageResource(ResourceUtils.getId(context, ResourceUtils.getResourceType(""), LookupStrings.decode("")));

        // Setting up show or hide functionality
        toggleButton.setOnClickListener(new ToggleListener(this));
    }

    /**
     * 조작부의 표시를 전환한다.
     *
     * @param isVisible
     */
    public void setControlsVisible(boolean isVisible) {
        if (icon == null ||
                seekBar == null ||
                toggleButton == null ) {
            return;
        }

        int visibility;
        int imageResourceId;
        if (isVisible) {
            visibility = View.VISIBLE;
            imageResourceId = ResourceUtils.getId(context, ResourceUtils.getResourceType(""), LookupStrings.decode(""));
        } else {
            visibility = View.INVISIBLE;
            imageResourceId = ResourceUtils.getId(context, ResourceUtils.getResourceType(""), LookupStrings.decode(""));
        }

        icon.setVisibility(visibility);
        seekBar.setVisibility(visibility);
        toggleButton.setImageResource(imageResourceId);
        toggleButton.setVisibility(visibility);
    }

    /**
     * 아이콘과 SeekBar의 표시 여부를 지정한다.
     * @param isShow
     */
    public void setControlsShown(boolean isShow) {
        if (icon == null ||
                seekBar == null ||
                toggleButton == null) {
            return;
        }

        int visibility;
        int imageResourceId;
        if (isShow) {
            visibility = View.VISIBLE;
            imageResourceId = ResourceUtils.getId(context, ResourceUtils.getResourceType(""), LookupStrings.decode(""));
        } else {
            visibility = View.INVISIBLE;
            imageResourceId = ResourceUtils.getId(context, ResourceUtils.getResourceType(""), LookupStrings.decode(""));
        }

        this.icon.setVisibility(visibility);
        this.seekBar.setVisibility(visibility);
        this.toggleButton.setImageResource(imageResourceId);
    }

    public void setProgressFraction(float pct) {
        int percentage = (int)(pct * 100.0F);
        seekBar.setProgress(percentage);
    }

    public void clearViews() {
        handler = null;
        context = null;

        icon = null;
        seekBar = null;
        toggleButton = null;

        container = null;
    }

    /**
     * 핸들러에 메시지를 전송한다.
     *
     * @param layout
     * @param what
     */
    public static void sendMessage(VARSTopLayout layout, int what) {
        layout.sendMessage(what);
    }

    /**
     * 핸들러에 메시지와 오브젝트를 전송한다.
     *
     * @param layout
     * @param what
     * @param obj
     */
    public static void sendMessageWithObject(VARSTopLayout layout, int what, Object obj) {
        layout.postMessage(what, obj);
    }

    /**
     * 핼들러에 메시지를 전송한다.
     *
     * @param message
     */
    private void sendMessage(int message) {
        postMessage(message, null);
    }

    /**
     * 핸들러에 메시지와 오브젝트를 전송한다.
     *
     * @param message
     * @param objectToTunnel
     */
    private void postMessage(int message, Object objectToTunnel) {
        if (handler == null) {
            return;
        }
        Message msg = Message.obtain(this.handler, message, objectToTunnel);
        this.handler.sendMessage(msg);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

}
