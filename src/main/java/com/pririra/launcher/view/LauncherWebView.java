/*
 * Hosts one in-app web page. onCreate copies launch extras into fields, then builds a
 * RelativeLayout holding a thin progress bar, the WebView and an optional bottom overlay with a
 * title and close button, and loads the URL. The WebView gets a JavaScript bridge, a chrome
 * client, a web view client in one mode only, a user agent built in stages, and this activity as
 * download listener. Back walks web history before closing. A long press on an image stores its
 * URL and opens a confirm dialog. Static accessors give code holding an instance access to private
 * fields and to the progress and close actions.
 */
package com.pririra.launcher.view;

import a.UserAgentBuilder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririra.launcher.LauncherLinker;

import e.Logger;

import j1.ResourceLookup;

import java.io.File;

import ocs.ExtraKeys;
import ocs.LaunchMode;
import ocs.LaunchParams;
import ocs.LaunchPayload;
import ocs.LauncherWebViewClient;
import ocs.ChromeClient;
import ocs.JsBridge;
import ocs.ProgressCountdown;
import ocs.DownloadTask;
import ocs.PositiveClickListener;
import ocs.NegativeClickListener;
import ocs.StringUtils;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class LauncherWebView extends Activity implements View.OnClickListener,
        DownloadListener
{
	private final String jsBridgeName = ExtraKeys.decode("");
	private RelativeLayout rootLayout;
	private TextView titleView;
	private Button closeButton;
	private WebView webView;
	private View overlayView;
	private ProgressBar progressBar;

	private static final int rootId = 1000;
	private static final int progressId = 1001;
	private static final int webViewId = 1002;
	private static final int overlayId = 1003;

	/**
	 * Read and set only through isBackEnabled and setBackEnabled; onBackPressed does not consult
	 * it.
	 */
	private boolean backEnabled = true;
    private int timeoutSeconds;

    private String clickedUrl;
	private String mode;
	private boolean closeEnabled = true;
	private ProgressCountdown countdownTimer;
    private String titleText;
    private String url;
    private String userAgentSuffix;
    private int titleColor;
    private boolean showCloseButton;
    private String extraString;
    private String marqueeText;
    private boolean dialogShown = false;
	private Intent launchIntent = null;


	/**
	 * Public keys for intent extras and resource names; onCreate and buildLayout read through
	 * their own decode calls, not through these fields.
	 */
	public static final String extraIntentKey = LauncherLinker.decode("");
	public static final String titleExtraKey = ExtraKeys.decode("");
	public static final String textExtraKey = LauncherLinker.decode("");
	public static final String urlExtraKey = ExtraKeys.decode("");
	public static final String pageUrlKey = LauncherLinker.decode("");
	public static final String progressExtraKey = ExtraKeys.decode("");
	public static final String modeExtraKey = LauncherLinker.decode("");
	public static final String showCloseKey = ExtraKeys.decode("");
	public static final String heightExtraKey = LauncherLinker.decode("");
	public static final String marqueeTextKey = ExtraKeys.decode("");

	public static final String layoutNameKey = LauncherLinker.decode("");
	public static final String layoutIdKey = ExtraKeys.decode("");
	public static final String viewNameKey = LauncherLinker.decode("");
	public static final String viewIdKey = ExtraKeys.decode("");
	public static final String buttonNameKey = LauncherLinker.decode("");
	public static final String buttonIdKey = ExtraKeys.decode("");
	public static final String closeNameKey = LauncherLinker.decode("");
	public static final String closeIdKey = ExtraKeys.decode("");





	@Override
	public void onBackPressed()
	{
		Logger.log(LauncherLinker.decode(""), ExtraKeys.decode(""));

		// webView is null when onCreate returned early or after onDestroy, so back then just
		// closes.
		if (webView != null)
		{
			if (webView.canGoBack())
				webView.goBack();
			else
				closeActivity();
		}
		else
		{
			closeActivity();
		}
	}

	private void closeActivity()
	{
		// Prevents a second finish when more than one path (back, close button, finishActivity)
		// asks to close.
		if (isFinishing())
		{
			return;
		}
		finish();
	}

	private void setProgressValue(int progress)
	{
		progressBar.setProgress(progress);
	}

	private void setProgressVisible(boolean visible)
	{
		if (visible)
		{
			progressBar.setVisibility(View.VISIBLE);
		}
		else
		{
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// With no extras it returns before building any layout, leaving no content view and
		// webView null.
		if (bundle == null)
		{
			return;
		}
		launchIntent = intent.getParcelableExtra(
				LauncherLinker.decode(""));

        titleText = bundle.getString(ExtraKeys.decode(""));
		Logger.log(LauncherLinker.decode(""),
				ExtraKeys.decode("") + titleText);

        url = bundle.getString(LauncherLinker.decode("")); // content url
        userAgentSuffix = bundle.getString(ExtraKeys.decode(""));
        // Bundle.getInt returns 0 for a missing key, and 0 later means no countdown timer.
        timeoutSeconds = bundle.getInt(LauncherLinker.decode("")); // count down timer
        // mode must be present, because buildLayout calls trim() on it and a null would throw.
        mode = bundle.getString(ExtraKeys.decode(""));
        showCloseButton = bundle.getBoolean(LauncherLinker.decode(""));
        extraString = bundle.getString(ExtraKeys.decode(""));
        titleColor = bundle.getInt(LauncherLinker.decode(""));
        marqueeText = bundle.getString(ExtraKeys.decode("")); // rolling text

		Logger.debug(LauncherLinker.decode(""),
				ExtraKeys.decode("") + mode);

		// buildLayout reads every field set above, so it must come after them.
		buildLayout();
		setContentView(rootLayout);

	}

	private int dpToPx(final int dp)
	{
		// Rounds to the nearest pixel: 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25, truncated
		// to 14.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	private int getOverlayHeight()
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		return (int) (48 * metrics.density / 2);
	}

	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	private void buildLayout()
	{
		// Set up root view
		rootLayout = new RelativeLayout(this);
		rootLayout.setId(rootId);
		rootLayout.setBackgroundColor(Color.BLACK);
		ProgressBar progressBar;

		// Set up progress bar
		progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setId(progressId);
		progressBar.setMax(100);
		// 5 dp high, with progress values on the 0 to 100 scale set just above.
		progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				dpToPx(5)));
		this.progressBar = progressBar;

		// Set up web view
		WebView webView = new WebView(this);
		webView.setId(webViewId);
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Sits between the progress bar above and the overlay below; overlayId is assigned only
		// when the overlay layout resource exists.
		layoutparams.addRule(RelativeLayout.BELOW, progressId);
		layoutparams.addRule(RelativeLayout.ABOVE, overlayId);
		webView.setLayoutParams(layoutparams);
		webView.setWebChromeClient(new ChromeClient(this));
		// Only this mode installs LauncherWebViewClient; other modes set no web view client.
		if (mode.trim().equals(LauncherLinker.decode("")))
		{
			webView.setWebViewClient(new LauncherWebViewClient(this));
		}

		webView.setVerticalScrollbarOverlay(true);

		// Add custom javascript interface
		JsBridge bridge = new JsBridge(this);
		webView.addJavascriptInterface(bridge, ExtraKeys.decode(""));

		// Set up custom settings
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		webView.getSettings().setDomStorageEnabled(true);
		LaunchParams launchParams = new LaunchParams(launchIntent);
		// From here on, this local LaunchMode shadows the String field mode.
		LaunchMode mode = launchParams.getMode();
		LaunchPayload payload = launchParams.getPayload();
		String layerType = LauncherLinker.decode("");
		// The payload's layer type is used only in LINK mode; other modes compare the default
		// decoded value.
		if (mode == LaunchMode.LINK)
		{
			layerType = payload.getLayerType();
		}
		Logger.log(ExtraKeys.decode(""),
				LauncherLinker.decode("") + layerType);

		// Hardware layer only on an exact match; any other value, including null from the payload,
		// falls back to software.
		if (ExtraKeys.decode("").equals(layerType))
		{
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		else
		{
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		String vUserAgent;
		// Each pass rereads the current user agent and rebuilds it with UserAgentBuilder plus one
		// more piece, so the optional suffix ends up between the fixed pieces and the final one.
		vUserAgent = webView.getSettings().getUserAgentString();
		// Set the regular part of the user agent
		vUserAgent = UserAgentBuilder.newBuilder(0, vUserAgent).append(LauncherLinker.decode(""))
				.append(ExtraKeys.decode("")).toString();

		webView.getSettings().setUserAgentString(vUserAgent);

		webView.setDownloadListener(this); // handle file downloads

		registerForContextMenu(webView);

		// Skipped when the suffix extra is null or empty.
		if (userAgentSuffix != null && userAgentSuffix.length() > 0)
		{
			String userAgent = webView.getSettings().getUserAgentString();
			userAgent = UserAgentBuilder.newBuilder(0, userAgent).append(userAgentSuffix).toString();
			webView.getSettings().setUserAgentString(userAgent);
		}

		String userAgent = webView.getSettings().getUserAgentString();
		userAgent = UserAgentBuilder.newBuilder(0, userAgent).append(LauncherLinker.decode("")).toString();
		webView.getSettings().setUserAgentString(userAgent);

		// Loading starts before the WebView is attached to rootLayout.
		webView.loadUrl(url);

		// Create overlay view
		this.overlayView = new View(this); // Default if overlay not found
		// If the overlay layout is not found (identifier 0 or less), the overlay stays a bare View
		// with no id or layout params.
		int overlayLayout = ResourceLookup.getIdentifier(this, ExtraKeys.decode(""), LauncherLinker.decode(""));
		if (overlayLayout > 0)
		{
			this.overlayView = getLayoutInflater().inflate(overlayLayout, null);
			this.overlayView.setId(overlayId);
			RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			overlayLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			this.overlayView.setLayoutParams(overlayLayoutParams);
			// Set up title
			int titleId = ResourceLookup.getIdentifier(this, ExtraKeys.decode(""), LauncherLinker.decode(""));
			titleView = (TextView) this.overlayView.findViewById(titleId);
            // The title is styled only for non-empty marquee text; otherwise it keeps the layout's
            // own text.
            if(!StringUtils.isEmpty(marqueeText)){
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                titleView.setText(marqueeText);
                titleView.setTextColor(Color.WHITE);
                titleView.setSingleLine(true);

				// width of the text in pixels
                if (titleView.getPaint().measureText(marqueeText) > 900) {
                    titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    titleView.setMarqueeRepeatLimit(-1);
                    titleView.setSelected(true);
                }
            }


			// Set up close button
			int closeButtonId = ResourceLookup.getIdentifier(this, ExtraKeys.decode(""), LauncherLinker.decode(""));
			closeButton = (Button) this.overlayView.findViewById(closeButtonId);
			// Clicks come back to onClick, which matches the button by identity.
			closeButton.setOnClickListener(this);
		}

		// Added in this order, the WebView comes last and so is drawn above its siblings.
		rootLayout.addView(progressBar);
		rootLayout.addView(this.overlayView);
		rootLayout.addView(webView);
		// The field is set only once the WebView is in the layout, so onDestroy's removeView finds
		// it there.
		this.webView = webView;

		// A missing or zero timeout starts no timer.
		if (timeoutSeconds > 0)
		{
			countdownTimer = new ProgressCountdown(this, timeoutSeconds, 1);
			countdownTimer.start();

		}
	}

	@Override
	public void onClick(View v)
	{
		// Close button
		if (v == closeButton)
		{
			closeActivity();
		}
	}

	@Override
	public void onDestroy()
	{
		if (webView != null)
		{
			// Detached from the layout before destroy(), then nulled so onBackPressed afterwards
			// sees no WebView.
			rootLayout.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		final WebView.HitTestResult result = webView.getHitTestResult();
		int type = result.getType();
		// Only image hits open the dialog; other hit types get just the default menu.
		if (type == WebView.HitTestResult.IMAGE_TYPE
				|| type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
		{
			// Stored before the dialog opens, so getClickedUrl can read it.
			clickedUrl = result.getExtra(); // store clicked URL
			showDialog(0); // show dialog
		}
	}

	@Override
	public Dialog onCreateDialog(int id)
	{
		// Ignores id; showDialog(0) is the only call shown, and managed dialogs reuse the one
		// created here for later shows.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(ExtraKeys.decode(""));
		dialog.setPositiveButton(LauncherLinker.decode(""),
				new PositiveClickListener(this));
		dialog.setNegativeButton(ExtraKeys.decode(""),
				new NegativeClickListener(this));
		return dialog.create();
	}


	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimeType, long contentLength)
	{
		DownloadTask downloadTask = new DownloadTask(this);
		File urlFile = new File(url);
		String filename = urlFile.getName();
		downloadTask.execute(new String[] { url, filename });
	}

	// Static accessors for the activity's state
	public static String getClickedUrl(LauncherWebView view)
	{
		return view.clickedUrl;
	}

	public static boolean isBackEnabled(LauncherWebView view)
	{
		return view.backEnabled;
	}

	public static int getTitleColor(LauncherWebView view)
	{
		return view.titleColor;
	}

	public static Intent getLaunchIntent(LauncherWebView view)
	{
		return view.launchIntent;
	}

	public static String getExtraString(LauncherWebView view)
	{
		return view.extraString;
	}

	/**
	 * Returns the value it just stored, not the previous one.
	 */
	public static String setClickedUrl(LauncherWebView view, String clickedUrl)
	{
		view.clickedUrl = clickedUrl;
		return clickedUrl;
	}

	public static void finishActivity(LauncherWebView view)
	{
		view.closeActivity();
	}

	public static void updateProgress(LauncherWebView view, int progress)
	{
		view.setProgressValue(progress);
	}

	public static void showProgress(LauncherWebView view, boolean visible)
	{
		view.setProgressVisible(visible);
	}

	public static boolean isShowCloseButton(LauncherWebView view)
	{
		return view.showCloseButton;
	}

	public static boolean setBackEnabled(LauncherWebView view, boolean backEnabled)
	{
		view.backEnabled = backEnabled;
		return backEnabled;
	}
}
