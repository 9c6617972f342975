package app.callflow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririra.service.visualars.textview.TVBottomLayout;
import com.pririra.service.visualars.textview.TVPayloadData;
import com.pririra.service.visualars.textview.TVTopLayout;
import com.pririra.util.PririRaLog;

/**
 * The text overlay shown during a call: a bar with icon, transparency and toggle, the server's text, and a bar of
 * rotating texts, over other apps. It watches the call ({@link CallStateWatcher}) for its text.
 */
public class OverlayController {
    private static WindowManager windowManager = null;
    private static LinearLayout window = null;
    private static TVTopLayout topLayout = null;
    private static TVBottomLayout bottomLayout = null;
    private static TextView overlayView = null;
    private static CallStateWatcher watcher = null;
    private static ServiceCallback callback = null;
    private static boolean visibleFlag = false;
    private static boolean topShown = true;

    public OverlayController(Context context, TVPayloadData payload, ServiceCallback serviceCallback) {
        dismiss();
        callback = serviceCallback;
        Handler handler = new OverlayMessageHandler((AccessMarker) null);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        window = new LinearLayout(context);
        window.setOrientation(LinearLayout.VERTICAL);
        topLayout = new TVTopLayout(context);
        topLayout.setHandler(handler);
        overlayView = new TextView(context);
        bottomLayout = new TVBottomLayout(context);
        window.addView(topLayout);
        window.addView(overlayView);
        window.addView(bottomLayout);
        window.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        windowManager.addView(window, params);
        topShown = true;
        visibleFlag = false;
        watcher = new CallStateWatcher(context, payload, handler, serviceCallback);
        watcher.startRequest();
    }

    /** Shows the text the server gave for this call. */
    public static void show(ReaderHolder holder) {
        if (window == null || holder == null || holder.getState() == null) {
            return;
        }
        overlayView.setText(holder.getState().getDescription());
        if (window.getVisibility() != View.VISIBLE) {
            window.setVisibility(View.VISIBLE);
            visibleFlag = true;
        }
    }

    /** Removes the overlay and tells the service that it ended. */
    public static void dismiss() {
        if (watcher != null) {
            CallStateWatcher.releaseAll(watcher);
            watcher = null;
        }
        if (window != null) {
            try {
                windowManager.removeView(window);
            } catch (Exception e) {
                PririRaLog.printStackTrace(e);
            }
            topLayout.release();
            bottomLayout.release();
        }
        window = null;
        topLayout = null;
        bottomLayout = null;
        overlayView = null;
        if (callback != null) {
            ServiceCallback ended = callback;
            callback = null;
            ended.onFailure();
        }
    }

    public static void setAlpha(Float alpha) {
        if (window != null && alpha != null) {
            window.setAlpha(alpha);
        }
    }

    public static boolean getVisibleFlag() {
        return visibleFlag;
    }

    public static void setVisibleFlag(boolean flag) {
        visibleFlag = flag;
    }

    public static boolean isTopShown() {
        return topShown;
    }

    public static void setTopShown(boolean shown) {
        topShown = shown;
    }

    public static TVTopLayout getTopLayout() {
        return topLayout;
    }

    public static TVBottomLayout getBottomLayout() {
        return bottomLayout;
    }

    public static View getOverlayView() {
        return overlayView;
    }
}
