/*
 * Shows a dialog that cannot be cancelled, with text taken from string resources that are looked
 * up by name at runtime. The positive button opens IxScanResultActivity. The negative button
 * appears only when IxSecureManagerHelper enables it, and it calls notifyRemainMalware. Either
 * button dismisses the dialog and finishes the activity. When a required resource is missing, the
 * activity prints a stack trace and finishes without showing anything.
 */
package com.belnelor.security.inapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Window;

import com.belnelor.core.exception.ProtectionException;
import com.belnelor.log.FileLogger;
import com.belnelor.security.inapp.IxSecureManagerHelper;

public class IxAlertDialogActivity extends Activity {

  /**
   * Kept so onDestroy can dismiss the dialog; it stays null when onCreate returns early.
   */
  private AlertDialog alertDialog;

  @Override
  public void onCreate(Bundle savedInputState) {

    super.onCreate(savedInputState);

    // Window features must be requested before any content is attached to the window.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // Read once per creation; it controls both the extra resource check and whether the negative
    // button is added.
    boolean needNegativeBtn = IxSecureManagerHelper.getInstance().isMalFoundCancelEnabled();

    // getIdentifier returns 0 when the app package has no resource with that name and type, and
    // the checks below test for that.
    int dialogTitleId =
        getResources().getIdentifier("zix_alert_dialog_title", "string", getPackageName());
    int dialogMessageId =
        getResources().getIdentifier("zix_alert_dialog_message", "string", getPackageName());
    int posBtnId =
        getResources().getIdentifier("zix_alert_dialog_btn_possitive", "string", getPackageName());
    int negBtnId =
        getResources().getIdentifier("zix_alert_dialog_btn_negative", "string", getPackageName());

    // Title, message and positive text are always required, while the negative text is required
    // only when that button is enabled.
    if (dialogTitleId == 0 || dialogMessageId == 0 || posBtnId == 0) {

      // The exception is thrown and caught at once only to print a stack trace; finish plus return
      // skips building the dialog.
      try {
        throw new ProtectionException("String Resource not found.");
      } catch (ProtectionException e) {
        e.printStackTrace();
        finish();
        return;
      }
    }

    if (needNegativeBtn && negBtnId == 0) {

      try {
        throw new ProtectionException("String Resource not found.");
      } catch (ProtectionException e) {
        e.printStackTrace();
        finish();
        return;
      }
    }
    // Wraps the activity in the device default dialog theme so the builder styles the dialog with
    // it.
    ContextThemeWrapper ctw = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog);

    final AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

    // setCancelable(false) stops the back key and outside touches from closing the dialog, so only
    // a button can close it.
    builder.setTitle(getString(dialogTitleId))
        .setMessage(getString(dialogMessageId))
        .setCancelable(false)
        .setPositiveButton(getString(posBtnId), (dialogInterface, i) -> {
          FileLogger.getInstance().writeLog("click OK button of Dialog.");
          Intent callIntent = new Intent(IxAlertDialogActivity.this, IxScanResultActivity.class);
          // The result screen is started before this activity dismisses its dialog and finishes.
          callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(callIntent);
          dialogInterface.dismiss();
          finish();
        });

    if (needNegativeBtn) {
      builder.setNegativeButton(getString(negBtnId), (dialogInterface, i) -> {
        // Passes this activity as the context, then closes the dialog and the activity.
        IxSecureManagerHelper.getInstance().notifyRemainMalware(IxAlertDialogActivity.this);
        dialogInterface.dismiss();
        finish();
      });
    }

    alertDialog = builder.create();

    FileLogger.getInstance().writeLog("create Dialog :: malware found.");

    alertDialog.show();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {

    super.onDestroy();

    // A dialog still showing is dismissed here so its window is not left attached to a destroyed
    // activity.
    if (alertDialog != null && alertDialog.isShowing()) {
      alertDialog.dismiss();
    }
  }
}
