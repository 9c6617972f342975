package com.mo.kosaf.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import com.ixvivia.appiron.android.AppIron
import com.ixvivia.appiron.android.AppIronException
import com.mo.kosaf.R
import com.mo.kosaf.properties.KosafConfig
import com.mo.kosaf.task.AppInitialTask
import com.mo.kosaf.task.FcmTokenTask
import com.mo.kosaf.task.SummonInca
import com.mo.kosaf.ui.initial.PermissionActivity
import com.mo.kosaf.util.ExitUtil
import com.quavifen.api.Property
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The launcher. The first run goes to the permission and ARS consent screens, which come back
 * here. Then the vaccine starts, the push token is sent, the app is authenticated (integrity
 * check) and AppInitialTask runs the maintenance, version and waiting-queue checks, which end in
 * startMainActivity().
 */
class IntroActivity : BaseActivity() {

    companion object {
        private const val TAG = "XSFM:Intro"
        const val REQUEST_APP_SETTINGS = 4661

        /**
         * The permissions asked for on the first run: the phone state for the ARS service and,
         * where the system has them, the phone numbers and notifications.
         */
        @JvmStatic
        val permissionList: Array<String>
            get() {
                val list = mutableListOf(Manifest.permission.READ_PHONE_STATE)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) list.add(Manifest.permission.READ_PHONE_NUMBERS)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) list.add(Manifest.permission.POST_NOTIFICATIONS)
                return list.toTypedArray()
            }
    }

    /** Set once the integrity check passed; AppInitialTask stops at the notice while it is false. */
    var checkYn = false
    lateinit var loadingText: TextView
    /** The waiting queue this screen waits in. */
    val property = Property("kosaf", "intro", KosafConfig.API_SERVER + "/ts.wseq")

    private val scope = MainScope()
    private var summonInca: SummonInca? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        loadingText = findViewById(R.id.loadingText)
        Property.setDefault(property)

        val pref = getSharedPreferences("KOSAF_APP_PREFERENCES", Context.MODE_PRIVATE)
        if (pref.getString("PERMISSION_OK", "") != "true") {
            startActivity(Intent(this, PermissionActivity::class.java))
            finish()
            return
        }

        loadingText.text = getString(R.string.txt_appVaccine)
        summonInca = SummonInca(this).also { it.execute() }
        FcmTokenTask(this).execute()

        val appInitialTask = AppInitialTask(this)
        scope.launch {
            loadingText.text = getString(R.string.txt_appIntegrity)
            authenticate(appInitialTask)
            appInitialTask.execute()
        }
    }

    /**
     * The integrity check, off the main thread as AppIron demands. A refusal is shown with its
     * mapped text and ends the app; when the check cannot run at all, checkYn stays false.
     */
    private suspend fun authenticate(appInitialTask: AppInitialTask) {
        try {
            val result = withContext(Dispatchers.IO) {
                AppIron.getInstance(this@IntroActivity).authenticateApp(getString(R.string.appiron_api_key), 30 * 1000)
            }
            KosafConfig.sid = result.sessionId
            KosafConfig.stoken = result.token
            checkYn = true
        } catch (e: AppIronException) {
            Log.e(TAG, "AppIron   :: " + e.code + " " + e.message)
            ExitUtil.exitApplication(this, appInitialTask.getErrorMessage(e.code, e.message ?: ""))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.e(TAG, "AppIron   :: $e")
        }
    }

    fun startMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the app settings that SummonInca opened when background running was restricted.
        if (requestCode == REQUEST_APP_SETTINGS) {
            summonInca?.rollbackMethod()
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
