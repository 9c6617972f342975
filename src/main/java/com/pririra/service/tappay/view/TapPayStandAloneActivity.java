package com.pririra.service.tappay.view;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareClassic;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velderia.cellfie.entry.data.ReturnData;
import com.velderia.cellfie.entry.deviceManagement.CheckIntegrity;
import com.velderia.cellfie.entry.payment.PayOn;
import com.pririra.service.tappay.jsp.JSCallFun_NFC;
import com.pririra.util.PririRaLog;
import com.pririra.util.ResourceUtil;

import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.concurrent.Flow;

import app.callflow.ActivityCallbackBridge;
import app.callflow.CallStateMonitor2;
import app.callflow.CallStateListener;
import app.callflow.Callback2;
import app.callflow.CellfieCallbackAdapter;
import app.callflow.ConfigFetchThread;
import app.callflow.Constants2;
import app.callflow.CryptoConfig;
import app.callflow.CryptoUtil;
import app.callflow.EventPublisher;
import app.callflow.LocalPayReceiver;
import app.callflow.LogPayloadBuilder;
import app.callflow.MessageType;
import app.callflow.NfcStatusRunnable;
import app.callflow.OverlayStyle;
import app.callflow.PaymentPrefs;
import app.callflow.PayWebViewClient;
import app.callflow.PublicKeyResponseHandler;
import app.callflow.RequestRetrier;
import app.callflow.StandAloneResultReceiver;
import app.callflow.StandAloneUrlLoader;
import app.callflow.StringDecoder;
import app.callflow.StringUtil;
import app.callflow.TapPayEntryCallback;
import app.callflow.TapPayReceiver;
import app.callflow.TapPayStandAloneHandler;
import app.callflow.TapPayStandAloneReceiver;
import app.callflow.TapPaySubscriber;
import app.callflow.TapPaySubscriber2;
import app.callflow.TtsInitListener2;
import app.callflow.ToastWebChromeClient;

import org.json.JSONObject;

/**
 * 독립 실행형 NFC 결제 화면.
 */
public class TapPayStandAloneActivity extends Activity implements Callback2 {

	private WebView webView;
	private Callback2 listener;
	public static final String logTag = StringDecoder.decode("");
	private int resultCode = -1;
	private OverlayStyle payConfig;
	private boolean webReady = false;
	private String orderId;

	private String merchantKey;

	private String merchantId;
	private String extraParam;
	private Context appContext;

	private String responseData;
	private boolean paused = false;

	// NFC
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilters;
	private String[][] techLists;
	// 마지막 메시지.
	private String lastMessage = null;
	private byte[] tagData;
	private boolean finishing = false;
	private boolean destroyed = false;
	private boolean waitingForNfc = false;

	// 진동용 진동객체
	private Vibrator vibrator = null;
	private TextToSpeech tts = null;

	// TTS 준비 완료 이벤트
	private boolean ttsReady = false;

	private PayOn payOn = null;
	// 사용자 브라우저 DeepLink 호출
	private Intent intent = null;
	private String returnUrl = null;
	private Boolean resumeEnabled = true;

	// API 버전 31이상부터는 권장되지 않는 단말 상태 모니터.
	private TelephonyManager telephonyManager;

	private CallStateMonitor2 telephonyCallback;

	private TapPayStandAloneReceiver callStateReceiver;
	// 단말 상태 리시버
	private final PhoneStateListener phoneListener = new CallStateListener(this);
	private final BroadcastReceiver localStateReceiver = new StandAloneResultReceiver(this);
	private Flow.Subscriber stateSubscriber = null;
	private TapPayReceiver payReceiver = null;
	private boolean payActive = false; // 지불 진행 중 여부 (NFC 디스패치 활성화 등에 사용)

	private JSONObject json = null;

	private final BroadcastReceiver localPayReceiver = new LocalPayReceiver(this);
	private Flow.Subscriber payloadSubscriber = null;
	private final Handler handler = new TapPayStandAloneHandler(this, Looper.getMainLooper());

	public static Context getAppContext(TapPayStandAloneActivity activity) {
		return activity.appContext;
	}

	public static NfcAdapter getNfcAdapter(TapPayStandAloneActivity activity) {
		return activity.nfcAdapter;
	}

	public static Vibrator getVibrator(TapPayStandAloneActivity activity) {
		return activity.vibrator;
	}

	public static TextToSpeech getTts(TapPayStandAloneActivity activity) {
		return activity.tts;
	}

	public static WebView getWebView(TapPayStandAloneActivity activity) {
		return activity.webView;
	}

	public static String getMerchantId(TapPayStandAloneActivity activity) {
		return activity.merchantId;
	}

	public static String setLastMessage(TapPayStandAloneActivity activity, String message) {
		activity.lastMessage = message;
		return message;
	}

	public static String accessDecryptPayload(TapPayStandAloneActivity activity, byte[] dataBytes, String publicKey) {
		return activity.decryptPayload(dataBytes, publicKey);
	}

	public static Callback2 getListener(TapPayStandAloneActivity activity) {
		return activity.listener;
	}

	public static void accessVerifyIntegrity(TapPayStandAloneActivity activity) {
		activity.verifyIntegrity();
	}

	public static void accessHandleCallState(TapPayStandAloneActivity activity, int state) {
		activity.handleCallState(state);
	}

	public static void accessHandleMessage(TapPayStandAloneActivity activity, Bundle bundle) {
		activity.handleMessage(bundle);
	}

	public static void accessEvaluateScript(TapPayStandAloneActivity activity, String script) {
		activity.evaluateScript(script);
	}

	public static boolean isWaitingForNfc(TapPayStandAloneActivity activity) {
		return activity.waitingForNfc;
	}

	public static boolean setTtsReady(TapPayStandAloneActivity activity, boolean ready) {
		activity.ttsReady = ready;
		return ready;
	}

	public static String getOrderId(TapPayStandAloneActivity activity) {
		return activity.orderId;
	}

	public static String getResponseData(TapPayStandAloneActivity activity) {
		return activity.responseData;
	}

	public static void accessStartIdleVibration(TapPayStandAloneActivity activity) {
		activity.startIdleVibration();
	}

	public static boolean setPayActive(TapPayStandAloneActivity activity, boolean active) {
		activity.payActive = active;
		return active;
	}

	public static String getReturnUrl(TapPayStandAloneActivity activity) {
		return activity.returnUrl;
	}

	public static Handler getHandler(TapPayStandAloneActivity activity) {
		return activity.handler;
	}

	public void clearSuspended() {
		payActive = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")));

		try {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (IllegalStateException e) {
		}

		PririRaLog.d(logTag, StringDecoder.decode(""));

		// Flushes or free up any listeners that was already registered.
		this.unregisterListeners();

		appContext = getApplicationContext();
		vibrator = (Vibrator) getSystemService(StringDecoder.decode(""));
		initNfc();

		initWebView();

		tts = new TextToSpeech(this, new TtsInitListener2(this));

		// 리턴 데이터 기본 처리
		if (savedInstanceState == null) {
			intent = getIntent();
			Uri data = intent.getData();
			if (data != null) {
				String dataString = data.toString();
				if (!StringUtil.isEmpty(dataString)) {
					if (dataString.contains(StringDecoder.decode(""))) {
						int idx = dataString.indexOf(StringDecoder.decode(""));
						if (idx > 0) {
							returnUrl = dataString.substring(idx + 1);

							// 전화번호 파라미터 전달
							PaymentPrefs options = PaymentPrefs.getInstance();
							options.initialize(appContext);
							String phoneNum = options.getPhoneNumber();
							phoneNum = cleanUrlParam(phoneNum);
							if(phoneNum != null){
								phoneNum = URLEncoder.encode(phoneNum);
							}
							returnUrl += StringDecoder.decode("") + getApplicationContext().getPackageName() + StringDecoder.decode("") + StringDecoder.decode("") + StringDecoder.decode("") + phoneNum + StringDecoder.decode("") + options.getDeviceId();
						}
					}
				}
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// 예외처리
				try {
					intent = savedInstanceState.getParcelable(StringDecoder.decode(""), Intent.class);
					// Restore the state of the WebView
					webView.restoreState(savedInstanceState);
				} catch (Exception e) {
					logAndFinish(StringDecoder.decode(""), StringDecoder.decode(""));
					return;
				}
			} else {
				intent = (Intent) savedInstanceState.getParcelable(StringDecoder.decode(""));
				// Restore the state of the WebView
				webView.restoreState(savedInstanceState);
			}
		}

		if (returnUrl != null) {
			if (returnUrl.contains(StringDecoder.decode(""))) {
				(new ConfigFetchThread(appContext, StringDecoder.decode(""), handler, true)).start();
			} else {
				(new ConfigFetchThread(appContext, StringDecoder.decode(""), handler, true)).start();
			}
		}

		// 리시버 등록
		payReceiver = new TapPayReceiver(this, null);
		registerReceiver(payReceiver, new IntentFilter(StringDecoder.decode("")), Context.RECEIVER_NOT_EXPORTED);

		finishing = false;
		destroyed = false;

		playFadeIn();

		// 콜백 핸들러
		listener = this;
		// 통화 상태 리시버
		callStateReceiver = new TapPayStandAloneReceiver(this);
		// Register Local phone listener
		registerPhoneListener();

		if (Build.VERSION.SDK_INT >= 33) {
			if (payloadSubscriber == null) {
				payloadSubscriber = new TapPaySubscriber2(this);
			}
			EventPublisher.getInstance().subscribe(payloadSubscriber);
		} else {
			LocalBroadcastManager.getInstance(this).registerReceiver(localPayReceiver, new IntentFilter(StringDecoder.decode("")));
		}
	}

	/**
	 * 메시지 종류에 따라 처리한다.
	 *
	 * @param bundle 메시지 데이터
	 */
	private void handleMessage(Bundle bundle) {
		int type = bundle.getInt(StringDecoder.decode(""), -1);
		if (type == MessageType.CHECK_NFC.ordinal()) {
			evaluateScript(bundle.getString(StringDecoder.decode("")));
			return;
		}
		if (type == MessageType.REQUEST_NFC_SETTING.ordinal()) {
			startNfcCheck(bundle.getString(StringDecoder.decode("")), true);
			return;
		}
		if (type == MessageType.REQUEST_NFC_TAG_PAYMENT.ordinal()) {
			startPayOn(bundle.getString(StringDecoder.decode("")), bundle.getString(StringDecoder.decode("")),
					bundle.getString(StringDecoder.decode("")));
			return;
		}
		if (type == MessageType.REQUEST_PAYMENT_ONLY.ordinal()) {
			startPaymentWithKey(bundle.getString(StringDecoder.decode("")), bundle.getString(StringDecoder.decode("")),
					bundle.getString(StringDecoder.decode("")));
			return;
		}
		if (type == MessageType.ERROR.ordinal()) {
			vibrateOnError(bundle.getString(StringDecoder.decode("")));
			return;
		}
		if (type == MessageType.NOTIFY_FAILURE.ordinal()) {
			logAndFinish(bundle.getString(StringDecoder.decode("")), bundle.getString(StringDecoder.decode("")));
			return;
		}
		if (type == MessageType.START_TTS.ordinal()) {
			speak(bundle.getString(StringDecoder.decode("")));
			return;
		}
		if (type == MessageType.STOP_TTS.ordinal()) {
			stopSpeaking();
			return;
		}
		if (type == MessageType.REQUEST_VIBRATOR.ordinal()) {
			PririRaLog.d(logTag, StringDecoder.decode(""));
			vibrate(bundle.getInt(StringDecoder.decode(""), -1), bundle.getLongArray(StringDecoder.decode("")),
					bundle.getIntArray(StringDecoder.decode("")), bundle.getInt(StringDecoder.decode(""), 0));
			return;
		}
		if (type == MessageType.END_VIBRATOR.ordinal()) {
			PririRaLog.d(logTag, StringDecoder.decode(""));
			stopVibration();
		}
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			// do nothing here.
		} else {
			super.setRequestedOrientation(requestedOrientation);
		}
	}

    /********************************
     *                              *
     * Activity State Controls      *
     *                              *
     ********************************/

	@Override
	public void onBackPressed() {
		return;
	}

    @Override
	public void onDestroy() {
		PririRaLog.d(logTag, StringDecoder.decode(""));

		if (tts != null) {
			ttsReady = false;
			tts.stop();
			tts.shutdown();
		}
		if (vibrator != null) {
			vibrator.cancel();
		}
		if (Build.VERSION.SDK_INT >= 33) {
			EventPublisher.getInstance().closePublisher();
		} else {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(localPayReceiver);
		}
		this.unregisterListeners();

		if (nfcAdapter != null) {
			try {
				nfcAdapter.disableForegroundDispatch(this);
			} catch (Exception e) {
				PririRaLog.printStackTrace(e);
			}
		}

		super.onDestroy();
	}

    @Override
	public void onResume() {
		super.onResume();

		PririRaLog.d(logTag, StringDecoder.decode(""));

		// 통화상태를 수신.
		registerReceiver(callStateReceiver, new IntentFilter(StringDecoder.decode("")), Context.RECEIVER_NOT_EXPORTED);

		if (Build.VERSION.SDK_INT >= 33) {
			if (stateSubscriber == null) {
				stateSubscriber = new TapPaySubscriber(this);
			}
			EventPublisher.getInstance().subscribe(stateSubscriber);
		} else {
			LocalBroadcastManager.getInstance(this).registerReceiver(localStateReceiver, new IntentFilter(StringDecoder.decode("")));
		}
		waitingForNfc = false;
		paused = false;
	}

    @Override
	public void onPause() {
		super.onPause();

		PririRaLog.d(logTag, StringDecoder.decode(""));
		if (Build.VERSION.SDK_INT >= 33) {
			if (stateSubscriber != null) {
				stateSubscriber.onComplete();
			}
		} else {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(localStateReceiver);
		}
		try {
			unregisterReceiver(callStateReceiver);
		} catch (Exception e) {
			PririRaLog.printStackTrace(e);
		}

		// background 상태로 진입 시 진행 중인 nfc 인식 모드 종료
		if (nfcAdapter != null) {
			try {
				nfcAdapter.disableForegroundDispatch(this);
			} catch (Exception e) {
				PririRaLog.printStackTrace(e);
			}
		}
		paused = true;
	}

	/**
	 * WebView 설정.
	 */
	private void initWebView() {
		webView = (WebView) findViewById(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")));
		webView.setWebViewClient(new PayWebViewClient(this));
		webView.setWebChromeClient(new ToastWebChromeClient(this));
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
		String userAgent = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(userAgent + StringDecoder.decode("") + StringDecoder.decode(""));
		webView.setBackgroundColor(0);
	}

	/**
	 * WebView 페이드인 애니메이션.
	 */
	private void playFadeIn() {
		try {
			Animation fadeIn = new AlphaAnimation(0.0F, 1.0F);
			fadeIn.setInterpolator(new DecelerateInterpolator());
			fadeIn.setDuration(500L);
			AnimationSet animationSet = new AnimationSet(false);
			animationSet.addAnimation(fadeIn);
			webView.startAnimation(animationSet);
		} catch (Exception e) {
			PririRaLog.e(logTag, e.getMessage());
			PririRaLog.printStackTrace(e);
		}
	}

	/**
	 * 통화 상태 변경 처리.
	 *
	 * @param state 통화 상태
	 */
	private void handleCallState(int state) {
		if (state == 2) {
			resultCode = 2;
			PririRaLog.d(logTag, StringDecoder.decode(""));
			return;
		}
		if (state == 0) {
			PririRaLog.d(logTag, StringDecoder.decode(""));
			// 통화 중이었던 경우에만 종료
			if (resultCode == 2) {
				finish();
			}
			return;
		}
		PririRaLog.d(logTag, StringDecoder.decode(""));
	}

	/**
	 * 단말 통화 상태 리스너 등록.
	 */
	private void registerPhoneListener() {
		telephonyManager = (TelephonyManager) getSystemService(StringDecoder.decode(""));
		if (telephonyManager != null) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
					telephonyCallback = new CallStateMonitor2(new ActivityCallbackBridge(this));
					telephonyManager.registerTelephonyCallback(appContext.getMainExecutor(), telephonyCallback);
					return;
				}
				telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			} catch (Exception e) {
				PririRaLog.printStackTrace(e);
			}
		}
	}

	/**
	 * NFC Foreground Dispatch 준비.
	 */
	private void initNfc() {
		pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(getApplicationContext(), getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
		intentFilters = new IntentFilter[]{new IntentFilter(StringDecoder.decode(""))};
		techLists = new String[][]{{MifareClassic.class.getName()}};
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (intent != null) {
			outState.putParcelable(StringDecoder.decode(""), intent);
			webView.saveState(outState);
		}
	}

    @Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

    @Override
	public void onDismissRequested() {
		PririRaLog.d(logTag, StringDecoder.decode(""));
		paused = true;
		logAndFinish(StringDecoder.decode(""), lastMessage);
	}

    @Override
	public void onCancelRequested() {
		PririRaLog.d(logTag, StringDecoder.decode(""));
		paused = true;
		logAndFinish(StringDecoder.decode(""), lastMessage);
	}

    @Override
	public void onStop() {
		super.onStop();
		PririRaLog.d(logTag, StringDecoder.decode(""));
	}

    /**
     * 전자지불 진행.
     *
     * @param orderId    주문번호
     * @param merchantId 가맹점번호
     */
	public void startPayment(String orderId, String merchantId) {
		PririRaLog.d(logTag, StringDecoder.decode(""));
		this.orderId = orderId;
		this.merchantId = merchantId;

		payConfig = CryptoConfig.parseResponse(merchantKey);
		verifyIntegrity();
	}

    /**
     * 전자지불 NFC 리더 시작 및 Dispatch 활성화.
     */
	public void enableNfcDispatch() {
		// PayActive 상태를 true로 설정
		payActive = true;

		// NFC 읽기 시작
		startNfcReader();

		// 직접 NFC Intent를 Intercept하여 처리
		if (nfcAdapter != null) {
			try {
				// NFC Foreground Dispatch 활성화
				nfcAdapter.enableForegroundDispatch(
						TapPayStandAloneActivity.this,
						pendingIntent,
						intentFilters,
						techLists
				);
			} catch (Exception e) {
				PririRaLog.printStackTrace(e);
			}
		}

	}

    /**
     * 전자지불 Dispatch 비활성화.
     */
	public void disableNfcDispatch() {
		PririRaLog.d(logTag, StringDecoder.decode(""));
		payActive = false;
		if (nfcAdapter != null) {
			try {
				nfcAdapter.disableForegroundDispatch(this);
			} catch (Exception e) {
				PririRaLog.printStackTrace(e);
			}
		}
	}

	/**
	 * NFC 설정 화면에서 돌아온 뒤 결과를 전달한다.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		PririRaLog.d(logTag, StringDecoder.decode("") + this.responseData);
		if (!StringUtil.isEmpty(this.responseData)) {
			if (this.webView != null && this.nfcAdapter != null) {
				this.webView.post(new StandAloneUrlLoader(this));
			}
		}
	}

	/**
	 * <pre>
	 * 결과전송을 위한 NFC Reading 모드로 진입한다.
	 * @Return void
	 * @param data nfc 외 결과를 전송할 데이터
	 * @param isNfc nfc 가 필요한지 여부
	 * </pre>
	 */
	public void startNfcCheck(String data, boolean isNfc) {
		PririRaLog.d(logTag, StringDecoder.decode(""));
		this.responseData = data;
		if (this.webView != null && this.nfcAdapter != null) {
			if (isNfc) {
				if (this.nfcAdapter.isEnabled()) {
					PririRaLog.d(logTag, StringDecoder.decode(""));
					this.webView.post(new StandAloneUrlLoader(this));
				} else {
					// 단말에서 nfc off 시 startActivityForResult 사용
					waitingForNfc = true;
					startActivityForResult(new Intent(StringDecoder.decode("")), 1000);
				}
			} else {
				this.webView.post(new StandAloneUrlLoader(this));
			}
		}
	}

	/**
	 * TTS 음성 출력.
	 *
	 * @param value
	 */
	public void speak(String value) {
		if (tts != null) {
			if (ttsReady && !StringUtil.isEmpty(value)) {
				if (!tts.isSpeaking())
					tts.speak(value, TextToSpeech.QUEUE_FLUSH, null, null);
			}
		}
	}

	/**
	 * TTS 중지.
	 */
	public void stopSpeaking() {
		if (tts != null && ttsReady) tts.stop();
	}

	/**
	 * 결제.
	 *
	 * @param orderId    주문번호
	 * @param merchantId 가맹점번호
	 */
	public void startPaymentWithKey(String orderId, String merchantId, String key) {
		PririRaLog.d(logTag, StringDecoder.decode(""));
		this.orderId = orderId;
		this.merchantId = merchantId;
		this.merchantKey = key;

		payConfig = CryptoConfig.parseResponse(key);
		verifyIntegrity();
	}

	/**
	 * 오류 진동 후 종료.
	 *
	 * @param value
	 */
	public void vibrateOnError(String value) {
		// Value is Error Code
		PririRaLog.d(logTag, StringDecoder.decode("") + (String) value);
		vibrator.cancel();
		vibrator.vibrate(VibrationEffect.createOneShot(300, 50));
		finishSafely();
	}

	/**
	 * 진동
	 *
	 * @param type
	 */
	public void vibrate(int type, long[] ms, int[] amp, int repeat) {
		vibrator.cancel();
		if (type == 0) {
			vibrator.vibrate(VibrationEffect.createOneShot(ms[0], amp[0]));
		} else if (type == 1) {
			vibrator.vibrate(VibrationEffect.createWaveform(ms, amp, repeat));
		}
	}

	/**
	 * 로그 출력 후 종료.
	 *
	 * @param type
	 * @param cmd
	 */
	public void logAndFinish(String type, String cmd) {
		PririRaLog.d(logTag, StringDecoder.decode("") + (String) type + StringDecoder.decode("") + (String) cmd);
		finishSafely();
	}

	/**
	 * WebView 스크립트 처리.
	 *
	 * @param script
	 */
	private void evaluateScript(String script) {
		if (webView == null) return;
		PririRaLog.d(logTag, StringDecoder.decode("") + (String) script);
		this.webView.post(new NfcStatusRunnable(this, script));
	}

	/**
	 * @param orderId    OrderId
	 * @param merchantId MerchantId
	 * @param key        Pay session key
	 */
	public void startPayOn(String orderId, String merchantId, String key) {
		PririRaLog.d(logTag, StringDecoder.decode(""));
		payOn = new PayOn();
		this.orderId = orderId;
		this.merchantId = merchantId;
		this.merchantKey = key;

		payConfig = CryptoConfig.parseResponse(key);
		verifyIntegrity();
	}

	/**
	 * 진동 중지.
	 */
	public void stopVibration() {
		vibrator.cancel();
	}

	/**
	 * 빈 패턴으로 진동 재설정.
	 */
	private void startIdleVibration() {
		vibrator.cancel();
		long[] pattern = {1000}; // 진동을 비활성화하는 패턴
		int[] amplitudes = {0}; // 진동 강도는 0 (비활성화)
		vibrator.vibrate(VibrationEffect.createWaveform(pattern, amplitudes, -1));
	}

	/**
	 * Method to make sure that all listeners has already been unregistered.
	 */
	private void unregisterListeners() {
		try {
			if (payReceiver != null) {
				unregisterReceiver(payReceiver);
				payReceiver = null;
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
				telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			} else {
				if (telephonyCallback != null) {
					telephonyManager.unregisterTelephonyCallback(telephonyCallback);
				}
			}
		} catch (Exception e) {
			PririRaLog.printStackTrace(e);
		}

	}

    public void onNfcRead(byte[] payload) {
		if (payload == null) return;

		try {
			String query = CryptoConfig.buildHeader(appContext);
			String savedConfig = CryptoConfig.loadConfig(appContext);
			if (!StringUtil.isEmpty(savedConfig)) query = savedConfig;

			PririRaLog.i(logTag, StringDecoder.decode("") + (String)query);
			String orgPackageName = this.appContext.getApplicationContext().getPackageName();
			String log = LogPayloadBuilder.buildLog(Constants2.ACTION, orgPackageName);
			RequestRetrier requestor = new RequestRetrier();
			requestor.requestPublicKey(new PublicKeyResponseHandler(this, payload, log), query, log, Constants2.ACTION);
		} catch (Exception e) {
			PririRaLog.printStackTrace(e);
		}
	}

	/**
	 * 무결성 검사 후 NFC Dispatch 를 시작하거나 키를 갱신한다.
	 */
	private void verifyIntegrity() {
		try {
			CheckIntegrity checkInt = new CheckIntegrity(this);
			int resultCode = checkInt.checkIntegrity();
			if (resultCode == 200) {
				enableNfcDispatch();
			} else {
				CheckIntegrity checkInt2 = new CheckIntegrity(this);
				checkInt2.updateKey(payConfig.getColor(), payConfig.getIcon(), true, new CellfieCallbackAdapter(this));
			}
		} catch (Exception e) {
			PririRaLog.printStackTrace(e);
		}
	}

	/**
	 * NFC Reading 을 시작한다.
	 */
	private void startNfcReader() {
		if (payConfig == null) return;

		PririRaLog.d(logTag, StringDecoder.decode(""));
		ReturnData returnData = new ReturnData();
		if (payOn == null) {
			return;
		}

		try {
			payOn.nfcReader(
					// 현재 activity
					TapPayStandAloneActivity.this,
					// Context
					TapPayStandAloneActivity.this,
					payConfig.getLabel(),
					payConfig.getColor(),
					payConfig.getIcon(),
					payConfig.getPadding(),
					payConfig.getTextColor(),
					payConfig.getWidth(),
					returnData,
					payConfig.getFont(),
					payConfig.getFontPath(),
					payConfig.getAlignment(),
					payConfig.isBold(),
					payConfig.getTitleSize(),
					payConfig.getTitleColor(),
					payConfig.getGravity(),
					payConfig.getTextSize(),
					new TapPayEntryCallback(this, returnData)
			);
		} catch (Exception e) {
			PririRaLog.printStackTrace(e);
		}
	}

	/**
	 * 리턴 URL 전가 파라미터로 전가되는 전화번호 파라미터 암호화 작업을 처리한다.
	 *
	 * @param param 전화번호
	 * @return 암호화 문자열
	 */
	private String cleanUrlParam(String param) {
		return CryptoUtil.encrypt(param, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false);
	}

	/**
	 * 공개키로 데이터를 암호화한다.
	 *
	 * @return 암호화 문자열
	 */
    private String decryptPayload(byte[] dataBytes, String publicKey) {
		try {
			return CryptoConfig.encryptRsa(dataBytes, CryptoConfig.parsePublicKey(publicKey));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeySpecException e) {
			throw new RuntimeException(e);
		} catch (Exception e) {
			PririRaLog.printStackTrace(e);
		}

		return null;
	}

	/**
	 * 안전한 종료처리.
	 */
	private void finishSafely() {
		PririRaLog.d(logTag, StringDecoder.decode(""));

		this.unregisterListeners();
		if (nfcAdapter != null) {
			try {
				nfcAdapter.disableForegroundDispatch(this);
			} catch (Exception e) {
				PririRaLog.printStackTrace(e);
			}
		}

		this.finish();
	}
}
