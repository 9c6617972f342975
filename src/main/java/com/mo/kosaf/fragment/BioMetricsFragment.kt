/*
 * Runs a biometric check inside a dialog fragment and reports the outcome through a two-method
 * callback. On each resume, BiometricManager decides whether authentication is possible.
 * Unsupported, unenrolled or outdated states show a toast, report fail and dismiss, while a
 * success status opens BiometricPrompt. Prompt callbacks arrive through a Handler-backed executor
 * and are re-posted to the activity's UI thread. A pre-Q fingerprint check only picks which toast
 * text is shown.
 */
package com.mo.kosaf.fragment

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.fragment.app.DialogFragment
import com.mo.kosaf.R
import com.mo.kosaf.properties.KosafConfig
import java.util.concurrent.Executor

/**
 * Dialog that checks biometric support when resumed and then shows the system prompt. Results go
 * through SecretAuthorize, which must be set with setCallback before resume, because every path
 * dereferences it with !!. A fragment that is re-created gets the host as its callback on attach.
 */
class BioMetricsFragment() : DialogFragment(), TextView.OnEditorActionListener {
    /**
     * Set either by the secondary constructor or in onAttach; it must be set before onResume,
     * since checkBiometric and showBiometricPrompt both read it.
     */
    private lateinit var activity: Activity

    /**
     * The no-argument primary constructor stays available so the framework can re-create the
     * fragment; in that case onAttach supplies the activity.
     */
    constructor(activity: Activity) : this() {
        this.activity = activity
    }
    /**
     * Created with the looper of the thread that constructs the fragment; executor posts every
     * BiometricPrompt callback onto that looper.
     */
    private val handler = Handler()
    private val executor = Executor { command -> handler.post(command) }
    private var secretAuthorize: SecretAuthorize? = null
    private var mCryptoObject: BiometricPrompt.CryptoObject? = null
    private var mFingerprintManager: FingerprintManagerCompat? = null

    companion object {
        const val TAG = "XSFM:BioMetrics"
    }

    interface SecretAuthorize {
        fun success()
        fun fail()
    }

    /**
     * Consumes only the IME Go action by returning true; any other action returns false and is
     * left to default handling.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent): Boolean {
        if (EditorInfo.IME_ACTION_GO == actionId) {
            return true
        }
        return false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Activity) {
            val a: Activity = context
            activity = a
        }
        // The null check keeps a callback passed earlier through setCallback; the attaching
        // context is used only when none was set.
        if (secretAuthorize == null && context is SecretAuthorize) {
            secretAuthorize = context
        }
    }

    /**
     * Runs on every resume, so each return to the foreground repeats the support check and shows a
     * new prompt.
     */
    override fun onResume() {
        super.onResume()
        if (checkBiometric()) {
            showBiometricPrompt()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    fun setCryptoObject(cryptoObject: BiometricPrompt.CryptoObject?) {
        mCryptoObject = cryptoObject
    }

    /**
     * Public entry points that forward straight to the callback; both throw if no callback was
     * set.
     */
    fun onAuthenticated() {
        secretAuthorize!!.success()
    }

    fun onError() {
        secretAuthorize!!.fail()
    }

    fun setCallback(callback: SecretAuthorize?) {
        secretAuthorize = callback
    }

    /**
     * Relies on being called on the main thread, where runOnUiThread runs the block at once, so
     * result is assigned before the return; from another thread the block would be queued and
     * false returned.
     */
    private fun checkBiometric(): Boolean {
        var result = false
        KosafConfig.instance()


        val biometricManager = BiometricManager.from(activity)
        activity.runOnUiThread {
            // Every failure branch does nothing while the activity is finishing, so no toast or
            // callback happens and false is returned; status codes not listed here also leave
            // result false without a callback.
            when (biometricManager.canAuthenticate()) {
                BiometricManager.BIOMETRIC_STATUS_UNKNOWN -> {
                    if (!activity.isFinishing) {
                        Toast.makeText(
                            activity,
                            getString(R.string.txt_bio_unknown_support),
                            Toast.LENGTH_SHORT
                        ).show()
                        secretAuthorize!!.fail()
                        // dismissAllowingStateLoss avoids the IllegalStateException a plain
                        // dismiss throws after the host has saved its state.
                        dismissAllowingStateLoss()
                    }
                }
                // Example: on API 28 with no enrolled fingerprints, canFingerprint returns
                // BIOMETRIC_ERROR_NONE_ENROLLED and the not-fingerprint text is shown; on API 29
                // or above the not-enrolled text is always used.
                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                    if (!activity.isFinishing) {
                        if (canFingerprint() == BiometricManager.BIOMETRIC_SUCCESS) {
                            Toast.makeText(
                                activity,
                                getString(R.string.txt_bio_not_enrolled),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                activity,
                                activity.getString(R.string.txt_bio_not_fingerprint),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        secretAuthorize!!.fail()
                        dismissAllowingStateLoss()
                    }
                }
                BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED -> {
                    if (!activity.isFinishing) {
                        Toast.makeText(
                            activity,
                            getString(R.string.txt_bio_security_update),
                            Toast.LENGTH_SHORT
                        ).show()
                        secretAuthorize!!.fail()
                        dismissAllowingStateLoss()
                    }
                }
                BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE, BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE, BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED -> {
                    if (!activity.isFinishing) {
                        Toast.makeText(
                            activity,
                            getString(R.string.txt_bio_not_support),
                            Toast.LENGTH_SHORT
                        ).show()
                        secretAuthorize!!.fail()
                        dismissAllowingStateLoss()
                    }
                }
                BiometricManager.BIOMETRIC_SUCCESS -> result = true
            }
        }

        return result
    }

    private fun showBiometricPrompt() {
        KosafConfig.instance()

        // BiometricPrompt requires a negative button label when device credential is not allowed;
        // tapping it produces ERROR_NEGATIVE_BUTTON.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.txt_bio_description))
            .setNegativeButtonText(activity.getString(R.string.txt_cancel))
            .build()

        // Built with the fragment as host and the handler-backed executor, so the anonymous
        // callback runs on the handler's looper.
        val biometricPrompt =
            BiometricPrompt(this@BioMetricsFragment, executor, object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    Log.d(TAG, "Result-Fail  :: $errorCode :: $errString")
                    // Called when an unrecoverable error has been encountered and the operation is complete.
                    // No additional callbacks will be invoked.
                    super.onAuthenticationError(errorCode, errString)
                    // Skipped entirely while the activity is finishing, in which case the callback
                    // is not told about the error.
                    if (!activity.isFinishing) {
                        activity.runOnUiThread {
                            when (errorCode) {
                                // These errors show the text supplied with the error; the else
                                // branch does the same for any other code.
                                BiometricPrompt.ERROR_HW_UNAVAILABLE,
                                BiometricPrompt.ERROR_UNABLE_TO_PROCESS,
                                BiometricPrompt.ERROR_TIMEOUT,
                                BiometricPrompt.ERROR_NO_SPACE,
                                BiometricPrompt.ERROR_LOCKOUT,
                                BiometricPrompt.ERROR_VENDOR,
                                BiometricPrompt.ERROR_LOCKOUT_PERMANENT,
                                BiometricPrompt.ERROR_NO_BIOMETRICS,
                                BiometricPrompt.ERROR_HW_NOT_PRESENT,
                                BiometricPrompt.ERROR_NO_DEVICE_CREDENTIAL
                                -> {
                                    Toast.makeText(activity, errString, Toast.LENGTH_SHORT)
                                        .show()
                                }
                                // User dismissal and the negative button share one app-defined
                                // cancel message.
                                BiometricPrompt.ERROR_USER_CANCELED,
                                BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
                                    Toast.makeText(
                                        activity,
                                        activity.getString(R.string.txt_bio_cancel),
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                }
                                // ERROR_CANCELED shows no toast but still reaches the fail call
                                // and the dismissal below.
                                BiometricPrompt.ERROR_CANCELED -> {
                                }
                                else -> {
                                    Toast.makeText(activity, errString, Toast.LENGTH_SHORT)
                                        .show()
                                }
                            }
                            // Every error code ends here, so each terminal error reports fail and
                            // closes the dialog.
                            secretAuthorize!!.fail()
                            dismissAllowingStateLoss()
                        }
                    }
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    Log.d(TAG, "Result   :: " + result.cryptoObject)
                    // Called when a biometric (e.g. fingerprint, face, etc.) is recognized.
                    super.onAuthenticationSucceeded(result)
                    // On success, the toast, the success callback and the dismissal run in that
                    // order on the UI thread.
                    if (!activity.isFinishing) {
                        activity.runOnUiThread {
                            Toast.makeText(
                                activity,
                                activity.getString(R.string.txt_bio_success),
                                Toast.LENGTH_SHORT
                            ).show()
                            secretAuthorize!!.success()
                            dismissAllowingStateLoss()
                        }
                    }
                }

                // A rejected attempt reports fail but keeps the dialog and prompt open, so the
                // callback can get several fail calls before a later success or error.
                override fun onAuthenticationFailed() {
                    Log.d(TAG, "Result   :: FAILED")
                    // Called when biometric is valid but not recognized.
                    super.onAuthenticationFailed()
                    if (!activity.isFinishing) {
                        activity.runOnUiThread {
                            secretAuthorize!!.fail()
                        }
                    }
                }
            })

        biometricPrompt.authenticate(promptInfo)
    }

    /**
     * Returns BIOMETRIC_SUCCESS on API 29 and above without any check; below that, it returns
     * BIOMETRIC_ERROR_NONE_ENROLLED only when FingerprintManagerCompat reports no enrolled
     * fingerprints.
     */
    private fun canFingerprint(): Int {
        var result = BiometricManager.BIOMETRIC_SUCCESS
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mFingerprintManager = FingerprintManagerCompat.from(activity)
            if (!mFingerprintManager!!.hasEnrolledFingerprints()) {
                result = BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
            }
        }
        return result
    }
}
