package app.callflow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.pririra.service.visualars.webview.WVLayout;
import com.pririra.service.visualars.webview.WVPayloadData;
import com.pririra.util.PririRaLog;

import java.util.Locale;

/**
 * The web view overlay shown during a call: the window, its page, the call-state watch that asks the server for the
 * page, and what the page's JS bridge may do.
 */
public final class GateController {
    private static Context context = null;
    private static WindowManager windowManager = null;
    private static WindowManager.LayoutParams layoutParams = null;
    private static WVLayout overlayView = null;
    private static CallStateMonitor monitor = null;
    private static TaskCallback stopListener = null;
    private static Handler handler = null;
    private static TextToSpeech tts = null;
    private static boolean busy = false;
    private static int actionType = 0;

    private GateController() {
    }

    /**
     * Adds the overlay window for a push and starts watching the call for its page.
     */
    static synchronized void show(Context ctx, WVPayloadData payload, TaskCallback listener) {
        if (overlayView != null) {
            hideAll();
        }
        context = ctx;
        stopListener = listener;
        handler = new UiMessageHandler((AccessMarker) null);
        windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.BOTTOM;
        overlayView = new WVLayout(ctx, new PopupWebChromeClient(ctx), payload, handler);
        overlayView.setViewVisible(false);
        windowManager.addView(overlayView, layoutParams);
        monitor = new CallStateMonitor(ctx, payload, handler, new Callback() {
            @Override
            public void onMessage(String message) {
                PririRaLog.d(StringDecoder.decode(""), message);
            }

            @Override
            public void onFailure() {
                hideAll();
            }
        });
        monitor.beginCallCheck();
    }

    public static Handler getHandler() {
        return handler;
    }

    public static void setBusy(boolean isBusy) {
        busy = isBusy;
    }

    public static void showIdle() {
        if (overlayView != null) {
            overlayView.setViewVisible(false);
        }
    }

    /** Loads the page the server gave for this call and shows it. */
    public static void showResult(ResultHolder result) {
        if (overlayView != null) {
            overlayView.setWVBackupServiceData(result);
            overlayView.loadServiceData(result);
            overlayView.setViewVisible(true);
        }
    }

    /** Shows the overlay (JS showView). */
    public static void handleError(ResultHolder result) {
        if (overlayView != null) {
            overlayView.setViewVisible(true);
        }
    }

    /** Hides the overlay but keeps it (JS hideView, the buttons). */
    public static void showMessage(ResultHolder result) {
        if (overlayView != null) {
            overlayView.setViewVisible(false);
        }
    }

    public static void refreshView() {
        if (overlayView != null) {
            overlayView.refresh();
        }
    }

    /** Sets the overlay's height to the percentage the page asks for (JS adjustViewSize). */
    public static void applyResult(ResultHolder result) {
        if (overlayView != null && result != null && result.getResult() != null) {
            overlayView.applyHeightPercentIfNotFull(result.getResult().getStatus());
        }
    }

    /** Resizes the overlay window to the page's width and height in pixels (JS adjustView). */
    public static void dispatchPayload(ResultHolder result) {
        if (!isAttached() || result == null || result.getResult() == null) {
            return;
        }
        ResultData data = result.getResult();
        layoutParams.width = data.getCode() > 0 ? data.getCode() : WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = StringUtil.toInt(data.getMessage()) > 0 ? StringUtil.toInt(data.getMessage())
                : WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager.updateViewLayout(overlayView, layoutParams);
    }

    /** Allows screen capture of the overlay or not (JS setCaptureOn / setCaptureOff). */
    public static void setOverlayVisible(boolean captureAllowed) {
        if (!isAttached()) {
            return;
        }
        if (captureAllowed) {
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_SECURE;
        } else {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_SECURE;
        }
        windowManager.updateViewLayout(overlayView, layoutParams);
    }

    /** Removes the overlay, ends the call watch and stops the service. */
    public static synchronized void hideAll() {
        stopTts();
        if (monitor != null) {
            CallStateMonitor.stop(monitor);
            monitor = null;
        }
        if (isAttached()) {
            windowManager.removeView(overlayView);
            overlayView.release();
        }
        overlayView = null;
        handler = null;
        busy = false;
        if (stopListener != null) {
            TaskCallback listener = stopListener;
            stopListener = null;
            listener.onDone();
        }
    }

    public static void disableView() {
        hideAll();
    }

    public static boolean isAttached() {
        return overlayView != null && overlayView.isAttachedToWindow() && windowManager != null;
    }

    public static WindowManager getWindowManager() {
        return windowManager;
    }

    public static WVLayout getOverlayView() {
        return overlayView;
    }

    public static WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public static WebView getWebView() {
        return overlayView == null ? null : overlayView.getWebview();
    }

    public static int getActionType() {
        return actionType;
    }

    /** Reloads the page the server gave when the overlay's page was replaced. */
    public static void loadBackup(ResultHolder backup) {
        if (backup != null && backup.getResult() != null) {
            actionType = backup.getResult().getCode();
        }
    }

    /** Hands a result back to the page. */
    public static void sendExecuteResult(String result) {
        WebView webView = getWebView();
        if (webView != null) {
            webView.post(() -> webView.evaluateJavascript(StringDecoder.decode("") + result + StringDecoder.decode(""), null));
        }
    }

    /** Opens an app by package, or its link, or else its install page. */
    public static boolean launchApplication(String packageName, String appUrl, String installUrl) {
        if (context == null) {
            return false;
        }
        Intent intent = StringUtil.isEmpty(packageName) ? null
                : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null && !StringUtil.isEmpty(appUrl)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
        }
        try {
            if (intent == null) {
                throw new IllegalStateException();
            }
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Exception e) {
            if (!StringUtil.isEmpty(installUrl)) {
                openBrowser(installUrl, true);
            }
            return false;
        }
    }

    public static void openBrowser(String url, boolean secure) {
        if (context == null || StringUtil.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (secure && uri.getScheme() == null) {
            uri = Uri.parse("https://" + url);
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
        }
    }

    public static void checkWebViewVisible() {
        sendExecuteResult(Boolean.toString(overlayView != null && overlayView.getVisibility() == View.VISIBLE
                && !busy));
    }

    public static void checkWebViewSupportStatus() {
        sendExecuteResult(Boolean.toString(isAttached()));
    }

    public static void startTts(final String text) {
        if (context == null || StringUtil.isEmpty(text)) {
            return;
        }
        stopTts();
        tts = new TextToSpeech(context, status -> {
            if (status == TextToSpeech.SUCCESS && tts != null) {
                tts.setLanguage(Locale.KOREA);
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            }
        });
    }

    public static void stopTts() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }

    public static void checkNfc(String callback) {
        NfcAdapter adapter = context == null ? null : NfcAdapter.getDefaultAdapter(context);
        sendExecuteResult(Boolean.toString(adapter != null && adapter.isEnabled()));
    }

    public static void finishNfc(String signature, String signPem) {
        PendingCallState.clear();
        processPair(signature, signPem);
    }

    public static void cancelNfc(String status) {
        PendingCallState.clear();
        processMessage(status);
    }

    /** A result of the payment screen for the page. */
    public static void processMessage(String message) {
        sendExecuteResult(message);
    }

    public static void processPair(String first, String second) {
        sendExecuteResult(first + StringDecoder.decode("") + second);
    }

}
