/*
 * Initializes the app's native security libraries off the main thread as a coroutine tied to an
 * activity. execute() launches on the Main dispatcher under a shared Job, logs a start message,
 * switches to IO for setup, then logs completion back on Main. Setup runs in order: the XUtil core
 * configuration, then the certificate library, then the keypad core. cancel() cancels the shared
 * Job.
 */
package com.mo.kosaf.task

import android.app.Activity
import android.util.Log
import com.mo.kosaf.R
import com.nortevia.xecure.util.XUtil
import com.nortevia.xecurecertshare.client.XCSInitialize
import com.nortevia.xecurekeypad.XKCoreWrapperToJni
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class SummonXecure(private val activity: Activity) : CoroutineScope {
    /**
     * This is the parent of every coroutine launched here and is never replaced, so after cancel()
     * any later execute() on this instance starts an already-cancelled coroutine.
     */
    private var job: Job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    companion object {
        private const val TAG = "XSFM:Xecure"
    }

    fun cancel() {
        job.cancel()
    }

    fun execute() = launch {
        Log.d(TAG, activity.getString(R.string.txt_appXecure))
        doInBackground()
        Log.d(TAG, activity.getString(R.string.txt_appXecureComplete))
    }

    /**
     * XUtil setup sits outside any try, so an exception there skips both native library steps.
     * Each later step catches only UnsatisfiedLinkError, so a missing .so is logged and setup
     * continues.
     */
    private suspend fun doInBackground() = withContext(Dispatchers.IO) {
        // ================================================================================
        // Initialize XUtil Core Modules
        // XUtil 코어 라이브러리 초기화
        // ================================================================================
        XUtil.initializeXecureCoreConfig(activity, true)

        // ================================================================================
        // Initialize XecurePublicCertification
        // 공동인증서 라이브러리 초기화
        // ================================================================================
        try {
            val XCS_Initialize = XCSInitialize()
            XCS_Initialize.packageName = activity.packageName
            XCS_Initialize.initializeLibrary()
        } catch (e: UnsatisfiedLinkError) {
            Log.e(TAG, "libXCSAndroid.so load failed.")
        }

        // ================================================================================
        // Initialize XKCore
        // 사설인증 라이브러리 초기화
        // ================================================================================
        try {
            XKCoreWrapperToJni.initializeLibrary(activity)
        } catch (e: UnsatisfiedLinkError) {
            Log.e(TAG, "libXKCore_jni.so load failed.")
        }
        // The block's result is null; execute() ignores it.
        null
    }
}
