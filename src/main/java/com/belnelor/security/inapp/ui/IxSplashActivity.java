/*
 * Shows a dimmed full-screen overlay with a splash image sized from the display and a status line
 * beneath it. It finishes with RESULT_OK and a "result_splash" extra that carries the value it was
 * launched with. Status text comes from "com.belnelor.inapp.STATE_CHANGE" broadcasts, whose
 * "svcstatus" code selects a string resource, and code 0 ends the activity. An optional "timeout"
 * extra posts a delayed finish on a Handler. Attaching the window schedules a scan through
 * IxSecureManagerHelper, and the back key is not passed on.
 */
package com.belnelor.security.inapp.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnelor.core.exception.ProtectionException;
import com.belnelor.common.util.BroadcastHelper;
import com.belnelor.security.inapp.IxSecureManagerHelper;

public class IxSplashActivity extends Activity {

  /**
   * Copied from the "result_splash" launch extra, defaulting to -1, and returned unchanged in the
   * result intent.
   */
  int splashResult;
  private TextView statusText;
  private int imageWidth;
  private int imageHeight;
  /**
   * Percent of display width used for the image, read from launch extras; values outside 1 to 100
   * fall back to 75 percent.
   */
  private int portraitSize;
  private int landscapeSize;
  /**
   * Created only for a positive timeout; set to null once a result is set so pending callbacks are
   * dropped.
   */
  private Handler handler;
  private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
    @Override
    public final void onReceive(final Context context, final Intent intent) {
      int statusCode = intent.getIntExtra("svcstatus", -1);
      // Negative codes are ignored, including the -1 returned when the extra is absent.
      if (statusCode >= 0) {
        String msg = null;
        try {
          int resourceId = 0;
          // Each listed code maps to a string name; unlisted codes leave resourceId at 0.
          switch (statusCode) {
          case 2:
            resourceId = getResources().getIdentifier("zix_splash_activity_update_start", "string",
                getPackageName());
            break;
          case 4:
            resourceId = getResources().getIdentifier("zix_splash_activity_scan_start", "string",
                getPackageName());
            break;
          case 3:
            resourceId = getResources().getIdentifier("zix_splash_activity_update_finish", "string",
                getPackageName());
            break;
          case 5:
            resourceId = getResources().getIdentifier("zix_splash_activity_scan_finish", "string",
                getPackageName());
            break;
          case 0:
            resourceId = getResources().getIdentifier("zix_splash_activity_sdk_end", "string",
                getPackageName());
            break;
          case 1:
            resourceId = getResources().getIdentifier("zix_splash_activity_sdk_start", "string",
                getPackageName());
            break;
          case 6:
            resourceId = getResources().getIdentifier("zix_splash_activity_update_timeout", "string",
                getPackageName());
            break;
          case 8:
            resourceId = getResources().getIdentifier("zix_splash_activity_cloud_unstable_network", "string",
                getPackageName());
            break;
          case 7:
            resourceId = getResources().getIdentifier("zix_splash_activity_no_pattern", "string",
                getPackageName());
            break;
          default:
            break;
          }
          // A missing resource or an unknown code prints a stack trace and leaves msg null, so the
          // status text keeps its old value.
          if (resourceId == 0) {
            throw new ProtectionException("String Resource not found.");
          }
          msg = "" + getString(resourceId);
        } catch (ProtectionException e) {
          e.printStackTrace();
        }
        if (statusText != null && !TextUtils.isEmpty(msg)) {
          statusText.setText(msg);
        }
        // Code 0 finishes the activity even when its text could not be shown.
        if (statusCode == 0) {
          finishWithResult();
        }
      }
    }
  };

  private void finishWithResult() {
    if (handler != null) {
      // Removing all callbacks cancels a pending timeout finish so the result is not set twice.
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
    setResult(Activity.RESULT_OK, new Intent().putExtra("result_splash",
        splashResult));
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    RelativeLayout v = new RelativeLayout(this);
    v.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT));
    v.setGravity(Gravity.CENTER);
    // Semi-transparent black background that dims the screen behind the overlay.
    v.setBackgroundColor(Color.parseColor("#77000000"));

    portraitSize = getIntent().getIntExtra("portrait_size", 0);
    landscapeSize = getIntent().getIntExtra("landscape_size", 0);
    splashResult = getIntent().getIntExtra("result_splash", -1);

    ImageView img = null;
    int drawableId =
        getResources().getIdentifier("zix_splash", "drawable", getPackageName());

    if (drawableId != 0) {
      img = new ImageView(this);
      img.setBackgroundResource(drawableId);
      DisplayMetrics dm = getResources().getDisplayMetrics();
      int displayWidth = dm.widthPixels;
      int displayHeight = dm.heightPixels;
      // Square and portrait displays use portraitSize, wider ones use landscapeSize. A
      // 1080-pixel-wide portrait display with portraitSize 50 gives imageWidth 540, and with 0 or
      // 120 it gives 810.
      if (displayWidth <= displayHeight) {
        if (portraitSize > 0 && 100 >= portraitSize) {
          imageWidth = ((displayWidth * portraitSize) / 100);
        } else {
          imageWidth = ((displayWidth * 3) / 4);
        }
      } else {
        if (landscapeSize > 0 && 100 >= landscapeSize) {
          imageWidth = ((displayWidth * landscapeSize) / 100);
        } else {
          imageWidth = ((displayWidth * 3) / 4);
        }
      }
      // Height keeps a 46:72 ratio to width, so a width of 540 gives 345 after integer division.
      imageHeight = (((imageWidth * 46) / 72));
      RelativeLayout.LayoutParams params =
          new RelativeLayout.LayoutParams(imageWidth, imageHeight);
      params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      img.setLayoutParams(params);
    }

    // Without the drawable no layout is built, and the activity returns its result at once.
    if (img == null) {
      finishWithResult();
      return;
    }

    // The fixed id lets the status text's ALIGN_BOTTOM rule refer to the image.
    img.setId(0x3636);

    v.addView(img);

    statusText = new TextView(this);
    statusText.setGravity(Gravity.CENTER_HORIZONTAL);

    float textScale = getResources().getDisplayMetrics().scaledDensity;
    // Target text height is imageHeight/11 pixels, divided by scaledDensity because setTextSize
    // takes sp; a height of 345 gives 31 pixels.
    statusText.setTextSize((imageHeight / 11) / textScale);
    statusText.setTextColor(Color.rgb(70, 70, 70));

    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_BOTTOM, img.getId());
    // A height of 345 gives a bottom margin of 19 pixels.
    params.bottomMargin = imageHeight / 18;
    statusText.setLayoutParams(params);

    v.addView(statusText);

    setContentView(v);

    int timeout = getIntent().getIntExtra("timeout", -1);
    // With no timeout, or a value of zero or less, the screen waits for a code 0 broadcast.
    if (timeout > 0) {
      if (handler == null) {
        handler = new Handler();
      }
      handler.postDelayed(new Runnable() {
        @Override
        public final void run() {
          // Sets the same result as finishWithResult; onDestroy clears the handler afterwards.
          setResult(Activity.RESULT_OK,
              new Intent().putExtra("result_splash", splashResult));
          finish();
        }
      }, timeout);
    }

    // Paired with the unregister call through the same helper in onDestroy.
    BroadcastHelper.getInstance(this)
        .register(stateReceiver, new IntentFilter("com.belnelor.inapp.STATE_CHANGE"));
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onAttachedToWindow() {

    super.onAttachedToWindow();

    // Runs whenever the window is attached, which happens after onCreate has set the content.
    IxSecureManagerHelper.getInstance().scheduleScan(getApplicationContext());
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // Back key presses are not passed to the superclass handler.
    if (KeyEvent.KEYCODE_BACK == keyCode) {
      return false;
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onDestroy() {

    // The receiver is unregistered before statusText, which it updates, is cleared.
    BroadcastHelper.getInstance(this).unregister(stateReceiver);

    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }

    // The receiver checks statusText for null before writing to it.
    statusText = null;

    super.onDestroy();
  }
}
