/*
 * Builds an overlay view that hosts a JavaScript-enabled WebView above three button areas, sizes
 * it as a percentage of the screen height, and loads a page by POST. The constructor inflates the
 * layout, configures the WebView and registers a broadcast receiver. loadServiceData then checks
 * the URL, sizes the view unless full-screen mode was set through setContentHeightPercent, and
 * posts the request. A tap on any of the three buttons sends message 1000 to the Handler, and the
 * page-load callbacks pass the stored backup holder to GateController. release unregisters the
 * receiver and destroys the WebView, and is meant to be the last call on the instance.
 */
package com.pririra.service.visualars.webview;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pririra.service.visualars.webview.jsg.JSCallFun;
import com.pririra.util.PririRaLog;
import com.pririra.util.ResourceUtil;

import app.callflow.AppConfig;
import app.callflow.FeedbackReporter;
import app.callflow.GateController;
import app.callflow.PendingCallState;
import app.callflow.PopupWebChromeClient;
import app.callflow.ResultHolder;
import app.callflow.StringDecoder;
import app.callflow.StringUtil;
import app.callflow.WebLoadListener;
import app.callflow.WebViewNavigationClient;
import app.callflow.WebViewReceiver;

import org.json.JSONObject;

/**
 * 웹 화면 관련 Layout Util Class.
 */
public class WVLayout extends FrameLayout implements View.OnClickListener, View.OnTouchListener, WebLoadListener {
    private static final String TAG = StringDecoder.decode("");

    private Context context;
    private Handler handler;
    private FrameLayout rootLayout;
    private WebView webView; // webview loader
    private RelativeLayout leftButton;
    private RelativeLayout centerButton;
    private RelativeLayout rightButton;
    private WVPayloadData payloadData;
    private WebLoadListener listener;
    private WebViewReceiver actionReceiver;

    /**
     * Pixel height left for the overlay: screen height minus the bottom bar and the status bar.
     * Every sizing method recomputes it before using it.
     */
    private int availableHeight; // 오버레이에 할당된 높이
    /**
     * Converted to pixels with the display density wherever it is used, so the bar takes the same
     * physical space on any screen.
     */
    private final int barHeightDp = 46; // 하단 버튼 높이 dp
    private final String spareValue = StringDecoder.decode("");
    private final String secondaryValue = StringDecoder.decode("");

    /**
     * Holder that both load callbacks pass to GateController.loadBackup. It stays null until
     * setWVBackupServiceData stores one.
     */
    private ResultHolder backupServiceData = null;

    /**
     * Set only by setContentHeightPercent. While true, loadServiceData and
     * applyHeightPercentIfNotFull leave the current heights alone.
     */
    private boolean fullScreen = false; // 전체화면인가 아닌가!

    /**
     * Constructor.
     *
     * @param context                Application context.
     * @param payloadData Payload data.
     * @param handler                Handler to send the message.
     */
    public WVLayout(Context context, PopupWebChromeClient popupWebChromeClient, WVPayloadData payloadData, Handler handler) {
        super(context);

        // With a null context the constructor returns right after super, so every view field stays
        // null and no receiver is registered.
        if (context == null)
            return;

        this.context = context;
        this.payloadData = payloadData;

        // inflate layout.
        int idWholeLayout = ResourceUtil.getIdentifier(
                this.context,
                StringDecoder.decode(""),
                StringDecoder.decode(""));

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false and then added by hand, so rootLayout becomes the only
        // child of this FrameLayout. The findViewById calls below search that subtree.
        View view = inflater.inflate(idWholeLayout, this, false);

        rootLayout = (FrameLayout) view;
        addView(rootLayout);

        // find button.
        int idLeft = ResourceUtil.getIdentifier(
                this.context,
                StringDecoder.decode(""),
                StringDecoder.decode(""));

        // The three button areas are looked up by resource name rather than R constants. onClick
        // repeats the same lookups to tell them apart.
        leftButton = (RelativeLayout) findViewById(idLeft);
        leftButton.setClickable(true);
        leftButton.setOnClickListener(this);

        int idCenter = ResourceUtil.getIdentifier(
                this.context,
                StringDecoder.decode(""),
                StringDecoder.decode(""));

        centerButton = (RelativeLayout) findViewById(idCenter);
        centerButton.setClickable(true);
        centerButton.setOnClickListener(this);

        int idRight = ResourceUtil.getIdentifier(
                this.context,
                StringDecoder.decode(""),
                StringDecoder.decode(""));

        rightButton = (RelativeLayout) findViewById(idRight);
        rightButton.setClickable(true);
        rightButton.setOnClickListener(this);

        int idWeb = ResourceUtil.getIdentifier(
                this.context,
                StringDecoder.decode(""),
                StringDecoder.decode(""));

        webView = (WebView) findViewById(idWeb);

        // init webview.
        WebViewNavigationClient clientWebView = new WebViewNavigationClient(this);
        // Passing this as the WebLoadListener routes the client's start and finish callbacks to
        // onLoadStarted and onLoadFinished below.
        webView.setWebViewClient(clientWebView);

        if (popupWebChromeClient != null) {
            webView.setWebChromeClient(popupWebChromeClient);
        }

        // Shared call state is reset each time a new layout is built, before any page can load
        // into it.
        PendingCallState.clear();

        webView.setVerticalScrollbarOverlay(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setSupportMultipleWindows(false);
        // LOAD_NO_CACHE makes every load go to the network instead of reusing cached responses.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // Exposes a JSCallFun bound to this context to page scripts, under a decoded interface
        // name.
        webView.addJavascriptInterface(new JSCallFun(this.context), StringDecoder.decode(""));

        webView.getSettings().setDomStorageEnabled(true);
        // With MIXED_CONTENT_NEVER_ALLOW, a secure page cannot load insecure subresources.
        webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + (WVLayout.this.payloadData.getMessage()));
        // Hardware layer rendering is used only when the payload message equals a decoded value;
        // every other message, including null, gets software rendering. This line calls getMessage
        // on payloadData, so payloadData must be non-null.
        if (StringDecoder.decode("").equals(WVLayout.this.payloadData.getMessage())) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.getSettings().setTextZoom(100);

        //웹뷰의 user-agent 추출
        String userAgent = webView.getSettings().getUserAgentString();
        // Two decoded suffixes are appended to the default user agent, so the server sees the
        // stock agent plus these markers.
        webView.getSettings().setUserAgentString(userAgent + (StringDecoder.decode("")) + (StringDecoder.decode("")));

        // The payload's icon URL is passed as the value to match against the configured list that
        // enables a wide viewport.
        applyWideViewportFor(WVLayout.this.payloadData.getIconUrl());

        webView.requestFocus(View.FOCUS_DOWN);
        webView.setOnTouchListener(this);

        // A null handler leaves the field unset. Messages are then dropped until setHandler
        // supplies one.
        if (handler != null) {
            this.handler = handler;
        }

        listener = this;
        actionReceiver = new WebViewReceiver(WVLayout.this);
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver. The
        // registration holds the context until release unregisters it.
        this
                .context
                .registerReceiver(
                        actionReceiver,
                        new IntentFilter(StringDecoder.decode("")),
                        Context.RECEIVER_NOT_EXPORTED
                );
    }


    /**
     * Enables overview mode and a wide viewport when the given name appears, compared
     * case-insensitively, in a list stored under a decoded key of the nested AppConfig. An empty
     * name, a missing config or a missing key changes nothing.
     */
    private void applyWideViewportFor(final String packageName) {

        if (StringUtil.isEmpty(packageName)) {
            return;
        }

        // packageName이 있는 경우에는 설정 읽기
        AppConfig config = AppConfig.getInstance();
        // init is called on every use, so the config is loaded with this view's context before it
        // is read.
        config.init(this.context);

        // 설정값 없음
        JSONObject view = config.getNestedConfig();
        if (null == view) {
            return;
        }

        // "key가 없음"
        try {
            if (!view.has(StringDecoder.decode(""))) {
                return;
            }

            String values = view.getString(StringDecoder.decode(""));
            // String.split treats the decoded separator as a regular expression. A list with no
            // separator gives a single entry, which must then match the whole name.
            String[] packages = values.split(StringDecoder.decode(""));

            // 첫 번째로 Match 하면 적용
            for (String onePackage : packages) {
                // The first match applies the settings and returns, so duplicate entries have no
                // further effect.
                if (packageName.equalsIgnoreCase(onePackage)) {

                    // 실제 적용!!
                    if (null == webView) {
                        return;
                    }

                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(true);

                    PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + packageName);
                    return;
                }
            }
        } catch (Exception e) {
            // JSON errors from has or getString are logged and swallowed, and the WebView keeps
            // its default viewport settings.
            PririRaLog.printStackTrace(e);
        }
    }

    /**
     * Load the service data to render the view.
     */
    public void loadServiceData(ResultHolder holder) {
        // A null holder, an empty URL and a URL without one of the two accepted prefixes are each
        // reported through FeedbackReporter and stop the load. Nothing is sized or posted in those
        // cases.
        if (holder == null) {
            FeedbackReporter.reportWebViewError(context, StringDecoder.decode(""), StringDecoder.decode(""), payloadData);
            return;
        }

        // getResult is dereferenced without a check, so a holder must always carry a result.
        String url = holder.getResult().getUrl();

        // url 유효성 체크
        if (StringUtil.isEmpty(url)) {
            FeedbackReporter.reportWebViewError(context, StringDecoder.decode(""), StringDecoder.decode(""), payloadData);
            return;
        }
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + holder.getResult().toString());

        // Only URLs that begin with one of two decoded prefixes pass; anything else is reported
        // and dropped.
        if (!(url.startsWith(StringDecoder.decode("")) || url.startsWith(StringDecoder.decode("")))) {
            FeedbackReporter.reportWebViewError(context, StringDecoder.decode(""), StringDecoder.decode(""), payloadData);
            return;
        }


        // This block is the same sizing logic as applyHeightPercentIfNotFull, with the percentage
        // taken from the result's size field.
        if (!fullScreen) { // 전체화면 처리 하지 않았을경우 처리하기
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(StringDecoder.decode("")))
                    .getDefaultDisplay()
                    .getMetrics(displaymetrics);

            int height = displaymetrics.heightPixels;
            int dpBarHeight = (int) context // 하단 바 높이
                    .getResources()
                    .getDisplayMetrics()
                    .density
                    * barHeightDp;

            // Example: heightPixels 2400 at density 3.0 gives a bar of 46 × 3.0 = 138 px. With a
            // 72 px status bar, availableHeight is 2400 − 138 − 72 = 2190.
            availableHeight = height - dpBarHeight - getStatusBarHeight(); // 오버레이에 할당된 높이

            String percentString = holder.getResult().getSize(); // 화면 백분율

            int percent = 0;
            if (StringUtil.isEmpty(percentString)) { // 전문에 들어있지 않으면 기본값 적용
                percent = Integer.parseInt(StringDecoder.decode(""));
            } else {
                // A non-numeric size makes Integer.parseInt throw NumberFormatException, which
                // this method does not catch.
                percent = Integer.parseInt(percentString);
            }

            // Values above a decoded upper bound, and values of zero or less, are replaced by
            // decoded constants before the height is computed.
            if (percent > Integer.parseInt(StringDecoder.decode(""))) { // 방어적 처리 (상한)
                percent = Integer.parseInt(StringDecoder.decode(""));
            } else if (percent <= 0) {                       // 방어적 처리 0% 초과로
                percent = Integer.parseInt(StringDecoder.decode(""));
            }

            float percentage = (float) (percent / 100.0);

            // Continuing the example, a size of 50 gives 0.5 × 2190 = 1095 px. The cast truncates,
            // so 33% of 2190 (722.7) becomes 722.
            int heightWebP = (int) (availableHeight * percentage); // 웹뷰 높이

            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + height);
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + availableHeight);
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + heightWebP);
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + getNavigationBarHeight());

            // Below 100, the root wraps its content and the WebView gets the exact pixel height.
            // At exactly 100, both fill their parent. A clamped value above 100 matches neither
            // branch and leaves the previous heights in place.
            if (percent < 100) {
                // 100퍼센트보다 작으면 루트 레이아웃 높이를 WRAP_CONTENT로 변경
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
                layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                rootLayout.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                layoutParams2.height = heightWebP;
                webView.setLayoutParams(layoutParams2);
            } else if (percent == 100) {
                // 100퍼센트면 레이아웃 페어런트 사이즈는 화면 전체로 확장하고
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
                layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                rootLayout.setLayoutParams(layoutParams);

                // 100퍼센트면 웹뷰 높이도 모두 맞춰야한다.
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                layoutParams2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                webView.setLayoutParams(layoutParams2);
            }
        }

        webView.setOnTouchListener(this);
        // resumeTimers acts on every WebView in the process, not just this one, and restarts
        // JavaScript timers that an earlier pause may have stopped.
        webView.resumeTimers();

        // The URL is split at the first decoded delimiter. Everything before it is the POST target
        // and everything after it is sent as the request body.
        int hasDelimiter = url.indexOf(StringDecoder.decode(""));

        // 파라미터가 없음
        if (hasDelimiter < 0) {
            // Without a delimiter, the request is a POST with no body.
            webView.postUrl(url, null);

        } else {
            String newUrl = url.substring(0, hasDelimiter);
            String query = url.substring(hasDelimiter + 1);

            // getBytes uses the platform default charset to encode the body. For example, a/b?x=1
            // would post x=1 to a/b, if the delimiter were "?".
            webView.postUrl(newUrl, query.getBytes());
        }
    }

    public WebView getWebview() {
        return webView;
    }

    /**
     * The static accessors return the live fields with no copy. After release, context and webView
     * are null, and so is listener when a receiver had been registered.
     */
    public static Context getContextOf(WVLayout layout) {
        return layout.context;
    }

    public static WebView getWebViewOf(WVLayout layout) {
        return layout.webView;
    }

    public static WVPayloadData getPayloadDataOf(WVLayout layout) {
        return layout.payloadData;
    }

    public static WebLoadListener getListenerOf(WVLayout layout) {
        return layout.listener;
    }

    /**
     * 사용자 웹뷰의 백그라운드 화면의 비율을 적용시킨다.
     *
     * @param percentString: 화면 백분율
     */
    public void setContentHeightPercent(String percentString, boolean isFullScreen) {
        // The flag is stored before resizing, and this method resizes whatever the flag's value.
        // The flag only makes later calls to loadServiceData and applyHeightPercentIfNotFull skip
        // their sizing.
        this.fullScreen = isFullScreen;

        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + percentString);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(StringDecoder.decode("")))
                .getDefaultDisplay()
                .getMetrics(displaymetrics);

        int height = displaymetrics.heightPixels;
        int dpBarHeight = (int) context // 하단 바 높이
                .getResources()
                .getDisplayMetrics()
                .density
                * barHeightDp;

        // Computed the same way as in loadServiceData; see the worked example there. The screen
        // metrics are read fresh on each call, so a rotation is reflected.
        availableHeight = height - dpBarHeight - getStatusBarHeight(); // 오버레이에 할당된 높이

        int percent = 0;
        if (StringUtil.isEmpty(percentString)) { // 전문에 들어있지 않으면 기본값 적용
            percent = Integer.parseInt(StringDecoder.decode(""));
        } else {
            // A non-numeric percentString throws NumberFormatException here, before any layout
            // parameters change.
            percent = Integer.parseInt(percentString);
        }

        if (percent > Integer.parseInt(StringDecoder.decode(""))) { // 방어적 처리 (상한)
            percent = Integer.parseInt(StringDecoder.decode(""));
        } else if (percent <= 0) {                       // 방어적 처리 0% 초과로
            percent = Integer.parseInt(StringDecoder.decode(""));
        }

        float percentage = (float) (percent / 100.0);

        int heightWebP = (int) (availableHeight * percentage); // 웹뷰 높이

        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + height);
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + availableHeight);
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + heightWebP);
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + getNavigationBarHeight());

        // Same branches as in loadServiceData: below 100 the WebView gets an exact pixel height
        // inside a wrapping root, at 100 both match their parent.
        if (percent < 100) {
            // 100퍼센트보다 작으면 루트 레이아웃 높이를 WRAP_CONTENT로 변경
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
            layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            rootLayout.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) webView.getLayoutParams();

            layoutParams2.height = heightWebP;
            webView.setLayoutParams(layoutParams2);

        } else if (percent == 100) {
            // 100퍼센트면 레이아웃 페어런트 사이즈는 화면 전체로 확장하고
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            rootLayout.setLayoutParams(layoutParams);

            // 100퍼센트면 웹뷰 높이도 모두 맞춰야한다.
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            layoutParams2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            webView.setLayoutParams(layoutParams2);

        }
    }

    /**
     * Resizes with the given percentage only while fullScreen is false, so a full-screen layout
     * set earlier is not shrunk by a later height update.
     */
    public void applyHeightPercentIfNotFull(final String heightPercent) {

        if (fullScreen) {
            return;
        }

        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + heightPercent);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(StringDecoder.decode("")))
                .getDefaultDisplay()
                .getMetrics(displaymetrics);

        int height = displaymetrics.heightPixels;
        int dpBarHeight = (int) context // 하단 바 높이
                .getResources()
                .getDisplayMetrics()
                .density
                * barHeightDp;

        // The available height is recomputed here rather than reused, because the screen metrics
        // may have changed since the last sizing.
        availableHeight = height - dpBarHeight - getStatusBarHeight(); // 오버레이에 할당된 높이

        int percent = 0;
        if (StringUtil.isEmpty(heightPercent)) { // 전문에 들어있지 않으면 기본값 적용
            percent = Integer.parseInt(StringDecoder.decode(""));
        } else {
            percent = Integer.parseInt(heightPercent);
        }

        if (percent > Integer.parseInt(StringDecoder.decode(""))) { // 방어적 처리 (상한)
            percent = Integer.parseInt(StringDecoder.decode(""));
        } else if (percent <= 0) {                       // 방어적 처리 0% 초과로
            percent = Integer.parseInt(StringDecoder.decode(""));
        }

        float percentage = (float) (percent / 100.0);

        int heightWebP = (int) (availableHeight * percentage); // 웹뷰 높이

        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + height);
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + availableHeight);
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + heightWebP);
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + getNavigationBarHeight());

        // An empty heightPercent falls back to the decoded default, then the same clamping and
        // branching as the other sizing paths apply.
        if (percent < 100) {
            // 100퍼센트보다 작으면 루트 레이아웃 높이를 WRAP_CONTENT로 변경
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
            layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            rootLayout.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) webView.getLayoutParams();

            layoutParams2.height = heightWebP;
            webView.setLayoutParams(layoutParams2);

        } else if (percent == 100) {
            // 100퍼센트면 레이아웃 페어런트 사이즈는 화면 전체로 확장하고
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            rootLayout.setLayoutParams(layoutParams);

            // 100퍼센트면 웹뷰 높이도 모두 맞춰야한다.
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            layoutParams2.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            webView.setLayoutParams(layoutParams2);
        }
    }

    /**
     * Lays the overlay out again.
     */
    public void refresh() {
        // requestLayout makes new LayoutParams take effect in a measure pass, and invalidate
        // forces a redraw of the current frame.
        requestLayout();
        invalidate();
    }

    /**
     * 사용자 웹뷰의 가시화 여부를 설정한다.
     *
     * @param isVisible: 사용자 웹뷰의 가시화 여부
     */
    public void setViewVisible(final boolean isVisible) {

        if (isVisible) {
            rootLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE still takes up layout space, so the overlay keeps its size and position
            // while hidden; GONE would collapse it.
            rootLayout.setVisibility(View.INVISIBLE); // gone X
        }
    }

    /**
     * Clears the references this view holds. After it runs, context, webView and rootLayout are
     * null, and the methods that use them are to be called only before release.
     */
    public void release() {
        if (actionReceiver != null) {
            // Unregistering with the same context that registered the receiver undoes the
            // registration made in the constructor.
            context.unregisterReceiver(actionReceiver);
            listener = null;
        }
        handler = null;

        context = null;

        if (webView != null) {
            // destroy frees the WebView's native resources. The view is kept as a child of
            // rootLayout, but the fields pointing to it are cleared.
            webView.destroy();
        }
        webView = null;
        leftButton = null;
        centerButton = null;
        rightButton = null;
        rootLayout = null;
    }

    /**
     * On click event.
     */
    @Override
    public void onClick(final View view) {

        int id = view.getId();
        boolean isButtonClick = false;

        // Each click looks the three IDs up again by name, which uses the context, so a click must
        // arrive before release.
        int idLeft = ResourceUtil.getIdentifier(
                context,
                StringDecoder.decode(""),
                StringDecoder.decode(""));

        if (id == idLeft) {
            isButtonClick = true;
        }

        int idCenter = ResourceUtil.getIdentifier(
                context,
                StringDecoder.decode(""),
                StringDecoder.decode(""));

        if (id == idCenter) {
            isButtonClick = true;
        }

        int idRight = ResourceUtil.getIdentifier(
                context,
                StringDecoder.decode(""),
                StringDecoder.decode(""));

        if (id == idRight) {
            isButtonClick = true;
        }

        // All three buttons send the same message code, 1000, with no object, so the handler
        // cannot tell which one was pressed.
        if (isButtonClick) { // 3개의 버튼 중 아무거나 누르면 핸들러에 메시지 전달
            int messageId = 1000;
            postMessage(messageId);
        }
    }

    /**
     * Set the message Handler here.
     *
     * @param handler Handler to receive the message.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Method that sends a message to the handler.
     *
     * @param message Message type.
     * @param object  Object needs to be deliver.
     */
    private void sendMessage(int message, Object object) {
        // Without a handler the message is silently dropped.
        if (handler == null) {
            return;
        }

        Message msg = null;
        // Message.obtain takes a message from the shared pool and sets its target to handler, so
        // handler.sendMessage queues it on that handler's looper.
        msg = Message.obtain(handler, message, object);
        handler.sendMessage(msg);
    }

    /**
     * Method that sends a message to the handler.
     *
     * @param message Message type.
     */
    private void postMessage(int message) {

        sendMessage(message, null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On press and release, the touched view asks for focus if it lacks it, so the WebView
        // holds focus when it gets the event.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            if (!v.hasFocus()) {
                v.requestFocus();
            }
        }

        // Returning false leaves the event unconsumed, so the WebView still scrolls and handles
        // taps as usual.
        return false;
    }

    private boolean needsNavigationBar() {
        boolean returnValue = false;

        int id = context.getResources()
                .getIdentifier(
                        StringDecoder.decode(""),
                        StringDecoder.decode(""),
                        StringDecoder.decode(""));

        if (id > 0) {
            returnValue = (context.getResources().getBoolean(id));
        } else {
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
            returnValue = (!hasBackKey || !hasHomeKey);
        }

        return returnValue;
    }

    /**
     * Returns 0 when the context is null, when the screen is classed XLARGE, or when the dimension
     * resource is not found. Otherwise it returns the resource height in pixels.
     */
    private int getStatusBarHeight() {
        int result = 0;

        if (context == null)
            return result;

        if (((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
            int resourceId = context.getResources().getIdentifier(
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""));

            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }

        return result;
    }

    /**
     * Uses the same lookup rules as getStatusBarHeight with a different decoded resource name. Its
     * result is only written to the log.
     */
    private int getNavigationBarHeight() {
        int result = 0;

        if (context == null)
            return result;

        if (((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
            int resourceId = context.getResources().getIdentifier(
                    StringDecoder.decode(""),
                    StringDecoder.decode(""),
                    StringDecoder.decode(""));

            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }

        return result;
    }

    /**
     * Stores the holder that the load callbacks pass on. A null argument clears any previously
     * stored holder.
     */
    public void setWVBackupServiceData(ResultHolder data) {

        if (data == null) {
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
            backupServiceData = null;
            return;
        }

        // The log line calls getResult on the holder, so a non-null holder must always carry a
        // result.
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + data.getResult().toString());
        backupServiceData = data;
    }

    // Back ground view의 onLoadStarted, onLoadFinished 대응
    @Override
    public void onLoadStarted() {
        // Both load callbacks forward the same stored holder, possibly null, so a load that
        // reports both start and finish hands it to GateController twice.
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        // 백업 서비스 데이터를 전달
        GateController.loadBackup(backupServiceData);
    }

    @Override
    public void onLoadFinished() {
        // Reads backupServiceData at call time, so a holder set during a load is the one passed
        // when the load finishes.
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        // 백업 서비스 데이터를 전달
        GateController.loadBackup(backupServiceData);
    }
}
