/*
 * Each intent that reaches this activity, at creation or later, is turned into one launch: read
 * its extras, optionally vibrate, then open a URL or start another app, and close itself 300 ms
 * later. The URL path tries payload rules, then config link rules, then a plain view intent, then
 * notifies the launcher's service listener and reports with the call id. The app path goes through
 * launchWithFallback on API 30 and up, or launchLegacy below it. Both compare a status string, and
 * one status value sends them to the fallback URL through launchUrl. Instance fields carry the
 * extras to every launch method, so they must be filled before any launch.
 */
package com.pririra.service.callquest.visualLink;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pririra.launcher.LauncherPririRa;
import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.util.PririRaLog;


import app.callflow.UrlMatcher;
import app.callflow.StringDecoder;
import app.callflow.FeedbackReporter;
import app.callflow.AppConfig;
import app.callflow.ResultCallback;
import app.callflow.StringUtil;

import org.json.JSONObject;

/**
 * 비주얼링크 클래스
 */
public class VLView extends Activity{

	private static final String RESERVED_VALUE = StringDecoder.decode("");
	private static final String RESERVED_LABEL = StringDecoder.decode("");
	private static final String RESERVED_TEXT = StringDecoder.decode("");
	/**
	 * The type extra is compared with these two constants to pick the URL or app path; any other
	 * value, or none, launches nothing.
	 */
	public static String TYPE_URL = StringDecoder.decode("");
	public static String TYPE_APP = StringDecoder.decode("");
	/**
	 * Public so that callers build intents with the same extra keys this activity reads.
	 */
	public static String vibrateExtraKey = StringDecoder.decode("");
	public static String typeExtraKey = StringDecoder.decode("");
	public static String urlExtraKey = StringDecoder.decode("");
	public static String silentExtraKey = StringDecoder.decode("");
	public static String requestCodeExtraKey = StringDecoder.decode("");
	public static String callIdExtraKey = StringDecoder.decode("");
	public static String payloadExtraKey = StringDecoder.decode("");
	public static String packageExtraKey = StringDecoder.decode("");
	public static String classNameExtraKey = StringDecoder.decode("");
	public static String dataUriExtraKey = StringDecoder.decode("");
	public static String fallbackUrlExtraKey = StringDecoder.decode("");
	/**
	 * Overwritten from each delivered intent and read by the launch methods instead of being
	 * passed as arguments.
	 */
	private boolean vibrate = false;
	private String type = null;
	private String url = null;
	private boolean silent = false;
	/**
	 * -1 when the extra is absent; passed on to reportCallQuestWithCode.
	 */
	private int requestCode = -1;
	private String callId = null;
	/**
	 * launchUrl returns early while this is null, so a payload that fails to load also blocks the
	 * URL path and any fallback URL.
	 */
	public CallQuestPayloadData payload = null;
	private String packageName = null;
	private String className = null;
	private String dataUri = null;
	private String fallbackUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

		// The content is an empty layout that fills the screen, so the activity shows nothing of
		// its own while it launches the target.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout container = new LinearLayout(this);
		container.setLayoutParams(params);
		setContentView(container);

		Intent intent = getIntent();
		this.vibrate = intent.getBooleanExtra(vibrateExtraKey, false);
		this.type = intent.getStringExtra(typeExtraKey);
		this.url = intent.getStringExtra(urlExtraKey);
		this.silent = intent.getBooleanExtra(silentExtraKey, false);
		this.requestCode = intent.getIntExtra(requestCodeExtraKey, -1);
		this.callId = intent.getStringExtra(callIdExtraKey);
		this.packageName = intent.getStringExtra(packageExtraKey);
		this.className = intent.getStringExtra(classNameExtraKey);
		this.dataUri = intent.getStringExtra(dataUriExtraKey);
		this.fallbackUrl = intent.getStringExtra(fallbackUrlExtraKey);

		// The payload is read differently by API level: 34 and up use the typed
		// getParcelableExtra, 33 uses the untyped form, and older versions expect it inside a
		// Bundle extra under a decoded key.
		try {
			if (android.os.Build.VERSION.SDK_INT >= 34) {
				this.payload = intent.getParcelableExtra(payloadExtraKey, CallQuestPayloadData.class);
			} else if (android.os.Build.VERSION.SDK_INT == 33) {
				this.payload = intent.getParcelableExtra(payloadExtraKey);
			} else {
				this.payload = intent.getBundleExtra(payloadExtraKey).getParcelable(StringDecoder.decode(""));
			}
		} catch (Exception e) {
			PririRaLog.printStackTrace(e);

			PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("")+e.getMessage());

			// A payload read failure is logged and reported, then the activity is asked to close.
			FeedbackReporter.reportFeedback(this, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));

			this.finish();
		}

		// One 300 ms vibration at default amplitude; a failure is only logged and does not stop
		// the launch.
		if (this.vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(StringDecoder.decode(""));
			try {
				vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));

				PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
			} catch (Exception e) {
				PririRaLog.printStackTrace(e);
			}
		}

		// The constant is on the left of equals, so a missing type extra matches neither branch
		// and nothing is launched.
		if (TYPE_URL.equals(this.type)) {
			launchUrl(this.url, this.silent, this.requestCode);
		} else if (TYPE_APP.equals(this.type)) {
			// VERSION_CODES.R is API 30, the split between launchWithFallback and launchLegacy.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
				launchWithFallback(this.packageName, this.className, this.dataUri);
			} else {
				launchLegacy(this.packageName, this.dataUri);
			}
		}

		// Whatever the launch did, the activity closes after 300 ms, the same length as the
		// vibration, through a handler on the main looper.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(() -> finish(), 300);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		LinearLayout container = new LinearLayout(this);
		container.setLayoutParams(params);
		setContentView(container);

		// Reads the intent parameter, because getIntent() keeps returning the first intent unless
		// setIntent is called.
		this.vibrate = intent.getBooleanExtra(vibrateExtraKey, false);
		this.type = intent.getStringExtra(typeExtraKey);
		this.url = intent.getStringExtra(urlExtraKey);
		this.silent = intent.getBooleanExtra(silentExtraKey, false);
		this.requestCode = intent.getIntExtra(requestCodeExtraKey, -1);
		this.callId = intent.getStringExtra(callIdExtraKey);
		this.packageName = intent.getStringExtra(packageExtraKey);
		this.className = intent.getStringExtra(classNameExtraKey);
		this.dataUri = intent.getStringExtra(dataUriExtraKey);
		this.fallbackUrl = intent.getStringExtra(fallbackUrlExtraKey);

		try {
			if (android.os.Build.VERSION.SDK_INT >= 34) {
				this.payload = intent.getParcelableExtra(payloadExtraKey, CallQuestPayloadData.class);
			} else if (android.os.Build.VERSION.SDK_INT == 33) {
				this.payload = intent.getParcelableExtra(payloadExtraKey);
			} else {
				this.payload = intent.getBundleExtra(payloadExtraKey).getParcelable(StringDecoder.decode(""));
			}
		} catch (Exception e) {
			PririRaLog.printStackTrace(e);

			PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("")+e.getMessage());

			FeedbackReporter.reportFeedback(this, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));

			this.finish();
		}

		if (this.vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(StringDecoder.decode(""));
			try {
				vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));

				PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
			} catch (Exception e) {
				PririRaLog.printStackTrace(e);
			}
		}

		if (TYPE_URL.equals(this.type)) {
			launchUrl(this.url, this.silent, this.requestCode);
		} else if (TYPE_APP.equals(this.type)) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
				launchWithFallback(this.packageName, this.className, this.dataUri);
			} else {
				launchLegacy(this.packageName, this.dataUri);
			}
		}

		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(() -> finish(), 300);
	}

	private void launchUrl(String url, boolean silent, int requestCode) {
		// Without a URL, a call id or a payload the method returns with no launch, no listener
		// call and no report.
		if (StringUtil.isEmpty(url) || StringUtil.isEmpty(this.callId)) {
			return;
		}

		if (this.payload == null) {
			return;
		}

		// Handlers are tried in order: payload extra info, then config link rules, then a plain
		// intent; a later one runs only when every earlier one reports the URL as not handled.
		if (!UrlMatcher.handledByPayload(this, url, this.payload.getExtraInfo())) {
			AppConfig config = AppConfig.getInstance();
			// init(this) comes before getLinkRules() so the rules are read from an initialized
			// config.
			config.init(this);

			if (!UrlMatcher.handledByConfig(this, url, config.getLinkRules())) {
				try {
					Intent intent = new Intent(StringDecoder.decode(""), Uri.parse(url));
					// NEW_TASK is added so the target starts in its own task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					PririRaLog.printStackTrace(e);

					// A start failure is reported with the payload, but the method still goes on
					// to notify the listener and send the normal report below.
					FeedbackReporter.reportCallQuestError(this, StringDecoder.decode(""), StringDecoder.decode("") + e.getMessage(), this.payload);
				}
			}
		}

		// The listener gets onDone and then onMessage with the call id whichever handler took the
		// URL.
		ResultCallback listener = LauncherPririRa.getInstance().getServiceListener();
		if (null != listener) {
			listener.onDone();
			listener.onMessage(this.callId);
		}

		// requestCode is the argument, which is the field's value on each call shown here.
		FeedbackReporter.reportCallQuestWithCode(this, StringDecoder.decode(""), "", this.callId, this.payload, requestCode);
	}

	/**
	 * 실행할 액티비티가 컴포넌트경로를 가진 경우
	 *
	 * @param packageName    컴포넌트 패키지명
	 * @param activityName   컴포넌트 액티비티명
	 * @param jsonLaunchData 호출시 전달 데이터
	 * @return 실행 결과 메시지
	 */
	private String launchComponent(String packageName, String activityName, String jsonLaunchData) {
		// Both names are required; otherwise a fixed decoded status comes back and no intent is
		// built.
		if (StringUtil.isEmpty(packageName) || StringUtil.isEmpty(activityName)) {
			return StringDecoder.decode("");
		}

		Intent intent = new Intent(StringDecoder.decode(""));
		intent.addCategory(StringDecoder.decode(""));
		intent.setPackage(packageName);
		// setPackage plus setClassName makes the intent explicit, so only that activity can
		// receive it.
		intent.setClassName(packageName, activityName);
		// The launch data becomes the intent's data URI only when it is not blank.
		if (jsonLaunchData != null && jsonLaunchData.trim().length() > 0) {
			intent.setData(Uri.parse(jsonLaunchData));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The result is one of three decoded statuses: started, no matching activity, or any other
		// exception.
		String result = "";
		try {
			startActivity(intent);
			result = StringDecoder.decode("");
		} catch (ActivityNotFoundException e) {
			PririRaLog.printStackTrace(e);
			result = StringDecoder.decode("");
		} catch (Exception e) {
			PririRaLog.printStackTrace(e);
			result = StringDecoder.decode("");
		}
		return result;
	}

	/**
	 * 실행할 액티비티가 URL 경로를 가진 경우
	 *
	 * @param packageName    이름이 URI인 패키지 org://mobilehome/subpage
	 * @param jsonLaunchData 호출시 전달 데이터
	 * @return 실행 결과 메시지
	 */
	private String openUri(String packageName, String jsonLaunchData) {
		// An empty base gives a fixed status and no launch.
		if (StringUtil.isEmpty(packageName)) {
			return StringDecoder.decode("");
		}

		if (!StringUtil.isEmpty(jsonLaunchData)) {
			packageName += StringDecoder.decode("") + jsonLaunchData;
		}

		final Intent intent = new Intent();
		intent.setAction(StringDecoder.decode(""));
		// setFlags replaces all flags, so NEW_TASK is the only one set.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The whole joined string is parsed as the URI, and the system chooses which app handles
		// it.
		intent.setData(Uri.parse(packageName));

		String result = "";
		try {
			startActivity(intent);
			result = StringDecoder.decode("");
		} catch (ActivityNotFoundException e) {
			PririRaLog.printStackTrace(e);
			result = StringDecoder.decode("");
		} catch (Exception e) {
			PririRaLog.printStackTrace(e);
			result = StringDecoder.decode("");
		}
		return result;
	}

	/**
	 * 실행할 액티비티가 Plugin 형태인 경우
	 *
	 * @param componentName  컴포넌트 명칭 (플러그인과 연동되는 액티비티명)
	 * @param packageName    apk 파일에 쓰인 패키지명
	 * @param jsonLaunchData 호출시 전달 데이터
	 * @return 실행 결과 메시지
	 */
	private String launchPluginActivity(ComponentName componentName, String packageName, String jsonLaunchData) {
		// There are three cases: blank data, data without a class name, and data naming a plugin
		// class.
		PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + jsonLaunchData);
		// Blank data sends a bare action-and-category intent to the given component through a
		// PendingIntent.
		if (jsonLaunchData == null || jsonLaunchData.trim().length() == 0) {
			Intent simpleIntent = new Intent(StringDecoder.decode(""));
			simpleIntent.addCategory(StringDecoder.decode(""));
			simpleIntent.setComponent(componentName);
			return sendPendingIntent(simpleIntent);
		}

		// Gives null for non-JSON input or a missing key, which the next check treats like an
		// empty name.
		String className = extractJsonValue(jsonLaunchData);
		PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + className);

		// No class name in the data: the same intent is sent, carrying the raw data as a string
		// extra.
		if (className == null || className.length() == 0) {
			Intent simpleIntent = new Intent(StringDecoder.decode(""));
			simpleIntent.addCategory(StringDecoder.decode(""));
			simpleIntent.setComponent(componentName);
			simpleIntent.putExtra(StringDecoder.decode(""), jsonLaunchData);
			return sendPendingIntent(simpleIntent);
		}

		// The value sent to the plugin is one JSON field, or the whole input when that field
		// cannot be read.
		String jsonLaunchDat = parseJsonOrRaw(jsonLaunchData);
		packageName = packageName.trim();

		PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + jsonLaunchDat);

		// 대상 apk에서 플러그인 액티비티를 확인하여 실행
		try {
			// getApplicationInfo throws NameNotFoundException for a package that is not installed,
			// which the catch below maps to a status; sourceDir is only logged.
			String apk = getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
			PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + apk);

			// The plugin component pairs the trimmed package with the class name read from the
			// JSON, and it must exist before it is started.
			ComponentName pluginComponent = new ComponentName(packageName, className);
			if (!isActivityInstalled(pluginComponent)) {
				PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
				return StringDecoder.decode("");
			}
			PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + pluginComponent.getClassName() + StringDecoder.decode(""));

			// 컴포넌트 실행 PLUGIN 형태
			Intent intent = new Intent();
			intent.setComponent(pluginComponent);

			PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + jsonLaunchDat);

			// The extra is added only for non-blank data, as parseJsonOrRaw can give null.
			if (jsonLaunchDat != null && jsonLaunchDat.trim().length() > 0) {
				intent.putExtra(StringDecoder.decode(""), jsonLaunchDat);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return StringDecoder.decode("");
		} catch (PackageManager.NameNotFoundException e) {
			return StringDecoder.decode("");
		} catch (ActivityNotFoundException e) {
			PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
			return StringDecoder.decode("");
		}
	}

	/**
	 * 대상 App 실행
	 *
	 * @param componentName  컴포넌트 형태인 경우의 component name
	 * @param packageName    패키지명 또는 이름이 URI인 패키지 org://mobilehome/subpage
	 * @param jsonLaunchData 호출시 전달 데이터
	 * @return 실행 결과 메시지
	 */
	private String launchTarget(String componentName, String packageName, String jsonLaunchData) {
		// An empty component name gives a fixed status before anything else is checked.
		if (StringUtil.isEmpty(componentName)) {
			return StringDecoder.decode("");
		}

		String trimmedComponentName = componentName.trim();

		// The marker must appear after the first character to count. It is searched in the
		// untrimmed name, while the trimmed name is passed on.
		if (componentName.indexOf(StringDecoder.decode("")) > 0) {
			return openUri(trimmedComponentName, jsonLaunchData);
		}

		// The non-URI path needs a package name as well.
		if (StringUtil.isEmpty(packageName)) {
			return StringDecoder.decode("");
		}

		// The trimmed component name becomes launchComponent's package argument, and the trimmed
		// package name becomes its activity name.
		return launchComponent(trimmedComponentName, packageName.trim(), jsonLaunchData);
	}

	/**
	 * SDK 30(Android 11) 이상 버전 처리
	 *
	 * @param componentName  컴포넌트 형태인 경우의 component name
	 * @param packageName    패키지명 또는 이름이 URI인 패키지 org://mobilehome/subpage
	 * @param jsonLaunchData 호출시 전달 데이터
	 */
	private void launchWithFallback(String componentName, String packageName, String jsonLaunchData) {
		// Receives the package, class and data URI extras, in that order, from the app path in
		// onCreate and onNewIntent.
		if (StringUtil.isEmpty(componentName)) {
			return;
		}
		String result = launchTarget(componentName, packageName, jsonLaunchData);

		// Any result other than this one decoded status notifies the listener, reports and stops
		// here. That status moves on to the fallback URL.
		if (!StringDecoder.decode("").equals(result)) {
			ResultCallback listener = LauncherPririRa.getInstance().getServiceListener();
			if (null != listener) {
				PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

				listener.onDone();
				listener.onMessage(this.callId);
			}

			FeedbackReporter.reportCallQuestWithCode(this, StringDecoder.decode(""), "", this.callId, this.payload, this.requestCode);

			return;
		}

		// This report is sent before the fallback, so a fallback that reaches the end of launchUrl
		// produces a second report.
		FeedbackReporter.reportCallQuestWithCode(this, StringDecoder.decode(""), "", this.callId, this.payload, this.requestCode);

		if (this.fallbackUrl == null || this.fallbackUrl.length() == 0) {
			return;
		}

		// The fallback still needs a call id and payload, because launchUrl checks both first.
		launchUrl(this.fallbackUrl, false, this.requestCode);
	}

	/**
	 * 패키지 실행 또는 URI 호출
	 *
	 * @param packageName    패키지명 또는 이름이 URI인 패키지 org://mobilehome/subpage
	 * @param jsonLaunchData 호출시 전달 데이터
	 * @return 실행 결과 메시지
	 */
	private String launchPackageOrUri(String packageName, String jsonLaunchData) {
		// An empty name gives a fixed status with no lookup.
		if (StringUtil.isEmpty(packageName)) {
			return StringDecoder.decode("");
		}
		String trimmedPackageName = packageName.trim();

		// An empty launch class means the package has no launcher entry, so the name is opened as
		// a URI, untrimmed.
		String classNameFromPackage = getLaunchClassName(trimmedPackageName);
		if (classNameFromPackage == null || classNameFromPackage.length() == 0) {
			return openUri(packageName, jsonLaunchData);
		}

		ComponentName componentName = new ComponentName(trimmedPackageName, classNameFromPackage);
		// A launch class that does not resolve to an activity gives a fixed status.
		if (!isActivityInstalled(componentName)) {
			return StringDecoder.decode("");
		}

		// The untrimmed name is passed; launchPluginActivity trims it before using it.
		return launchPluginActivity(componentName, packageName, jsonLaunchData);
	}

	/**
	 * Fetches the entry point class name
	 *
	 * @param packageName target package name
	 * @return entry point class name
	 */
	private String getLaunchClassName(String packageName) {
		// Returns an empty string, not null, when the package has no launch intent or that intent
		// has no component.
		String entryPointClassName = "";
		final PackageManager pm = getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage(packageName);

		if (launchIntent != null) {
			ComponentName launchComponent = launchIntent.getComponent();

			if (launchComponent != null) {
				entryPointClassName = launchComponent.getClassName();
			}
		}

		return entryPointClassName;
	}

	/**
	 * SDK 30(Android 11) 미만 버전 처리
	 *
	 * @param packageName    패키지명 또는 이름이 URI인 패키지 org://mobilehome/subpage
	 * @param jsonLaunchData 호출시 전달 데이터
	 */
	private void launchLegacy(String packageName, String jsonLaunchData) {
		// Follows launchWithFallback, but sends no report before trying the fallback URL.
		if (StringUtil.isEmpty(packageName)) {
			return;
		}
		String result = launchPackageOrUri(packageName, jsonLaunchData);

		if (!StringDecoder.decode("").equals(result)) {
			ResultCallback listener = LauncherPririRa.getInstance().getServiceListener();
			if (null != listener) {
				PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

				listener.onDone();
				listener.onMessage(this.callId);
			}

			FeedbackReporter.reportCallQuestWithCode(this, StringDecoder.decode(""), "", this.callId, this.payload, this.requestCode);

			return;
		}

		// An empty fallback URL ends the call with no listener call and no report.
		if (this.fallbackUrl == null || this.fallbackUrl.length() == 0) {
			return;
		}

		launchUrl(this.fallbackUrl, false, this.requestCode);
	}

	/**
	 * 실행 인텐트 세팅
	 *
	 * @param simpleIntent 실행 인텐트
	 * @return 실행 결과 메시지
	 */
	private String sendPendingIntent(Intent simpleIntent) {
		// With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is reused
		// with its extras replaced. API 31 and up require FLAG_IMMUTABLE or FLAG_MUTABLE to be
		// set.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, simpleIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		if (pendingIntent == null) {
			PririRaLog.e(StringDecoder.decode(""), StringDecoder.decode(""));
			return StringDecoder.decode("");
		}

		String result = "";
		try {
			// send() throws CanceledException if the PendingIntent was cancelled; that case is
			// mapped to a status.
			pendingIntent.send();
			result = StringDecoder.decode("");
		} catch (PendingIntent.CanceledException e) {
			result = StringDecoder.decode("");
		}
		return result;
	}

	/**
	 * json 오브젝트에서 컴포넌트 명칭 추출
	 *
	 * @param jsonData json 형태의 문자열
	 * @return 컴포넌트 명칭 (플러그인과 연동되는 액티비티명)
	 */
	private String extractJsonValue(String jsonData) {
		// Null means no name: the input is empty, is not a JSON object, or lacks the decoded key.
		if (jsonData == null || jsonData.length() == 0) {
			return null;
		}

		try {
			JSONObject jObject = new JSONObject(jsonData);

			if (!jObject.has(StringDecoder.decode(""))) {
				return null;
			}

			return jObject.getString(StringDecoder.decode(""));

		} catch (Exception e) {
			PririRaLog.printStackTrace(e);
			return null;
		}
	}

	/**
	 * json 오브젝트에서 전달 데이터 추출 (항목이 없거나 json이 아니면 원문 반환)
	 *
	 * @param jsonData json 형태의 문자열
	 * @return 추출한 데이터 또는 원문
	 */
	private String parseJsonOrRaw(String jsonData) {
		// Blank input gives null. Non-JSON input, or JSON without the key, comes back as it was:
		// the plain string abc is returned as abc.
		if (jsonData == null || jsonData.trim().length() == 0) {
			return null;
		}

		try {
			JSONObject jObject = new JSONObject(jsonData);

			if (!jObject.has(StringDecoder.decode(""))) {
				return jsonData;
			}

			return jObject.getString(StringDecoder.decode(""));

		} catch (Exception e) {
			PririRaLog.printStackTrace(e);
			return jsonData;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 대상 컴포넌트 설치 여부 확인
	 *
	 * @param cmp 컴포넌트
	 * @return 설치여부
	 */
	private boolean isActivityInstalled(ComponentName cmp) {
		// Only the lookup's success matters, because the returned ActivityInfo is discarded;
		// NameNotFoundException means the component is absent.
		try {
			getPackageManager().getActivityInfo(cmp, PackageManager.GET_INTENT_FILTERS);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
