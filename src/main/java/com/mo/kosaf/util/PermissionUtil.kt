package com.mo.kosaf.util

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

/**
 * These helpers call the platform permission APIs and record in default SharedPreferences whether
 * a permission has been requested.
 */
object PermissionUtil {
    /**
     * Check if the app has a specific permission
     *
     * @param activity Activity
     * @param permission Permission
     * @return Has permission
     */
    @JvmStatic fun hasPermission(activity: Activity, permission: String?): Boolean {
        // A null permission throws NullPointerException here before it reaches
        // checkSelfPermission.
        permission!!
        // checkSelfPermission is called once for the log and again for the result.
        Log.d("XSFM:Permission", permission + " Granted ?   " + activity.checkSelfPermission(permission))
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Request permissions
     *
     * @param activity Activity
     * @param permission Permissions to request
     */
    @JvmStatic fun requestPermissions(activity: Activity, permission: Array<String>?, requestCode: Int) {
        permission!!
        activity.requestPermissions(permission, requestCode)
    }

    /**
     * Request permission
     *
     * @param activity Activity
     * @param permission permission to request
     */
    @JvmStatic fun requestPermission(activity: Activity, permission: String, requestCode: Int) {
        activity.requestPermissions(arrayOf(permission), requestCode)
    }

    /**
     * Request permissions
     *
     * @param fragment Fragment
     * @param permission Permissions to request
     */
    @JvmStatic fun requestPermissions(fragment: Fragment, permission: Array<String>?, requestCode: Int) {
        permission!!
        // The result goes to the fragment's onRequestPermissionsResult, not the activity's.
        fragment.requestPermissions(permission, requestCode)
    }

    /**
     * Request permission
     *
     * @param fragment Fragment
     * @param permission Permission to request
     */
    @JvmStatic fun requestPermission(fragment: Fragment, permission: String, requestCode: Int) {
        fragment.requestPermissions(arrayOf(permission), requestCode)
    }

    /**
     * Check if rational should be shown for requesting a permission
     *
     * @param activity Activity
     * @param permission Permission
     * @return Should show rational
     */
    @JvmStatic fun shouldShowRational(activity: Activity, permission: String?): Boolean {
        permission!!
        return activity.shouldShowRequestPermissionRationale(permission)
    }

    /**
     * Check if should ask for permission
     *
     * @param activity Activity
     * @param permission Permission
     * @return Should ask for permission
     */
    @JvmStatic fun shouldAskForPermission(activity: Activity, permission: String?): Boolean {
        // Returns false when the permission is granted. Otherwise it returns true if the
        // permission was never marked as asked or if a rationale is due. After a permanent denial
        // the asked flag is true and the rationale is false, so this returns false.
        return if (hasPermission(activity, permission)) {
            false
        } else !hasAskedForPermission(activity, permission) || shouldShowRational(activity, permission)
    }

    /**
     * Launch app settings activity
     *
     * @param activity Activity
     */
    @JvmStatic fun goToAppSettings(activity: Activity) {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", activity.packageName, null)
        )
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // The settings screen opens in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    /**
     * Check if the app has already asked for permission
     *
     * @param activity Activity
     * @param permission Permission
     * @return Has already asked
     */
    @JvmStatic fun hasAskedForPermission(activity: Activity?, permission: String?): Boolean {
        activity!!
        // Reads the flag that markedPermissionAsAsked writes. The key is the permission string
        // itself, and the default is false.
        return PreferenceManager.getDefaultSharedPreferences(activity)
            .getBoolean(permission, false)
    }

    @JvmStatic fun markedPermissionAsAsked(activity: Activity?, permission: String?) {
        activity!!
        // apply() writes to disk later, but hasAskedForPermission sees the new value at once.
        PreferenceManager.getDefaultSharedPreferences(activity)
            .edit()
            .putBoolean(permission, true)
            .apply()
    }
}
