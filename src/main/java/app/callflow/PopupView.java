/*
 * Manages one floating overlay View shown through WindowManager for a CallQuestPayloadData.
 * setDelay must come before setView, because setView fixes the TimeoutTimer's duration from
 * delaySeconds. show either adds the view or, when visible is set, repositions a view already
 * added by showPreview. updateLayout moves it to the top, and dismiss removes it and cancels the
 * timer. The flags attached, shownOnce and timerStarted are shared by these methods to avoid
 * repeating window adds, timer starts and the one-time report.
 */
package app.callflow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.pririra.launcher.LauncherPririRa;
import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.util.PririRaLog;

public class PopupView {

    private WindowManager windowManager;
    private View overlayView;
    private CountDownTimer countDownTimer;
    /**
     * Seconds before the timeout; the timer built in setView runs for delaySeconds + 1 seconds.
     */
    private int delaySeconds;
    private final Context context;
    private WindowManager.LayoutParams layoutParams;

    /**
     * attached tracks whether WindowManager currently holds the view, and dismiss uses it to
     * decide whether to remove. shownOnce is never reset, so the first-show report happens at most
     * once per instance. timerStarted stops a second start until dismiss clears it. visible
     * switches show between addView and updateViewLayout.
     */
    private boolean attached = false, shownOnce = false, timerStarted = false, visible = false;

    /**
     * Sentinel read by setDelay: passing -1 selects a 600-second delay.
     */
    public static final int NO_GRAVITY = -1;
    private CallQuestPayloadData payload = null;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void show() {
        // Without a view, context and payload there is nothing to place or report, so show is a
        // no-op.
        if (overlayView == null || context == null || payload == null) return;

        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));

        // Full-width, content-height window that does not take focus and can appear over the lock
        // screen. The TYPE_TOAST type is replaced below when overlay permission is granted.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                PixelFormat.TRANSLUCENT);

        // Prefers the TelephonyManager tied to the payload's session id and falls back to the
        // system service when none is found.
        TelephonyManager telephonyManager = DeviceInfo.getTelephonyForNumber(context, payload.getSessionId());
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(StringDecoder.decode(""));
        }

        // A fresh add, or an update during an off-hook call, is pinned top-left just below the
        // status bar. An update outside a call is centered vertically at the left edge, like the
        // preview.
        if (!visible) {
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.x = 0;
            layoutParams.y = getStatusBarOffset();
        } else {
            if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                layoutParams.x = 0;
                layoutParams.y = getStatusBarOffset();
            } else {
                layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            }
        }

        if (Settings.canDrawOverlays(context)) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        windowManager = (WindowManager) context.getSystemService(StringDecoder.decode(""));

        try {
            // With visible set, the view is expected to be already in the window from showPreview,
            // so only its layout changes. Any exception returns early, which leaves attached, the
            // timer and the listener untouched.
            if (visible) {
                windowManager.updateViewLayout(overlayView, layoutParams);
            } else {
                windowManager.addView(overlayView, layoutParams);
            }
        } catch (WindowManager.BadTokenException e) {
            PririRaLog.printStackTrace(e);
            FeedbackReporter.reportCallQuestWithService(context, StringDecoder.decode(""), "", StringDecoder.decode(""), payload);
            return;
        } catch (WindowManager.InvalidDisplayException e) {
            PririRaLog.printStackTrace(e);
            FeedbackReporter.reportCallQuestWithService(context, StringDecoder.decode(""), "", StringDecoder.decode(""), payload);
            return;
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
            return;
        }

        // Starts the timeout only on the first successful show after setView or dismiss, so a
        // repeated show does not restart the countdown.
        if (countDownTimer != null && !timerStarted) {
            countDownTimer.start();
            timerStarted = true;
        }
        attached = true;
        // Unlike the first-show report, the service listener is notified on every successful show.
        ResultCallback listener = LauncherPririRa.getInstance().getServiceListener();
        if (listener != null) {
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
            listener.onDone();
        }

        if (!shownOnce) {
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
            FeedbackReporter.reportCallQuestWithService(context, StringDecoder.decode(""), "", StringDecoder.decode(""), payload);
            shownOnce = true;
        }

    }


    /**
     * A null view is ignored and keeps the previous one. The timer duration is computed here, so
     * the default delay of 2 gives 3000 ms with 1000 ms ticks. Changing the delay afterwards has
     * no effect until setView runs again.
     */
    public void setView(View view) {
        if (view == null) return;
        overlayView = view;
        countDownTimer = new TimeoutTimer(this, (delaySeconds + 1) * 1000L, 1000L);
    }


    /**
     * Works only when visible is set. It adds the view as a 1x1 window at the left edge, centered
     * vertically, so a later show or updateLayout can resize it with updateViewLayout. It sets
     * attached and reports on every successful call but does not start the timer.
     */
    public void showPreview() {
        if (!visible || overlayView == null) return;
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        layoutParams = new WindowManager.LayoutParams(1,1, WindowManager.LayoutParams.TYPE_TOAST, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        if (Settings.canDrawOverlays(context)) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        windowManager = (WindowManager) context.getSystemService(StringDecoder.decode(""));
        try {
            windowManager.addView(overlayView, layoutParams);
        } catch (WindowManager.BadTokenException e) {
            PririRaLog.printStackTrace(e);
            FeedbackReporter.reportCallQuestWithService(context, StringDecoder.decode(""), "", StringDecoder.decode(""), payload);
            return;
        } catch (WindowManager.InvalidDisplayException e) {
            PririRaLog.printStackTrace(e);
            FeedbackReporter.reportCallQuestWithService(context, StringDecoder.decode(""), "", StringDecoder.decode(""), payload);
            return;
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
            return;
        }
        attached = true;
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        FeedbackReporter.reportCallQuestWithService(context, StringDecoder.decode(""), "", StringDecoder.decode(""), payload);
    }

    public View getView() {
        if (overlayView == null) return null;
        return overlayView;
    }

    /**
     * The delay starts at 2 seconds and the view and timer stay null until setView.
     */
    public PopupView(Context context, CallQuestPayloadData payload) {
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        this.context = context;
        this.delaySeconds = 2;
        this.payload = payload;
    }


    /**
     * -1 maps to 600 seconds. Any other value is raised to at least 2, so 0 becomes 2 and 5 stays
     * 5.
     */
    public void setDelay(int delaySeconds) {
        if (delaySeconds == NO_GRAVITY)
            this.delaySeconds = 600;
        else
            this.delaySeconds = Math.max(delaySeconds, 2);
    }

    /**
     * Pixel height of a dimension resource looked up by name. It is 0 on extra-large screens, with
     * no context, or when getIdentifier finds nothing and returns 0.
     */
    private int getStatusBarOffset() {
        int offset = 0;
        if (context == null) return offset;
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Extra-large screens get no offset
        if (screenSize != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            int resourceId = context.getResources().getIdentifier(StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
            if (resourceId > 0) {
                offset = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return offset;
    }

    /**
     * Only acts after show or showPreview has set windowManager and while visible is set. It pins
     * the view top-left below the status bar and starts the timer and first-show report like show.
     * It does not set attached or notify the listener, and it continues even if the layout update
     * fails.
     */
    public void updateLayout() {
        if (visible && context != null) {
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
            if (windowManager != null && overlayView != null) {
                layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_TOAST, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.TRANSLUCENT);
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                layoutParams.x = 0;
                layoutParams.y = getStatusBarOffset();
                if (Settings.canDrawOverlays(context)) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }

                try {
                    windowManager.updateViewLayout(overlayView, layoutParams);
                } catch (Exception ex) {
                    PririRaLog.printStackTrace(ex);
                }

                if (countDownTimer != null && !timerStarted) {
                    countDownTimer.start();
                    timerStarted = true;
                }

                if (!shownOnce) {
                    PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
                    FeedbackReporter.reportCallQuestWithService(context, StringDecoder.decode(""), "", StringDecoder.decode(""), payload);
                    shownOnce = true;
                }
            }
        }
    }

    /**
     * Returns early only when both the window manager and the view are null, and removes the view
     * only if it was attached. Because overlayView is cleared, a later show needs a new setView,
     * which also builds a fresh timer. shownOnce is kept.
     */
    public void dismiss() {
        PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
        if (windowManager == null && overlayView == null) return;
        try {
            if (attached && windowManager != null)
                windowManager.removeView(overlayView);
            attached = false;
        } catch (IllegalArgumentException e) {
            PririRaLog.printStackTrace(e);
        }
        overlayView = null;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        timerStarted = false;
    }

    public boolean isAttached() {
        return attached;
    }
}
