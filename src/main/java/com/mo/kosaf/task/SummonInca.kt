/*
 * Starts an in-app vaccine service through the IxSecureManagerHelper singleton and reacts to its
 * events. execute launches inputMethod in this object's main-dispatcher scope. inputMethod
 * switches to IO, registers the event and root-check listeners, sets the display and scanner
 * options, then calls rollbackMethod to start the service. If that start throws
 * IxBackgroundRestrictedException, backgroundMethod shows a dialog on the UI thread that leads the
 * user to the app's settings page. Status codes are logged through checkMethod, and a report of
 * remaining malware closes the app.
 */
package com.mo.kosaf.task

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import com.mo.kosaf.R
import com.mo.kosaf.properties.KosafConfig
import com.mo.kosaf.util.ExitUtil
import com.belnelor.security.inapp.IxBackgroundRestrictedException
import com.belnelor.security.inapp.IxSecureManagerHelper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SummonInca (activity: Activity) : CoroutineScope {

    private val initService: IxSecureManagerHelper = IxSecureManagerHelper.getInstance()

    // 코루틴
    private var job: Job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    // ! IMP: 어디선가 Run 되었던 job 을 바로 중지시킬수 있다.
    fun cancel() {
        job.cancel()
    }

    /**
     * 실행
     */
    fun execute(): Job {
        return launch {
            inputMethod()

        }
    }

    private val activity = activity


    /**
     * 백그라운드 동작한다. IO 스레드에서 동작함
     * 백신 이벤트 리스너와 옵션을 설정한 뒤 백신 서비스를 시작한다.
     */
    private suspend fun inputMethod(): Int = withContext(Dispatchers.IO) {

        Log.d(TAG, activity.getString(R.string.txt_appVaccine))

        KosafConfig.instance()

        // All listeners and options are set before rollbackMethod calls start, so they are already
        // in place when the service begins.
        initService.setEventListener(object : IxSecureManagerHelper.IxSecureEventListener {
            override fun onStatusChanged(status: Int) {
                checkMethod(status)
            }

            override fun onMalwareFound(malware: Int) {
                Log.d("belneLor", "onRealtimeMalwareFound   :: " + malware)
            }

            override fun onRealtimeMalwareFound(pkgName: String) {
                Log.d("belneLor", "onRealtimeMalwareFound   :: " + pkgName)
            }

            override fun onMalwareFoundArrayList(malware: ArrayList<*>?) {
                Log.d("belneLor", "onMalwareFoundArrayList   :: " + malware)
            }

            // A false status is only logged; the app exits only when the status is true.
            override fun onRemainMalware(status: Boolean) {

                Log.d("belneLor", "onRemainMalware  :: " + status)
                // 악성코드가 남아 있으면 앱을 종료한다.
                if (status) ExitUtil.exitApplication(activity)

            }
        })

        initService.setShowSplash(false)

        initService.setUseSplashActivity(false, 0x1001)

        initService.setScannerType(1)

        // (옵션) 루팅탐지 콜백함수 동작 설정
        initService.setCheckRootListener { result ->
            Log.d(TAG, "Rooted-Validation  :: " + result)
        }

        // This call is made on the IO dispatcher, so the restriction dialog path has to switch to
        // the UI thread itself.
        rollbackMethod()

        Log.d(TAG, activity.getString(R.string.txt_appVaccineComplete));

    }


    /**
     * 백신 서비스를 시작한다. 백그라운드 실행이 제한되어 있으면 설정 안내를 띄운다.
     */
    fun rollbackMethod() {

        try {

            // Only IxBackgroundRestrictedException is caught here. Any other exception from start
            // propagates out of inputMethod and ends the launched coroutine.
            initService.start(activity)

        } catch (be: IxBackgroundRestrictedException) {

            backgroundMethod(activity)

        }
    }


    /**
     * 애플리케이션 정보 화면으로 이동해 백그라운드 실행을 활성화하도록 안내한다.
     */
    private fun backgroundMethod(activity: Activity) {

        // A finishing activity gets neither the dialog nor a toast, so the vaccine stays off
        // without any notice to the user.
        if (!activity.isFinishing) {

            // runOnUiThread is needed because, when reached through inputMethod, this runs on an
            // IO thread, and dialogs must be built and shown on the UI thread.
            activity.runOnUiThread(Runnable {
                val builder = AlertDialog.Builder(activity)
                // Confirm opens the system app-details screen for this package with request code
                // 4661, which the activity receives back in onActivityResult.
                builder.setMessage("애플리케이션 정보 화면으로 이동합니다. [배터리]->[백그라운드]에서 실행을 활성화 해주세요.")
                    .setCancelable(true)
                    .setPositiveButton("확인") { dialog, id ->
                        activity.startActivityForResult(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.packageName, null)
                            ), 4661
                        )

                    }.setNegativeButton("취소"
                    ) { dialog, id -> dialog.dismiss()
                        // dismiss() does not trigger the cancel listener, so the toast appears
                        // once whether the user taps cancel or backs out of the dialog.
                        Toast.makeText(activity, "백신이 동작하지 않습니다.", Toast.LENGTH_SHORT).show()
                    }.setOnCancelListener(DialogInterface.OnCancelListener {
                        Toast.makeText(activity, "백신이 동작하지 않습니다.", Toast.LENGTH_SHORT).show()
                    })

                val alert = builder.create()
                alert.show()
            })
        }
    }

    /***
     * 백신 상태 코드를 문자열로 바꿔 로그로 남긴다.
     */
    internal fun checkMethod(status: Int) {

            var statusText = ""

            // Codes 0 to 8 map to fixed texts. Any other code logs an empty text after the label.
            when (status) {
                0 -> statusText = "백신 서비스 종료"
                1 -> statusText = "백신 서비스 시작"
                2 -> statusText = "업데이트 시작"
                3 -> statusText = "업데이트 종료"
                4 -> statusText = "악성코드 검사 시작"
                5 -> statusText = "악성코드 검사 종료"

                6 -> statusText = "네트워크가 불안정합니다."
                7 -> statusText = "업데이트가 필요합니다."
                8 -> statusText = "클라우드 접속이 불안정합니다."
                else -> statusText = ""
            }

            Log.d(TAG, "Vaccine-Status   :: " + statusText)
        }

    companion object {
        private val TAG = "XSFM:Vaccine"
    }
}
