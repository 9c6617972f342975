/*
 * Shows a dimmed agreement screen with no title bar. Either button saves the choice under
 * ARS_AGREE in KOSAF_APP_PREFERENCES, passes it to the launcher SDK and closes the activity. Only
 * the agree button also initializes the SDK against its production server. Launcher results come
 * back through recvLauncherResult and are only logged.
 */
package com.mo.kosaf.ui.initial

import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import com.pririra.launcher.PririraConstants
import com.pririra.launcher.LauncherLinker
import com.pririra.launcher.LauncherListener
import com.mo.kosaf.R
import com.mo.kosaf.ui.BaseActivity

class ARSAgreeActivity : BaseActivity(), LauncherListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One editor serves both buttons, and apply() writes the single string value in the
        // background.
        val pref = getSharedPreferences("KOSAF_APP_PREFERENCES", 0).edit()

        // This must run before setContentView, or the request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val lpWindow: WindowManager.LayoutParams = WindowManager.LayoutParams()
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        lpWindow.dimAmount = 0.7f
        // The whole attribute set is replaced with fresh params, so only dimming at 70% is applied
        // to what lies behind.
        window.attributes = lpWindow

        setContentView(R.layout.activity_initial_ars)

        var sdkLinker: LauncherLinker?

        try {
            // If creating the linker throws, it stays null. The ?. calls below then skip the SDK,
            // but the preference is still saved and the screen still closes.
            sdkLinker = LauncherLinker(applicationContext, this)
        } catch (e: Exception) {
            Log.e("XSFM:PririRa","Error    :: "+e.message)
            sdkLinker = null
        }

        findViewById<Button>(R.id.btn_agree).setOnClickListener {
            pref.putString("ARS_AGREE", "true").apply()
            sdkLinker?.setServiceAgreement("예시기관", "kosaf", true)
            sdkLinker?.initPririraSDK("kosaf", PririraConstants.PRIRIRA_PRODUCTION_SERVER)
            finish()
        }

        findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            pref.putString("ARS_AGREE", "false").apply()
            sdkLinker?.setServiceAgreement("예시기관", "kosaf", false)
            finish()
        }

    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back버튼 이벤트 강제적으로 막음.
    }

    // SDK Launcher 결과
    override fun recvLauncherResult(resultCode: Int, msg: String) {
        Log.d("XSFM:PririRa","Result   :: "+resultCode)
        Log.d("XSFM:PririRa","Message  :: "+msg)
    }
}
