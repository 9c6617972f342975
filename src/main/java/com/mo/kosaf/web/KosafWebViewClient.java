package com.mo.kosaf.web;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mo.kosaf.ui.MainActivity;

/**
 * 메인 웹뷰의 URL 라우팅: http(s) 페이지는 웹뷰에서 열고, 그 밖의 스킴(intent://, 앱 스킴, market://)은
 * MainActivity.callApp 으로 해당 앱(미설치 시 마켓)을 연다.
 */
public class KosafWebViewClient extends WebViewClient {

    private final MainActivity activity;

    public KosafWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();

        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }

        return activity.callApp(url);
    }
}
