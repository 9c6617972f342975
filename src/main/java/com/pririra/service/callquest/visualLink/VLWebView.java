/*
 * Shows a web page full screen in an Activity, configured from Intent extras. onCreate reads a
 * parcelable payload and several bundle values into fields, then setupViews builds a
 * RelativeLayout with a thin progress bar on top, a WebView in the middle and an optional inflated
 * footer at the bottom, and starts loading the URL. Helper classes (chrome client, web view
 * client, JavaScript upload bridge, timer, dialog listeners) are handed this activity and reach
 * its private state through the public static accessors. Long-pressing an image stores its link
 * and opens a confirm dialog, and page-started downloads go to FileDownloadTask.
 */
package com.pririra.service.callquest.visualLink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.util.PririRaLog;
import com.pririra.util.ResourceUtil;

import java.io.File;

import app.callflow.AppConfig;
import app.callflow.DismissListener;
import app.callflow.FeedbackReporter;
import app.callflow.FileDownloadTask;
import app.callflow.StringDecoder;
import app.callflow.StringUtil;
import app.callflow.VLWebViewTimer;
import app.callflow.VLWebViewUpload;
import app.callflow.VisualLinkChromeClient;
import app.callflow.VisualLinkWebViewClient;
import app.callflow.WebFileClickListener;

import org.json.JSONObject;

/**
 * Implements OnClickListener for the footer close button and DownloadListener so the WebView
 * passes page-started downloads back to this activity.
 */
public class VLWebView extends Activity implements View.OnClickListener, DownloadListener {

    /**
     * Loaded once at the end of WebView setup; null if the extra is absent.
     */
    private String url;
    private String titleText;
    /**
     * Trimmed and compared in setupViews to decide whether the custom web view client is
     * installed, so it must be non-null by then.
     */
    private String targetType;
    /**
     * Image link from the most recent qualifying long press; read and overwritten by helpers
     * through getContextLink and setContextLink.
     */
    private String contextLink;
    private String intentTitle;
    /**
     * Appended to the user agent only when non-null and non-empty.
     */
    private String userAgentSuffix;
    /**
     * Zero or negative means no timeout timer is started.
     */
    private int timeoutSeconds;
    private int extraId;
    private boolean extraFlag;
    /**
     * Starts true and is only read or written by helpers through isDefaultFlag and setDefaultFlag.
     */
    private boolean defaultFlag = true;
    
    private RelativeLayout rootLayout;
    private ProgressBar progressBar;
    private WebView webView;
    private Button closeButton;
    
    /**
     * Fixed view ids let the RelativeLayout rules refer to siblings: the web view is placed below
     * ID_PROGRESS_BAR and above ID_FOOTER.
     */
    private static final int ID_ROOT_LAYOUT = 1000;
    private static final int ID_PROGRESS_BAR = 1001;
    private static final int ID_WEB_VIEW = 1002;
    private static final int ID_FOOTER = 1003;

    /**
     * Stays null when the extra is absent or reading it throws; setupViews then keeps the default
     * extraInfo and skips the wide viewport check.
     */
    private CallQuestPayloadData payloadData = null;

    public static final String EXTRA_KEY_1 = StringDecoder.decode("");
    public static final String EXTRA_KEY_2 = StringDecoder.decode("");
    public static final String EXTRA_KEY_3 = StringDecoder.decode("");
    public static final String EXTRA_KEY_4 = StringDecoder.decode("");
    public static final String EXTRA_KEY_5 = StringDecoder.decode("");
    public static final String EXTRA_KEY_6 = StringDecoder.decode("");
    public static final String EXTRA_KEY_7 = StringDecoder.decode("");
    public static final String EXTRA_KEY_8 = StringDecoder.decode("");
    public static final String EXTRA_KEY_9 = StringDecoder.decode("");
    public static final String EXTRA_KEY_10 = StringDecoder.decode("");
    public static final String EXTRA_KEY_11 = StringDecoder.decode("");
    public static final String EXTRA_KEY_12 = StringDecoder.decode("");
    public static final String EXTRA_KEY_13 = StringDecoder.decode("");
    public static final String EXTRA_KEY_14 = StringDecoder.decode("");
    public static final String EXTRA_KEY_15 = StringDecoder.decode("");
    public static final String EXTRA_KEY_16 = StringDecoder.decode("");
    public static final String EXTRA_KEY_17 = StringDecoder.decode("");
    public static final String EXTRA_KEY_18 = StringDecoder.decode("");

    private final String unusedFinalString = StringDecoder.decode(""); 



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  

        Intent intent = getIntent();  
        Bundle bundle = intent.getExtras();  
  
        // With no extras nothing is read and no layout is set.
        if(bundle == null) {
            return;
        }

        try {
            // From API 34 the class-checked overload is used; lower levels use the older untyped
            // overload.
            if(Build.VERSION.SDK_INT >= 34) {
                payloadData = intent.getParcelableExtra(StringDecoder.decode(""), CallQuestPayloadData.class);
            }
            else if(Build.VERSION.SDK_INT == 33) {
                payloadData = intent.getParcelableExtra(StringDecoder.decode(""));
            }
            else {
                payloadData = intent.getParcelableExtra(StringDecoder.decode(""));
            }
            
        }
        catch (Exception e) {
            // A failed payload read is reported and finish() is requested, but finish does not
            // stop this method, so the remaining extras are still read and the views still built.
            FeedbackReporter.reportFeedback(this, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
            finish();
        }
        String payloadString = bundle.getString(StringDecoder.decode(""));
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + payloadString);

        url = bundle.getString(StringDecoder.decode(""));
        userAgentSuffix = bundle.getString(StringDecoder.decode(""));
        // Bundle.getInt returns 0 for a missing key, so a missing timeout disables the timer and
        // extraId becomes 0; a missing boolean reads as false.
        timeoutSeconds = bundle.getInt(StringDecoder.decode(""));
        targetType = bundle.getString(StringDecoder.decode(""));
        extraFlag = bundle.getBoolean(StringDecoder.decode(""));
        intentTitle = bundle.getString(StringDecoder.decode(""));
        extraId = bundle.getInt(StringDecoder.decode(""));
        titleText = bundle.getString(StringDecoder.decode(""));
        PririRaLog.i(StringDecoder.decode(""),
                StringDecoder.decode("") + targetType);

        // Must run after every field above is set, since setupViews reads url, targetType,
        // userAgentSuffix, titleText, timeoutSeconds and payloadData.
        setupViews();
        setContentView(rootLayout);
    }
    
    // Context Menu
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
                                final ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        final int type = hitTestResult.getType();
        
        // Only image and image-anchor hits go on; other long presses get the default menu with
        // nothing added.
        if(type != WebView.HitTestResult.IMAGE_TYPE
           && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
        {
            return;
        }
        // For these hit types getExtra holds the image URL, stored so the dialog's positive
        // listener can read it through getContextLink.
        contextLink = hitTestResult.getExtra();

        // show the file download dialog box
        showDialog(0);
    }

    
    /**
     * The id is ignored, so every showDialog call builds the same confirm box; the Activity caches
     * managed dialogs per id, so it is created once and reused.
     */
    @Override
    public Dialog onCreateDialog(int id)
    {
        final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setMessage(StringDecoder.decode(""));
        
        alertbox.setPositiveButton(StringDecoder.decode(""),
                new WebFileClickListener(this));
        
        alertbox.setNegativeButton(StringDecoder.decode(""), 
                new DismissListener(this));

        return alertbox.create();
    }
    
    @Override
    public void onDestroy() {
        // The view is detached from the layout before destroy, and the field is nulled so
        // onBackPressed afterwards takes the close path instead of touching a destroyed view.
        if(webView != null) {
            rootLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView =  null;
        }
        super.onDestroy();
    }
    
    /**
     * Static accessors let the helper classes read, write or forward to the private members of a
     * given instance; each is a single delegation.
     */
    public static int getExtraId(VLWebView vlWebView)
   {
      return vlWebView.extraId;
   }
   public static CallQuestPayloadData getPayloadData(VLWebView vlWebView)
   {
      return vlWebView.payloadData;
   }
   public static String getContextLink(VLWebView vlWebView)
   {
      return vlWebView.contextLink;
   }
   /**
    * Returns the value just assigned.
    */
   public static String setContextLink(VLWebView vlWebView, String pContextLink)
   {
      return vlWebView.contextLink = pContextLink;
   }
   /**
    * Goes through closeActivity, so a call while the activity is already finishing does nothing.
    */
   public static void closeFromOutside(VLWebView vlWebView)
   {
      vlWebView.closeActivity();
   }
   public static void setProgressValueFor(VLWebView vlWebView, int pProgressValue)
   {
      vlWebView.setProgressValue(pProgressValue);
   }
   public static void setProgressBarVisibleFor(VLWebView vlWebView, boolean pVisibleFlag)
   {
      vlWebView.setProgressBarVisible(pVisibleFlag);
   }
   public static boolean isDefaultFlag(VLWebView vlWebView)
   {
      return vlWebView.defaultFlag;
   }
   public static boolean setDefaultFlag(VLWebView vlWebView, boolean pDefaultFlag)
   {
      return vlWebView.defaultFlag = pDefaultFlag;
   }
   public static String getIntentTitle(VLWebView vlWebView)
   {
      return vlWebView.intentTitle;
   }
   private void setupViews() 
    {
        // setup main activity root layout
        rootLayout = new RelativeLayout(this);
        rootLayout.setId(ID_ROOT_LAYOUT);
        rootLayout.setBackgroundColor(Color.BLACK);
        
        // setup progress bar and web view before defining the layout
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setId(ID_PROGRESS_BAR);
        // Values passed through setProgressValueFor are read against this maximum of 100.
        progressBar.setMax(100);
        // Height is 5 dp; at density 2.625 dpToPx gives (int)(13.125 + 0.5) = 13 px.
        ViewGroup.LayoutParams progressBarParams =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dpToPx(5));
        progressBar.setLayoutParams(progressBarParams);
        
        webView = new WebView(this);
        webView.setId(ID_WEB_VIEW);
        RelativeLayout.LayoutParams webViewParams =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        // If no footer is inflated, the placeholder View carries no id, so the ABOVE rule has no
        // matching sibling and the web view reaches the bottom.
        webViewParams.addRule(RelativeLayout.BELOW, ID_PROGRESS_BAR);
        webViewParams.addRule(RelativeLayout.ABOVE, ID_FOOTER);
        webView.setLayoutParams(webViewParams);
        webView.setWebChromeClient(new VisualLinkChromeClient(this));
        // Only a matching targetType installs the custom WebViewClient; otherwise the WebView
        // keeps its default handling.
        if(targetType.trim().equals(StringDecoder.decode("")))
        {
            webView.setWebViewClient(new VisualLinkWebViewClient(this));
        }
        webView.setVerticalScrollbarOverlay(true);
        // Exposes VLWebViewUpload to page JavaScript, which is enabled on the next line so pages
        // can call it.
        webView.addJavascriptInterface(new VLWebViewUpload(this),StringDecoder.decode(""));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        // Each load goes to the network rather than the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // HTTPS pages may not load HTTP subresources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        
        webView.getSettings().setDomStorageEnabled(true);

        // When there is no payload, this default alone decides the layer type below.
        String extraInfo = StringDecoder.decode("");
        if(payloadData!=null)
        {
            extraInfo = payloadData.getExtraInfo();
        }

        // choose hardware or software rendering
        PririRaLog.d(StringDecoder.decode(""),
                StringDecoder.decode("") + extraInfo);
        // Hardware layer only on an exact match; any other value, including a null from the
        // payload, gives software rendering.
        if(StringDecoder.decode("").equals(extraInfo))
        {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else
        {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // set the user agent
        String currentUserAgent = webView.getSettings().getUserAgentString();
        // The user agent is built by successive appends: two decoded parts here, then the optional
        // userAgentSuffix, then one more decoded part; each step re-reads the current string, so
        // the pieces accumulate in that order.
        webView.getSettings().setUserAgentString(
                currentUserAgent + StringDecoder.decode("")
                + StringDecoder.decode(""));
        webView.setDownloadListener(this);
        // register the webview widget for the context menu
        registerForContextMenu(webView);
        if (userAgentSuffix != null && userAgentSuffix.length() > 0) {
            currentUserAgent = webView.getSettings().getUserAgentString();
            webView.getSettings().setUserAgentString(currentUserAgent + userAgentSuffix);
        }   
        currentUserAgent = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(currentUserAgent + StringDecoder.decode(""));
        if(payloadData != null)
        {
            applyWideViewport(payloadData.getStartTime());
        }
        // WebView timers are shared across the process and may have been paused elsewhere, so they
        // are resumed before loading.
        webView.resumeTimers();
        webView.loadUrl(url);






        // setup footer that includes close button and/or title
        View layout = new View(this);
        // The footer is built only when the lookup returns a positive id; otherwise the plain View
        // stands in with no id, title or close button, and closeButton stays null.
        int footerResID = ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode(""));
        if(footerResID > 0) {
            layout = getLayoutInflater().inflate(footerResID, null);
            layout.setId(ID_FOOTER);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(
                    RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.setLayoutParams(layoutParams);
            
            
            TextView titleTextView = (TextView) layout
                    .findViewById(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")));
            
            if(!StringUtil.isEmpty(titleText))
            {
                // Styling applies only when a title was supplied; an empty title leaves the
                // layout's own text.
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);;
                
                titleTextView.setText(titleText);
                titleTextView.setTextColor(Color.WHITE);
                titleTextView.setSingleLine(true);

                // Set scrolling marque setting
                float textWidth = titleTextView.getPaint().measureText(titleText);
                // Width is in raw pixels at the paint's current size; wider titles scroll as a
                // marquee repeating forever (-1), and setSelected(true) is needed because a
                // marquee only runs on a selected or focused view.
                if(textWidth > (900.0f))
                {
                    titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    titleTextView.setMarqueeRepeatLimit(-1);
                    titleTextView.setSelected(true);
                }
            }
            // set up the close button of the footer
            closeButton = (Button) layout.findViewById(ResourceUtil.getIdentifier(this, StringDecoder.decode(""), StringDecoder.decode("")));
            
            closeButton.setOnClickListener(this);                      
        }
        
        // add all the custom layout created
        rootLayout.addView(progressBar);
        rootLayout.addView(layout);
        rootLayout.addView(webView);

        // set up and start the timeout timer
        if(timeoutSeconds > 0)
        {
            // Seconds become milliseconds as a long with a one-second tick, e.g. 30 gives 30000
            // ms.
            new VLWebViewTimer(this, timeoutSeconds * 1000L, 1000L).start();
        }
    }
    
    private void setProgressBarVisible(boolean pVisible) {
        if(pVisible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the web view anchored below it can take the freed
            // space.
            progressBar.setVisibility(View.GONE);
        }
    }
    /**
     * Checks the payload start time against a list held as one string in the nested app config; on
     * the first case-insensitive match it turns on wide viewport and overview mode and stops
     * looking. The config is initialised with this activity on every call, and any exception while
     * reading it is logged with the settings left unchanged.
     */
    private void applyWideViewport(String startTimeStr)
    {
        // enable the wide viewport when the value is listed in the config
        if(!StringUtil.isEmpty(startTimeStr))
        {
            JSONObject appConfig = null;
            AppConfig config = AppConfig.getInstance();
            config.init(this);
            appConfig = config.getNestedConfig();
            if(appConfig!=null)
            {
                try
                {
                    if(appConfig.has(StringDecoder.decode("")))
                    {
                        // String.split treats the separator as a regular expression.
                        String startTimeArr[] = appConfig.getString(StringDecoder.decode("")).split(StringDecoder.decode(""));
                        for(String str:startTimeArr)
                        {
                            if(startTimeStr.equalsIgnoreCase(str))
                            {
                                if(webView!=null)
                                {
                                    webView.getSettings().setLoadWithOverviewMode(true);
                                    webView.getSettings().setUseWideViewPort(true);
                                    PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("")+startTimeStr);
                                }
                                break;
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                    PririRaLog.printStackTrace(e);
                }
            }
        }
    }
    // This will end this activity
    private void closeActivity() {
        
        // Close can come from the button, Back or a helper via closeFromOutside; this guard keeps
        // finish from being requested twice.
        if(isFinishing())
        {
            return;
        }
        finish();
    }
    
    // Back navigates the web view history before closing
    @Override
    public void onBackPressed() {

        PririRaLog.d(StringDecoder.decode(""),StringDecoder.decode(""));
        
        // The web view is null after onDestroy, so Back just closes.
        if(webView == null) {
            closeActivity();
        }
        else {
            // Back walks the page history first and closes only when there is nothing left to go
            // back to.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                closeActivity();
            }
        }
    }
    
    @Override
    public void onDownloadStart(String url, String userAgent, 
            String contentDisposition, String mimeType, long contentLength) {
        
        FileDownloadTask downloadTask = new FileDownloadTask(this);
        
        // The file name is the last path segment of the URL string, query included, e.g.
        // "a/b/report.pdf?x=1" gives "report.pdf?x=1"; the user agent, disposition, MIME type and
        // length are not passed on.
        File downloadFile = new File(url);
        String downloadFileName = downloadFile.getName();
                
        downloadTask.execute(url, downloadFileName);
    }
    
    @Override
    public void onClick(View v) {
        // Compared by identity; when no footer was inflated closeButton is null and no click
        // matches.
        if (v == closeButton) {
            closeActivity();
        } 
    }

    private void setProgressValue(int progressVal)
    {
        progressBar.setProgress(progressVal);
    }
    @SuppressWarnings("unused")
    private int getDefaultOffsetPx()
    {
        float displayScale = this.getResources().getDisplayMetrics().density;
        // Half of 48 dp in pixels, truncated: density 2.0 gives 48 px, density 1.5 gives 36 px.
        return (int) ((48 * displayScale) / 2.0f); //(offset) 24 = 48/2;
    }
    private int dpToPx(int dpValue)
    {
        float displayScale = this.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel, e.g. 5 dp at
        // density 1.5 gives 7.5 + 0.5 = 8.
        return (int) ((dpValue * displayScale) + 0.5f);
    }
}
