/*
 * Builds and shows the app's dialogs from any thread: each method posts its work with
 * runOnUiThread and drops it when the activity is already finishing. The alert helpers wrap
 * AlertDialog.Builder with OK, OK/Cancel or caller-labelled buttons, and the maintenance variants
 * fill the body from a JSON notice or an inflated layout. The intro and loading pairs work on
 * dialogs held in MainActivity fields: introStart creates initialWebviewDialog, which introStop
 * later dismisses, and loadingStart creates commonLoadingDialog once and reuses it until
 * loadingEnd hides it. loadingStart also returns the next loading stage, which the caller passes
 * back on its next call.
 */
package com.mo.kosaf.util

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import com.mo.kosaf.R
import com.mo.kosaf.ui.MainActivity
import com.mo.kosaf.ui.dialog.CommonLoadingDialog
import com.mo.kosaf.ui.dialog.InitialWebviewDialog
import org.json.JSONObject

object DialogUtil {
    // NEW 점검공지
    @JvmStatic
    fun showNewMaintenanceDialog(
        activity: Activity,
        title: String?,
        msg: JSONObject,
        cancelable: Boolean,
        listener: DialogInterface.OnClickListener?
    ) {
        activity.runOnUiThread {
            if (activity.isFinishing) {
                return@runOnUiThread
            }

            AlertDialog.Builder(activity).apply {
                LayoutInflater.from(activity)
                // getString throws JSONException when content, workingPeriod or workingServer is
                // missing, and that throw happens inside the posted block on the UI thread.
                setTitle(msg.getString("content").toString())
                // The body is two labelled lines, working period then target server, joined by
                // CRLF.
                setMessage("작업일시 : " + msg.getString("workingPeriod") + "\r\n 작업대상서버 : " + msg.getString("workingServer"))
                setPositiveButton(activity.getString(R.string.txt_ok), listener)
                setCancelable(cancelable)
            }.create().show()
        }
    }

    /**
     * With cancelable false, the dialog can only be closed through the single OK button, so
     * listener is the one way out.
     */
    @JvmStatic fun showOkDialog(activity: Activity, title: String?, msg: String?, cancelable: Boolean, listener: DialogInterface.OnClickListener?) {
        activity.runOnUiThread {
            if (activity.isFinishing) {
                return@runOnUiThread
            }

            AlertDialog.Builder(activity).apply {
                setTitle(title)
                setMessage(msg)
                setPositiveButton(activity.getString(R.string.txt_ok), listener)
                setCancelable(cancelable)
            }.create().show()
        }
    }

    /**
     * The button labels come from the txt_ok and txt_cancel string resources, and each button
     * calls its own listener.
     */
    @JvmStatic fun showOkCancelDialog(
        activity: Activity,
        title: String?,
        msg: String?,
        cancelable: Boolean,
        pListener: DialogInterface.OnClickListener?,
        nListener: DialogInterface.OnClickListener?
    ) {
        activity.runOnUiThread {
            if (activity.isFinishing) {
                return@runOnUiThread
            }

            AlertDialog.Builder(activity).apply {
                setTitle(title)
                setMessage(msg)
                setPositiveButton(activity.getString(R.string.txt_ok), pListener)
                setNegativeButton(activity.getString(R.string.txt_cancel), nListener)
                setCancelable(cancelable)
            }.create().show()
        }
    }

    /**
     * Works like showOkCancelDialog, but the caller supplies both button labels.
     */
    @JvmStatic fun showOkCancelCustomButtonDialog(
        activity: Activity,
        title: String?,
        msg: String?,
        cancelable: Boolean,
        pString: String?,
        pListener: DialogInterface.OnClickListener?,
        nString: String?,
        nListener: DialogInterface.OnClickListener?
    ) {
        activity.runOnUiThread {
            if (activity.isFinishing) {
                return@runOnUiThread
            }

            AlertDialog.Builder(activity).apply {
                setTitle(title)
                setMessage(msg)
                setPositiveButton(pString, pListener)
                setNegativeButton(nString, nListener)
                setCancelable(cancelable)
            }.create().show()
        }
    }

    @JvmStatic fun showMaintenanceDialog(activity: Activity, cancelable: Boolean, listener: DialogInterface.OnClickListener?) {
        activity.runOnUiThread {
            if (activity.isFinishing) {
                return@runOnUiThread
            }

            AlertDialog.Builder(activity).apply {
                // 레이아웃으로 처리
                val view = LayoutInflater.from(activity).inflate(R.layout.popup_server_maintenance, null)
                setPositiveButton(activity.getString(R.string.txt_ok), listener)
                setCancelable(cancelable)
                setView(view)
            }.create().show()
        }
    }

    @JvmStatic
    fun introStart(activity: MainActivity) {
        activity.runOnUiThread {
            if (activity.isFinishing) {
                return@runOnUiThread
            }
            // This replaces whatever dialog the field held, so introStop only ever dismisses the
            // latest one.
            activity.initialWebviewDialog = InitialWebviewDialog(activity)
            // The window is made transparent and undimmed, so the activity underneath stays
            // visible around the dialog.
            activity.initialWebviewDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            activity.initialWebviewDialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            activity.initialWebviewDialog.window!!.setDimAmount(0f)
            // Because it is not cancelable, a back press does not close it; introStop does.
            activity.initialWebviewDialog.setCancelable(false)
            activity.initialWebviewDialog.show()
        }
    }

    @JvmStatic
    fun introStop(activity: MainActivity) {
        activity.runOnUiThread {
            activity.apply {
                // Nothing happens unless the intro dialog exists and is showing, so repeated calls
                // have no further effect.
                if (initialWebviewDialog != null && initialWebviewDialog.isShowing) {
                    if (isFinishing) {
                        return@runOnUiThread
                    }

                    initialWebviewDialog.dismiss()
                    // The loading_section container is hidden and emptied along with the dialog.
                    findViewById<RelativeLayout>(R.id.loading_section).apply {
                        visibility = View.GONE
                        removeAllViews()
                    }
                }
            }
        }
    }

    @JvmStatic
    fun loadingStart(activity: MainActivity, introLoadingFlag: Int): Int {
        var count = introLoadingFlag
        // The stage advances 0 to 1 and 1 to 2, then stays put: a caller passing 0, 1, 2, 2 gets
        // back 1, 2, 2, 2.
        val next = if (introLoadingFlag == 0 || introLoadingFlag == 1) introLoadingFlag + 1 else introLoadingFlag
        activity.runOnUiThread {
            activity.apply {
                // The dialog is built once and reused, so later calls only change its dim settings
                // and show it again.
                if (commonLoadingDialog == null) {
                    commonLoadingDialog = CommonLoadingDialog(activity)
                    commonLoadingDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                }

                // Stage 0 shows with no dim, and stage 1 dims the backdrop to half; from stage 2
                // on, the window keeps whatever dim the last call set. count++ only changes the
                // block's local copy, not the value returned.
                when (count) {
                    0 -> {
                        commonLoadingDialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                        commonLoadingDialog.window!!.setDimAmount(0f)
                        count++
                    }

                    1 -> {
                        commonLoadingDialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                        commonLoadingDialog.window!!.setDimAmount(0.5f)
                        count++
                    }

                    else -> {
                    }
                }

                // The finishing check comes after the dialog is created and configured, so on a
                // finishing activity the dialog still exists but is never shown.
                if (isFinishing) {
                    return@runOnUiThread
                }
                commonLoadingDialog.show()
            }
        }
        // runOnUiThread runs the block at once only on the UI thread and posts it otherwise. The
        // next stage is worked out before the block runs, so it is returned from any thread.
        return next
    }

    @JvmStatic
    fun loadingEnd(activity: MainActivity) {
        activity.runOnUiThread {
            // Only a dialog that is showing gets dismissed; a loadingEnd with nothing open does
            // nothing.
            if (activity.commonLoadingDialog != null && activity.commonLoadingDialog.isShowing) {
                if (activity.isFinishing) {
                    return@runOnUiThread
                }

                activity.commonLoadingDialog.dismiss()
            }
        }
    }
}
