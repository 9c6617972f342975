package com.pririra.service.tappay.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareClassic;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velderia.cellfie.entry.data.ReturnData;
import com.velderia.cellfie.entry.deviceManagement.CheckIntegrity;
import com.velderia.cellfie.entry.payment.PayOn;
import com.pririra.service.tappay.jsp.JSCallFun_NFC;
import com.pririra.service.visualars.webview.WVPayloadData;
import com.pririra.util.PririRaLog;
import com.pririra.util.ResourceUtil;

import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.concurrent.Flow;

import app.callflow.UrlMatcher;
import app.callflow.PopupWebChromeClient;
import app.callflow.CryptoConfig;
import app.callflow.Callback2;
import app.callflow.DeviceInfo;
import app.callflow.StringDecoder;
import app.callflow.StringPair;
import app.callflow.MessageType;
import app.callflow.CellfieCallback;
import app.callflow.PaymentEventSubscriber;
import app.callflow.TapPayStatusTask;
import app.callflow.TapPayUrlLoader;
import app.callflow.NfcFeedbackSender;
import app.callflow.RequestRetrier;
import app.callflow.TapPayTtsInitListener;
import app.callflow.FeedbackReporter;
import app.callflow.TapPayResultReceiver;
import app.callflow.TapPayStateReceiver;
import app.callflow.AppConfig;
import app.callflow.FinishReceiver;
import app.callflow.PublicKeyCallback2;
import app.callflow.TapPayWebViewClient;
import app.callflow.LogPayloadBuilder;
import app.callflow.PaymentPrefs;
import app.callflow.CallStateMonitor2;
import app.callflow.TapPaySubscriber3;
import app.callflow.TapPayEntryCallback2;
import app.callflow.OverlayStyle;
import app.callflow.PhoneCallListener;
import app.callflow.PageLoader;
import app.callflow.NfcUrlLoader;
import app.callflow.TapPayHandler;
import app.callflow.CryptoUtil;
import app.callflow.ConfigFetchThread;
import app.callflow.EventPublisher;
import app.callflow.TapPayActionReceiver;
import app.callflow.TapPayCallStateListener;
import app.callflow.StringUtil;
import app.callflow.ScheduledWebTask;
import app.callflow.Constants2;

import org.json.JSONObject;

public class TapPayActivity extends Activity implements Callback2 {

    private Context appContext;

    // NFC
    private PendingIntent pendingIntent;
    private NfcAdapter nfcAdapter;
    private IntentFilter[] intentFilters;
    private String[][] techLists;
    private String pendingAction;


    // WebView 관련 정보
    private WebView webView;
    private String requestUrl;
    private Bundle savedState;
    private String savedUrl;
    private String returnUrl;
    private int backState = -1;
    private String pageTitle;

    private byte[] imageBytes;

    // 결과를 전달 받기 위한 객체 생성
    private Callback2 listener = null;
    private TapPayResultReceiver receiver = null;
    private PayOn payOn = null;

    private JSONObject jsonPayload = null;
    private WVPayloadData payload = null;


    // 진동 및 TTS
    private Vibrator vibrator = null;
    private TextToSpeech tts = null;

    private TapPayStateReceiver screenReceiver = null;

    private boolean inProgress = false;
    private boolean dualMode = false;
    private boolean paused = false;

    private String lastMessage = null;

    private static Handler activityHandler = null;

    private boolean launchedFromNfc = false;
    private boolean fromNfcTag = false;
    private boolean ttsReady = false;

    private boolean skipResume = false;
    private boolean loadingPending = false;


    private String pendingValue;
    private OverlayStyle payParams;
    private Boolean flag = true;

    private Intent currentIntent = null;

    private CallStateMonitor2 telephonyCallback;
    private TelephonyManager telephonyManager;
    private final PhoneStateListener phoneStateListener = new PhoneCallListener(this);
    private final BroadcastReceiver localReceiver = new TapPayActionReceiver(this);
    private Flow.Subscriber resumeSubscriber = null;
    private final BroadcastReceiver intentReceiver = new FinishReceiver(this);
    private Flow.Subscriber createSubscriber = null;
    private final Handler uiHandler = new TapPayHandler(this, Looper.getMainLooper());

    private static Handler callbackHandler = null;


    public static final String LOG_TAG = StringDecoder.decode("");

    public static WebView getWebView(TapPayActivity activity) {
        return activity.webView;
    }

    public static Context getAppContext(TapPayActivity activity) {
        return activity.appContext;
    }

    public static WVPayloadData getPayload(TapPayActivity activity) {
        return activity.payload;
    }

    public static NfcAdapter getNfcAdapter(TapPayActivity activity) {
        return activity.nfcAdapter;
    }

    public static TextToSpeech getTts(TapPayActivity activity) {
        return activity.tts;
    }

    public static boolean setTtsReady(TapPayActivity activity, boolean ready) {
        activity.ttsReady = ready;
        return ready;
    }

    public static Vibrator getVibrator(TapPayActivity activity) {
        return activity.vibrator;
    }

    public static Bundle getSavedState(TapPayActivity activity) {
        return activity.savedState;
    }

    public static String getPendingValue(TapPayActivity activity) {
        return activity.pendingValue;
    }

    public static void postWebTask(TapPayActivity activity, Bundle savedState) {
        activity.restoreOrStart(savedState);
    }

    public static void handleNotification(TapPayActivity activity, Bundle bundle) {
        activity.dispatchMessage(bundle);
    }

    public static void handleResultCode(TapPayActivity activity, int resultCode) {
        activity.handleResultCode(resultCode);
    }

    public static void runIntegrityCheck(TapPayActivity activity) {
        activity.checkIntegrity2();
    }

    public static void startVibrationPattern(TapPayActivity activity) {
        activity.vibrateWaveform();
    }

    public static Context getFeedbackContext(TapPayActivity activity) {
        return activity.appContext;
    }

    public static WVPayloadData getFeedbackParams(TapPayActivity activity) {
        return activity.payload;
    }

    public static String getStatusCallbackName(TapPayActivity activity) {
        return activity.pendingAction;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

        savedState = savedInstanceState;
        unregisterScreenReceiver();

        appContext = getApplicationContext();
        if (CryptoConfig.isAllowed(appContext)) {
            new ConfigFetchThread(appContext, StringDecoder.decode(""), uiHandler, true).start();
        } else {
            new ConfigFetchThread(appContext, StringDecoder.decode(""), uiHandler, true).start();
        }

        listener = this;
        receiver = new TapPayResultReceiver(this);

        if (savedInstanceState == null) {
            try {
                listener = this;
                receiver = new TapPayResultReceiver(this);

                currentIntent = getIntent();
                requestUrl = currentIntent.getStringExtra(StringDecoder.decode(""));
                returnUrl = currentIntent.getStringExtra(StringDecoder.decode(""));
                imageBytes = currentIntent.getByteArrayExtra(StringDecoder.decode(""));
                launchedFromNfc = currentIntent.getBooleanExtra(StringDecoder.decode(""), false);
                fromNfcTag = currentIntent.getBooleanExtra(StringDecoder.decode(""), false);

                if (Build.VERSION.SDK_INT >= 34) {
                    payload = currentIntent.getParcelableExtra(StringDecoder.decode(""), WVPayloadData.class);
                } else if (Build.VERSION.SDK_INT == 33) {
                    payload = currentIntent.getParcelableExtra(StringDecoder.decode(""));
                } else {
                    Bundle bundle = currentIntent.getBundleExtra(StringDecoder.decode(""));
                    if (bundle != null) {
                        payload = bundle.getParcelable(StringDecoder.decode(""));
                    }
                }
            } catch (Exception exception) {
                payload = null;
            }
        } else {
            try {
                savedUrl = savedInstanceState.getString(StringDecoder.decode(""));
                requestUrl = savedInstanceState.getString(StringDecoder.decode(""));
                returnUrl = savedInstanceState.getString(StringDecoder.decode(""));
                imageBytes = savedInstanceState.getByteArray(StringDecoder.decode(""));
                launchedFromNfc = savedInstanceState.getBoolean(StringDecoder.decode(""), false);
                fromNfcTag = savedInstanceState.getBoolean(StringDecoder.decode(""), false);

                if (savedInstanceState.containsKey(StringDecoder.decode(""))) {
                    if (Build.VERSION.SDK_INT >= 33) {
                        try {
                            payload = savedInstanceState.getParcelable(StringDecoder.decode(""), WVPayloadData.class);
                        } catch (Exception exception) {
                            payload = null;
                        }
                    } else {
                        payload = savedInstanceState.getParcelable(StringDecoder.decode(""));
                    }
                }
            } catch (Exception exception) {
                payload = null;
            }
        }


        vibrator = (Vibrator) getSystemService(StringDecoder.decode(""));

        setupNfc();
        setupWebView();

        if (Build.VERSION.SDK_INT >= 33) {
            if (createSubscriber == null) {
                createSubscriber = new TapPaySubscriber3(this);
            }
            EventPublisher.getInstance().subscribe(this.createSubscriber);
        } else {
            LocalBroadcastManager.getInstance(this).registerReceiver(intentReceiver, new IntentFilter(StringDecoder.decode("")));
        }
    }


    private void restoreOrStart(Bundle savedInstanceState) {

        if (savedInstanceState == null) {
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

            if (currentIntent == null) {
                reportPaymentResult(StringDecoder.decode(""), StringDecoder.decode(""));
                return;
            }


            if (payload == null) {
                if (!isFinishing())
                    finishAndRemoveTask();

                return;
            }

            PaymentPrefs paymentPrefs = PaymentPrefs.getInstance();
            paymentPrefs.initialize(appContext);

            if (!paymentPrefs.isComplete()) {
                NfcFeedbackSender feedbackSender = new NfcFeedbackSender(appContext, payload);
                feedbackSender.setRequestData(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), "", "");
                feedbackSender.send();
            }

            StringBuffer urlBuffer = new StringBuffer();
            try {
                String bigText = payload.getBigText();
                urlBuffer.append(bigText);
                urlBuffer.append(StringDecoder.decode("") + URLEncoder.encode(paymentPrefs.getSessionToken(), StringDecoder.decode("")));
                urlBuffer.append(StringDecoder.decode("") + payload.getIconUrl());
                urlBuffer.append(StringDecoder.decode("") + payload.getExtra());
                urlBuffer.append(StringDecoder.decode(""));
                urlBuffer.append(StringDecoder.decode("") + getApplicationContext().getPackageName());
                urlBuffer.append(StringDecoder.decode(""));
                String number = buildQueryPart(paymentPrefs.getPhoneNumber());
                urlBuffer.append(StringDecoder.decode("") + (number != null ? URLEncoder.encode(number) : number));
                urlBuffer.append(StringDecoder.decode("") + paymentPrefs.getDeviceId());

                if (!StringUtil.isEmpty(returnUrl)) {
                    urlBuffer.append(StringDecoder.decode("") + URLEncoder.encode(returnUrl, StringDecoder.decode("")));
                }
            } catch (Exception exception) {
                PririRaLog.printStackTrace(exception);
                NfcFeedbackSender feedbackSender = new NfcFeedbackSender(appContext, payload);
                feedbackSender.setRequestData(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), "", "");
                feedbackSender.send();
            }

            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + urlBuffer.toString());
            int end = urlBuffer.toString().indexOf(StringDecoder.decode(""));
            if (end < 0) {
                webView.postUrl(urlBuffer.toString(), null);
            } else {
                String url = urlBuffer.toString().substring(0, end);
                String postData = urlBuffer.toString().substring(end + 1);
                webView.postUrl(url, postData.getBytes());
            }
        } else {
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
            if (payload == null) {
                return;
            }
            webView.restoreState(savedInstanceState);
        }

        // A new intent starts the screen again: the engine, receiver and call listener it had
        // are released first.
        if (tts != null) {
            tts.shutdown();
        }
        tts = new TextToSpeech(this, new TapPayTtsInitListener(this));

        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

        ImageView imgAdvertising = findViewById(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")));
        imgAdvertising.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));

        startFadeIn();

        unregisterScreenReceiver();
        screenReceiver = new TapPayStateReceiver(this, null);
        registerReceiver(screenReceiver, new IntentFilter(StringDecoder.decode("")), Context.RECEIVER_EXPORTED);
        //전화기 정보 조회 및 호의 정보 확인 이벤트 처리
        registerPhoneListener();
        vibrator.cancel();
        vibrator.vibrate(VibrationEffect.createOneShot(300, 50));

    }


    private void dispatchMessage(Bundle bundle) {
        int type = bundle.getInt(StringDecoder.decode(""), -1);

        if (type == MessageType.CHECK_NFC.ordinal()) {
            String url = bundle.getString(StringDecoder.decode(""));
            postWebAction(url);
        } else if (type == MessageType.REQUEST_NFC_SETTING.ordinal()) {
            String url = bundle.getString(StringDecoder.decode(""));
            requestNfcEnable(url);
        } else if (type == MessageType.NFC_TAG.ordinal()) {
            String url = bundle.getString(StringDecoder.decode(""));
            String text = bundle.getString(StringDecoder.decode(""));
            startPayment(url, text);
        } else if (type == MessageType.FAILURE.ordinal()) {
            String text = bundle.getString(StringDecoder.decode(""));
            reportFailure(text);
        } else if (type == MessageType.NOTIFY_FAILURE.ordinal()) {
            String code = bundle.getString(StringDecoder.decode(""));
            String text = bundle.getString(StringDecoder.decode(""));
            reportPaymentResult(code, text);
        } else if (type == MessageType.START_TTS.ordinal()) {
            String text = bundle.getString(StringDecoder.decode(""));
            speakText(text);
        } else if (type == MessageType.STOP_TTS.ordinal()) {
            stopSpeech();
        } else if (type == MessageType.WEB_MESSAGE.ordinal()) {
            String text = bundle.getString(StringDecoder.decode(""));
            postWebMessage(text);
        } else if (type == MessageType.OPEN_URL.ordinal()) {
            String text = bundle.getString(StringDecoder.decode(""));
            openExternalUrl(text);
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {

        webView = findViewById(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")));
        TapPayWebViewClient webViewClient = new TapPayWebViewClient(this);
        webView.setWebViewClient(webViewClient);
        PopupWebChromeClient popupChromeClient = new PopupWebChromeClient(this);
        webView.setWebChromeClient(popupChromeClient);

        webView.setVerticalScrollbarOverlay(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

        webView.addJavascriptInterface(new JSCallFun_NFC(this), StringDecoder.decode(""));
        webView.getSettings().setDomStorageEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        webView.getSettings().setTextZoom(100);
        String newUA = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(newUA + StringDecoder.decode("") + StringDecoder.decode(""));
        webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
    }

    /**
     * 새롭게 들어온 Intent 처리
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

        currentIntent = getIntent();
        if (currentIntent != null) {
            requestUrl = currentIntent.getStringExtra(StringDecoder.decode(""));
            returnUrl = currentIntent.getStringExtra(StringDecoder.decode(""));
            imageBytes = currentIntent.getByteArrayExtra(StringDecoder.decode(""));
            launchedFromNfc = currentIntent.getBooleanExtra(StringDecoder.decode(""), false);
            fromNfcTag = currentIntent.getBooleanExtra(StringDecoder.decode(""), false);

            if (Build.VERSION.SDK_INT >= 34) {
                payload = currentIntent.getParcelableExtra(StringDecoder.decode(""), WVPayloadData.class);
            } else if (Build.VERSION.SDK_INT == 33) {
                payload = currentIntent.getParcelableExtra(StringDecoder.decode(""));
            } else {
                Bundle bundle = currentIntent.getBundleExtra(StringDecoder.decode(""));
                payload = bundle != null ? bundle.getParcelable(StringDecoder.decode("")) : null;
            }

            if (returnUrl != null) {
                webView.resumeTimers();
                restoreOrStart(savedState);
            }

        }

        String retryUrl = intent.getStringExtra(StringDecoder.decode(""));
        if (retryUrl != null && webView != null && !StringUtil.isEmpty(retryUrl)) {
            int end = retryUrl.indexOf(StringDecoder.decode(""));

            if (end < 0) {
                webView.postUrl(retryUrl, null);
            } else {
                String url = retryUrl.substring(0, end);
                String postData = retryUrl.substring(end + 1);
                webView.postUrl(url, postData.getBytes());
            }

            skipResume = true;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(StringDecoder.decode(""), requestUrl);
        outState.putString(StringDecoder.decode(""), savedUrl);
        outState.putString(StringDecoder.decode(""), returnUrl);
        outState.putByteArray(StringDecoder.decode(""), imageBytes);
        outState.putBoolean(StringDecoder.decode(""), launchedFromNfc);
        outState.putBoolean(StringDecoder.decode(""), fromNfcTag);
        if (payload != null)
            outState.putParcelable(StringDecoder.decode(""), payload);

        // Save the current WebView state.
        webView.saveState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        IntentFilter filter = new IntentFilter();
        filter.addAction(StringDecoder.decode(""));
        registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);

        if (Build.VERSION.SDK_INT >= 33) {
            if (resumeSubscriber == null) {
                resumeSubscriber = new PaymentEventSubscriber(this);
            }
            EventPublisher.getInstance().subscribe(this.resumeSubscriber);
        } else {
            LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, new IntentFilter(StringDecoder.decode("")));
        }

        loadingPending = false;
        paused = false;

        if (skipResume) {
            skipResume = false;
            return;
        }

        if (nfcAdapter != null) {
            try {
                nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
            } catch (Exception exception) {
                PririRaLog.printStackTrace(exception);
            }
        }

        if (activityHandler != null && launchedFromNfc) {
            if (fromNfcTag) {
                Message msg = Message.obtain(activityHandler, 6, null);
                activityHandler.sendMessage(msg);
            } else {
                Message msg = Message.obtain(activityHandler, 5, null);
                activityHandler.sendMessage(msg);
            }
        }
    }


    private void setupNfc() {
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(getApplicationContext(), getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
        intentFilters = new IntentFilter[]{new IntentFilter(StringDecoder.decode(""))};
        techLists = new String[][]{{MifareClassic.class.getName()}};
    }

    @Override
    public void onPause() {
        super.onPause();
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));


        if (Build.VERSION.SDK_INT >= 33) {
            if (resumeSubscriber != null) {
                resumeSubscriber.onComplete();
            }

        } else {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        }

        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
        }

        if (nfcAdapter != null) {
            try {
                nfcAdapter.disableForegroundDispatch(this);
            } catch (Exception exception) {
                PririRaLog.printStackTrace(exception);
            }
        }

        paused = true;
    }


    public static void setCallbackHandler(Handler mHandler) {
        callbackHandler = mHandler;
    }

    private void startFadeIn() {
        try {
            final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(500);
            AnimationSet set = new AnimationSet(false);
            set.addAnimation(animation);
            webView.startAnimation(set);
        } catch (Exception e) {
            PririRaLog.e(StringDecoder.decode(""), e.getMessage());
        }
    }


    @Override
    public void onRestart() {
        super.onRestart();
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
    }

    public static void setActivityHandler(Handler handler) {
        activityHandler = handler;
    }

    @SuppressLint({"UnsafeIntentLaunch", "MissingPermission"})
    private void registerPhoneListener() {
        String imsi = payload.getImageUrl();
        telephonyManager = DeviceInfo.getTelephonyForNumber(appContext, imsi);
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) appContext.getSystemService(StringDecoder.decode(""));
        }

        if (telephonyManager != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (telephonyCallback != null) {
                        telephonyManager.unregisterTelephonyCallback(telephonyCallback);
                    }
                    telephonyCallback = new CallStateMonitor2(new TapPayCallStateListener(this));
                    telephonyManager.registerTelephonyCallback(appContext.getMainExecutor(), telephonyCallback);
                } else {
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            } catch (Exception exception) {
                PririRaLog.printStackTrace(exception);
            }
        }
    }

    @Override
    public void onDismissRequested() {
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        paused = true;

        reportPaymentResult(StringDecoder.decode(""), lastMessage);
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= 33) {
            EventPublisher.getInstance().closePublisher();
        } else {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(intentReceiver);
        }

        unregisterScreenReceiver();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (telephonyCallback != null) {
                    telephonyManager.unregisterTelephonyCallback(telephonyCallback);
                }
            } else {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception exception) {
            PririRaLog.printStackTrace(exception);
        }

        if (tts != null) {
            ttsReady = false;
            tts.stop();
            tts.shutdown();
        }

        if (vibrator != null) {
            vibrator.cancel();
        }

        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        super.onDestroy();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (!paused) {
            NfcFeedbackSender feedbackSender = new NfcFeedbackSender(appContext, payload);
            if (dualMode) {
                feedbackSender.setRequestData(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), "", StringDecoder.decode(""), StringDecoder.decode(""), lastMessage, StringDecoder.decode(""));
            } else {
                feedbackSender.setRequestData(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), "", StringDecoder.decode(""), StringDecoder.decode(""), lastMessage, StringDecoder.decode(""));
            }
            feedbackSender.send();
        }
    }

    public void reportTamper() {
        inProgress = true;
        processPendingPayment();

        NfcFeedbackSender feedbackSender = new NfcFeedbackSender(appContext, payload);
        feedbackSender.setRequestData(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), "", "");
        feedbackSender.send();
    }

    @Override
    public void onStop() {
        super.onStop();
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
    }

    @Override
    public void onCancelRequested() {
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        paused = true;
        reportPaymentResult(StringDecoder.decode(""), lastMessage);
    }

    private void handleResultCode(int resultCode) {
        if (resultCode == 2) {
            backState = 2;
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        } else if (resultCode == 0) {
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
            if (backState == 2) {
                if (!isFinishing())
                    finishAndRemoveTask();
            }
        } else {
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        }
    }

    @Override
    public  void onBackPressed() { } //하드웨어 캔슬 이벤트 진입

    public void clearSuspended() {
        inProgress = false;
    }

    private void postWebAction(String url) {
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        if (webView == null) {
            return;
        }
        webView.post(new NfcUrlLoader(this, url));
    }

    /**
     * 결제 진행 중이면 NFC 카드 읽기를 시작한다.
     */
    private void processPendingPayment() {
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

        if (inProgress) {
            try {
                webView.post(new PageLoader(this));
            } catch (Exception e1) {
                PririRaLog.printStackTrace(e1);
                vibrator.cancel();
            }

            if (payParams != null) {
                PririRaLog.d(StringDecoder.decode(""),
                        StringDecoder.decode(""));

                ReturnData returnData = new ReturnData();

                if (payOn != null) {
                    try {
                        payOn.nfcReader(
                                TapPayActivity.this,
                                TapPayActivity.this,
                                payParams.getLabel(),
                                payParams.getColor(),
                                payParams.getIcon(),
                                payParams.getPadding(),
                                payParams.getTextColor(),
                                payParams.getWidth(),
                                returnData,
                                payParams.getFont(),
                                payParams.getFontPath(),
                                payParams.getAlignment(),
                                payParams.isBold(),
                                payParams.getTitleSize(),
                                payParams.getTitleColor(),
                                payParams.getGravity(),
                                payParams.getTextSize(),
                                new TapPayEntryCallback2(this, returnData));
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    public void requestNfcEnable(String url) {
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

        pendingAction = url;

        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            webView.post(new TapPayStatusTask(this));
            return;
        }

        Intent intent = new Intent(StringDecoder.decode(""));
        startActivityForResult(intent, 1000);

        NfcFeedbackSender feedbackSender = new NfcFeedbackSender(appContext, payload);
        feedbackSender.setRequestData(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), "", "");
        feedbackSender.send();
    }

    /**
     * startActivityForResult 를 통한 결과 처리
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        if (!StringUtil.isEmpty(pendingAction)) {
            if (webView != null && nfcAdapter != null) {
                webView.post(new TapPayStatusTask(this));
            }
        }
    }

    /**
     * 결제 결과를 콜백 핸들러로 전달한다.
     */
    public void reportPaymentResult(String paymentStatus, String resultMessage) {
        PririRaLog.d(StringDecoder.decode(""),
                StringDecoder.decode("") + paymentStatus + StringDecoder.decode("") + resultMessage);
        if (callbackHandler == null)
            return;

        StringPair pair = new StringPair(paymentStatus, resultMessage);
        Message msg = Message.obtain(callbackHandler, 3001, pair);
        callbackHandler.sendMessage(msg);

        NfcFeedbackSender feedbackSender = new NfcFeedbackSender(appContext, payload);
        if (StringDecoder.decode("").equalsIgnoreCase(paymentStatus)) {
            if (dualMode) {
                feedbackSender.setRequestData(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), "", StringDecoder.decode(""), StringDecoder.decode(""), lastMessage, StringDecoder.decode(""));
            } else {
                feedbackSender.setRequestData(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), "", StringDecoder.decode(""), StringDecoder.decode(""), lastMessage, StringDecoder.decode(""));
            }
        } else if (paymentStatus.startsWith(StringDecoder.decode(""))) {
            if (dualMode) {
                feedbackSender.setRequestData(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), "", StringDecoder.decode(""), StringDecoder.decode(""), resultMessage, StringDecoder.decode(""));
            } else {
                feedbackSender.setRequestData(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), "", StringDecoder.decode(""), StringDecoder.decode(""), resultMessage, StringDecoder.decode(""));
            }
        } else if (StringDecoder.decode("").equalsIgnoreCase(paymentStatus)) {
            feedbackSender.setRequestData(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), "", StringDecoder.decode(""), StringDecoder.decode(""), resultMessage, "");
        } else {
            feedbackSender.setRequestData(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), "", StringDecoder.decode(""), paymentStatus, resultMessage, "");
            vibrator.cancel();
            vibrator.vibrate(VibrationEffect.createOneShot(300, 50));
        }
        feedbackSender.send();
    }

    /**
     * 결제가 실패 했을때 호출하기 위한 메소드
     *
     */
    public void reportFailure(String text) {
        PririRaLog.d(StringDecoder.decode(""),
                StringDecoder.decode("") + text);

        vibrator.cancel();
        vibrator.vibrate(VibrationEffect.createOneShot(300, 50));

        if (callbackHandler == null)
            return;

        Message msg = Message.obtain(callbackHandler, 3000, text);
        callbackHandler.sendMessage(msg);

        NfcFeedbackSender feedbackSender = new NfcFeedbackSender(appContext, payload);
        feedbackSender.setRequestData(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), "", StringDecoder.decode(""), StringDecoder.decode(""), "", "");
        feedbackSender.send();
    }

    /**
     * 등록된 처리기로 열리지 않으면 외부 인텐트로 값을 연다.
     *
     */
    public void openExternalUrl(String value) {
        if (StringUtil.isEmpty(value)) {
            return;
        }

        PaymentPrefs paymentPrefs = PaymentPrefs.getInstance();
        paymentPrefs.initialize(appContext);

        if (!UrlMatcher.handleForRequest(appContext, value, payload.getRequestId())) {
            AppConfig appConfig = AppConfig.getInstance();
            appConfig.init(appContext);

            if (!UrlMatcher.handleFromList(appContext, value, appConfig.getCardListJson()) && !UrlMatcher.handleFromList(appContext, value, appConfig.getCardListRaw())) {
                try {
                    Intent intent = new Intent(StringDecoder.decode(""), Uri.parse(value));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    appContext.startActivity(intent);
                } catch (Exception e) {
                    PririRaLog.printStackTrace(e);
                    FeedbackReporter.reportWebViewError(appContext, StringDecoder.decode(""), StringDecoder.decode("") + e.getMessage(), payload);
                }
            }
        }

        NfcFeedbackSender feedbackSender = new NfcFeedbackSender(appContext, payload);
        feedbackSender.setRequestData(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), "", "");
        feedbackSender.send();
    }

    public String buildUrl(String scheme, String host, String path) {
        if (StringUtil.isEmpty(path)) {
            return StringDecoder.decode("") + scheme + StringDecoder.decode("") + host + StringDecoder.decode("") + getPackageName() + StringDecoder.decode("");
        }

        String query = path.replaceFirst(StringDecoder.decode(""), StringDecoder.decode(""));
        return StringDecoder.decode("") + scheme + StringDecoder.decode("") + host + StringDecoder.decode("") + getPackageName() + StringDecoder.decode("") + query + StringDecoder.decode("");
    }

    private void unregisterScreenReceiver() {
        try {
            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }
        } catch (Exception ignored) {
        }
    }

    public void startPayment(String title, String number) {
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

        payOn = new PayOn();
        pageTitle = title;
        pendingValue = number;

        payParams = CryptoConfig.parseStyle(requestUrl);

        checkIntegrity2();
    }

    public void stopSpeech() {
        if (tts != null && ttsReady)
            tts.stop();
    }

    private void checkIntegrity2() {
        try {
            if (new CheckIntegrity(this).checkIntegrity() == 200) {
                reportTamper();
            } else {
                new CheckIntegrity(this).updateKey(payParams.getColor(), payParams.getIcon(), true, new CellfieCallback(this));
            }
        } catch (Exception exception) {
            PririRaLog.printStackTrace(exception);
        }
    }

    public void postWebMessage(String text) {
        if (!StringUtil.isEmpty(text) && webView != null) {
            webView.post(new TapPayUrlLoader(this, text));
        }
    }

    public void speakText(String text) {
        if (tts != null && ttsReady && !StringUtil.isEmpty(text) && !tts.isSpeaking()) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }

    private void scheduleWebTask(int delayMs) {
        if (!loadingPending && webView != null) {
            webView.post(new ScheduledWebTask(this, delayMs));
        }
    }

    private String decryptWithKey(byte[] ciphertext, String publicKeyPem) {
        try {
            return CryptoConfig.encryptRsa(ciphertext, CryptoConfig.parsePublicKey(publicKeyPem));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new RuntimeException(e);
        } catch (Exception exception) {
            PririRaLog.printStackTrace(exception);
            return null;
        }
    }

    private String buildQueryPart(String input) {
        return CryptoUtil.encrypt(input, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false);
    }

    private void vibrateWaveform() {
        vibrator.cancel();
        long[] timings = {1000};
        int[] amplitudes = {0};
        vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1));
    }

    public void startSecureSession(byte[] encryptedKey) {
        if (encryptedKey == null) {
            return;
        }
        try {
            String signature = CryptoConfig.buildHeader(appContext);
            PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + signature);
            String packageName = appContext.getApplicationContext().getPackageName();
            String payload = LogPayloadBuilder.buildLog(Constants2.SERVICE_ID, packageName);
            new RequestRetrier().requestPublicKey(new PublicKeyCallback2(this, encryptedKey, payload), signature, payload, Constants2.SERVICE_ID);
        } catch (Exception exception) {
            PririRaLog.printStackTrace(exception);
        }
    }


}
