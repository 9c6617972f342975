/*
 * Shuts the app down, in most paths after a dialog the user must acknowledge. Each path sets
 * KosafConfig.firstRunFlag and ends the process at once if the activity is already finishing.
 * Otherwise it posts to the UI thread a step that finishes every activity in the task's affinity,
 * removes the task and calls exitProcess(0), either directly or from the dialog's OK button. The
 * variants without the WithoutVaccine suffix first post IxSecureManagerHelper's stop to the UI
 * thread and then delegate; both steps go through the same thread, so stop runs before the exit
 * step.
 */
package com.mo.kosaf.util

import android.app.Activity
import android.content.Context
import androidx.core.app.ActivityCompat
import com.mo.kosaf.properties.KosafConfig
import com.belnelor.security.inapp.IxSecureManagerHelper
import org.json.JSONObject
import kotlin.system.exitProcess

object ExitUtil {

    /**
     * NEW 점검공지
     * @param activity
     */
    @JvmStatic
    fun exitByNewMaintenance(activity: Activity, message: JSONObject) {
        KosafConfig.firstRunFlag = true
        // A finishing activity cannot host a dialog, so the process is killed at once with no
        // notice shown.
        if (activity.isFinishing) {
            exitProcess(status = 0)
        }

        activity.runOnUiThread {
            // The dialog is not cancelable, so the OK handler is the only way out; it closes all
            // activities of the task before killing the process.
            DialogUtil.showNewMaintenanceDialog(activity, "", message, false) { dialog, which ->
                ActivityCompat.finishAffinity(activity)
                activity.finishAndRemoveTask()
                exitProcess(status = 0)
            }
        }
    }

    /**
     * 운영서버 점검으로 현재 실행중인 앱을 종료한다.
     * @param activity
     */
    @JvmStatic fun exitByMaintenance(activity: Activity) {
        if (!activity.isFinishing) {
            activity.runOnUiThread {
                // stop is skipped when the activity is already finishing, because the delegate
                // then exits immediately.
                IxSecureManagerHelper.getInstance().stop(activity)
            }
        }
        exitByMaintenanceWithoutVaccine(activity)
    }

    /**
     * 운영서버 점검으로 현재 실행중인 앱을 종료한다.
     * @param activity
     */
    @JvmStatic fun exitByMaintenanceWithoutVaccine(activity: Activity) {
        KosafConfig.firstRunFlag = true
        if (activity.isFinishing) {
            exitProcess(status = 0)
        }

        activity.runOnUiThread {
            DialogUtil.showMaintenanceDialog(activity, false) { dialog, which ->
                ActivityCompat.finishAffinity(activity)
                activity.finishAndRemoveTask()
                exitProcess(status = 0)
            }
        }
    }

    /**
     * 권한처리가 되지 않아 현재 실행중인 앱을 종료한다.
     * @param activity
     */
    @JvmStatic fun exitByPermission(activity: Activity) {
        // Stores the string "false", not a boolean, under PERMISSION_OK before exiting with no
        // dialog.
        activity.getSharedPreferences("KOSAF_APP_PREFERENCES", Context.MODE_PRIVATE).edit()
            .putString("PERMISSION_OK", "false").apply()
        exitApplicationWithoutVaccine(activity)
    }

    /**
     * 현재 실행중인 앱을 종료한다.
     * @param activity
     */
    @JvmStatic fun exitApplication(activity: Activity) {
        if (!activity.isFinishing) {
            activity.runOnUiThread {
                IxSecureManagerHelper.getInstance().stop(activity)
            }
        }
        exitApplicationWithoutVaccine(activity)
    }

    /**
     * 현재 실행중인 앱을 종료한다.
     * @param activity
     */
    @JvmStatic fun exitApplicationWithoutVaccine(activity: Activity) {
        KosafConfig.firstRunFlag = true
        if (activity.isFinishing) {
            exitProcess(status = 0)
        }

        // With no dialog, finishAffinity and finishAndRemoveTask clear the activity stack and the
        // recents entry, then exitProcess ends the process.
        activity.runOnUiThread {
            ActivityCompat.finishAffinity(activity)
            activity.finishAndRemoveTask()
            exitProcess(status = 0)
        }
    }

    /**
     * 현재 실행중인 앱을 종료한다.
     * @param activity
     * @param id 실행메시지 id
     */
    @JvmStatic fun exitApplication(activity: Activity, id: Int) {
        if (!activity.isFinishing) {
            activity.runOnUiThread {
                IxSecureManagerHelper.getInstance().stop(activity)
            }
        }
        exitApplicationWithoutVaccine(activity, id)
    }

    /**
     * 현재 실행중인 앱을 종료한다.
     * @param activity
     * @param id 실행메시지 id
     */
    @JvmStatic fun exitApplicationWithoutVaccine(activity: Activity, id: Int) {
        // Resolves the string resource and reuses the message variant, so an unknown id throws
        // Resources.NotFoundException here.
        exitApplicationWithoutVaccine(activity, activity.getString(id))
    }

    /**
     * 현재 실행중인 앱을 종료한다.
     * @param activity
     * @param message 실행메시지
     */
    @JvmStatic fun exitApplication(activity: Activity, message: String?) {
        if (!activity.isFinishing) {
            activity.runOnUiThread {
                IxSecureManagerHelper.getInstance().stop(activity)
            }
        }
        exitApplicationWithoutVaccine(activity, message)
    }

    /**
     * 현재 실행중인 앱을 종료한다.
     * @param activity
     * @param message 실행메시지
     */
    @JvmStatic fun exitApplicationWithoutVaccine(activity: Activity, message: String?) {
        KosafConfig.firstRunFlag = true
        if (activity.isFinishing) {
            exitProcess(status = 0)
        }

        activity.runOnUiThread {
            // Shows the message with an empty title; the OK tap triggers the same teardown as the
            // other paths.
            DialogUtil.showOkDialog(activity, "", message, false) { dialog, which ->
                ActivityCompat.finishAffinity(activity)
                activity.finishAndRemoveTask()
                exitProcess(status = 0)
            }
        }
    }
}
