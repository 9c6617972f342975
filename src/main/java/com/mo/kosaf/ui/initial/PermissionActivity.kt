/*
 * Requests the permissions in IntroActivity.permissionList, then sends the user through
 * ARSAgreeActivity on to IntroActivity. Tapping confirm saves PERMISSION_OK and asks only for
 * missing permissions. Either the permission result or having nothing missing leads to
 * callNextProcess, which starts the agreement screen with request code 39321. When that screen
 * returns, onActivityResult opens IntroActivity and finishes this one. Two back presses within two
 * seconds exit through ExitUtil.
 */
package com.mo.kosaf.ui.initial

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.widget.Button
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.mo.kosaf.R
import com.mo.kosaf.ui.BaseActivity
import com.mo.kosaf.ui.IntroActivity
import com.mo.kosaf.util.ExitUtil
import com.mo.kosaf.util.PermissionUtil

class PermissionActivity : BaseActivity(), ActivityCompat.OnRequestPermissionsResultCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pref = getSharedPreferences("KOSAF_APP_PREFERENCES", 0).edit()

        Log.d(TAG, getString(R.string.txt_appPermission))

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_initial_permission)

        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            pref.putString("PERMISSION_OK", "true").apply()
            checkPermissions()
        }
    }

    companion object {
        private const val TAG = "XSFM:Permission"
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The loop only logs names, and the next step starts whatever grantResults holds.
        for (i in permissions.indices) {
            Log.d(TAG, "permission List  :: ${permissions[i]}")
        }

        callNextProcess()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This matches the code used in callNextProcess. resultCode and data are not read, so
        // IntroActivity opens on any outcome of the agreement screen.
        if (requestCode == 39321){
            startActivity(Intent(this, IntroActivity::class.java))
            finish()
        }
    }

    override fun onBackPressed() {
        val currentTimeMillis = System.currentTimeMillis()
        // Example: presses at 10,000 ms and 11,500 ms are 1,500 apart, so the app exits, while a
        // 2,500 ms gap only restarts the window and shows the toast. Because backPressedTime
        // starts at 0, the first press always shows the toast.
        if (0 <= currentTimeMillis - backPressedTime && currentTimeMillis - backPressedTime <= 2000) {
            ExitUtil.exitByPermission(this)
        } else {
            backPressedTime = currentTimeMillis
            Toast.makeText(this, "'뒤로' 버튼을 한번 더 누르시면 종료되며, 권한 허용 동의를 하지 않으신 경우에는 서비스를 이용하실 수 없습니다.", Toast.LENGTH_SHORT).show()
        }
    }

    // 확인 버튼 클릭시 권한 요청
    private fun checkPermissions() {
        val list: MutableList<String> = ArrayList()
        // Only permissions not yet held are requested. When all are held, no request is made and
        // the next step starts at once.
        for (permission in IntroActivity.permissionList) {
            if (!PermissionUtil.hasPermission(this, permission)) {
                list.add(permission)
            }
        }
        Log.d(TAG, "Permission list :: $list")
        if (list.isNotEmpty()) {
            // Request code 1 is not checked in onRequestPermissionsResult, which handles any code
            // the same way.
            PermissionUtil.requestPermissions(this, list.toTypedArray(), 1)
        } else {
            callNextProcess()
        }
    }

    private fun callNextProcess(){
        // ARS List Agree
        startActivityForResult(Intent(this, ARSAgreeActivity::class.java), 39321)
    }

    /**
     * Time of the last back press that showed the toast, in epoch milliseconds.
     */
    private var backPressedTime: Long = 0
}
