package com.pririra.launcher.visualars;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririra.util.ResourceUtil;

import app.callflow.StringDecoder;

/**
 * বটম বার
 *
 * 텍스트 출력 담당
 */
public class VARSBottomLayout extends LinearLayout {
    private static final int height = 30;			// 하단 바 높이

    private TextView textView;
    private LinearLayout layout;
    private FrameLayout container;
    private String[] texts;
    private String colorName;
    private int textIndex = 0;

    /**
     * ডিফল্ট কন্সট্রাক্টর
     */
    public VARSBottomLayout(Context context) {
        super(context);

        int textsId = ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode(""));
        texts = context.getResources().getStringArray(textsId);

        int colorNameId = ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode(""));
        colorName = context.getResources().getString(colorNameId);

        // 가득 차는 너비 구하기
        int winWidth = ((WindowManager)context.getSystemService(StringDecoder.decode(""))).getDefaultDisplay().getWidth();

        // 가로는 화면 전체, 세로는 30으로 설정한다.
        LayoutParams baseParam = new LayoutParams(winWidth, height);
        this.setLayoutParams(baseParam);

        // 인플레이션(xml에서 레이아웃 구성을 가져와 적용)
        container = (FrameLayout) LayoutInflater.from(context).inflate(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")), this, false);
        this.addView(container);

        // 레이아웃 참조
        layout = (LinearLayout) this.findViewById(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));

        // 텍스트 초기화
        textView = (TextView)this.findViewById(ResourceUtil.getIdentifier(context, StringDecoder.decode(""), StringDecoder.decode("")));
        textView.setVisibility(View.VISIBLE);
        textView.setTextColor(Color.parseColor(colorName));
        textView.setText(this.texts[this.textIndex]);
        textView.setSelected(true);
    }

    /**
     * 텍스트를 초기화한다.
     */
    public void resetText() {
        if (textView == null) {
            return;
        }
        if (!textView.isShown()) {
            return;
        }
        this.textIndex = 0;
        this.textView.setText(this.texts[this.textIndex]);
    }

    /**
     * 텍스트 영역을 보이거나 숨김지정한다.
     *
     * @param isVisible
     */
    public void setTextVisible(boolean isVisible) {
        if (textView == null) {
            return;
        }

        if (isVisible) {
            this.textView.setVisibility(View.VISIBLE);
        } else {
            this.textView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 다음 텍스트를 보여준다.
     */
    public void showNextText() {
        if (textView == null) {
            return;
        }
        if (!textView.isShown()) {
            return;
        }

        this.textIndex++;
        if (this.textIndex == this.texts.length) {
            this.textIndex = 0;
        }
        this.textView.setText(this.texts[this.textIndex]);
    }

    /**
     * 인수의 텍스트를 화면에 표시한다.
     * @param text
     */
    public void setText(String text) {
        if (textView == null) {
            return;
        }
        if (!textView.isShown()) {
            return;
        }
        textView.setText(text);
    }

    public void clearViews() {
        this.textView = null;
        this.container = null;
    }

}
