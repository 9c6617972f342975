/*
 * Runs the intro screen's startup checks on the main thread, in a fixed order: an integrity gate,
 * a maintenance-window lookup, a version lookup and comparison, then a queue admission step. Each
 * network read runs in withContext(Dispatchers.IO), and the results are handed back into the
 * launched coroutine. The maintenance and version results decide whether the flow stops early,
 * shows an exit or update dialog, or goes on. The Boolean from the version comparison is passed
 * into the queue callback, and it alone decides whether the main activity is opened once admission
 * succeeds.
 */
package com.mo.kosaf.task

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import com.mo.kosaf.R
import com.mo.kosaf.properties.KosafConfig
import com.mo.kosaf.ui.IntroActivity
import com.mo.kosaf.ui.external.QuavifenDialog
import com.mo.kosaf.util.DialogUtil
import com.mo.kosaf.util.ExitUtil
import com.mo.kosaf.util.KosafUtil
import com.quavifen.api.ContinueData
import com.quavifen.api.Quavifen
import com.belnelor.security.inapp.IxSecureManagerHelper
import com.nortevia.xecure.util.XUtil
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import kotlin.coroutines.CoroutineContext
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own coroutine scope, so every coroutine it launches is tied to the single job field
 * and is stopped by cancel().
 */
class AppInitialTask(private val activity: IntroActivity) : CoroutineScope {
    companion object {
        private const val TAG = "XSFM:AppInitial"
    }

    /**
     * Everything launched here starts on the main thread, because execute touches activity views
     * directly and only moves to IO inside withContext.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Shared by every launch through coroutineContext. No shown code reassigns it, so after
     * cancel() a later execute gets a job that is already cancelled and its body does not run.
     */
    private var job: Job = Job()

    /**
     * Calls KosafConfig.instance() at construction, before any method here reads
     * KosafConfig.serverUrl or the version fields.
     */
    init {
        KosafConfig.instance()
    }

    /**
     * Cancels the shared job, which also cancels a running execute at its next suspension point,
     * such as the IO hops.
     */
    fun cancel() {
        job.cancel()
    }

    /**
     * The steps must run in this order: the verdict from versionCompare is only known after
     * versionCheck returns, and ticketCheck needs that verdict to decide whether to open the main
     * activity.
     */
    fun execute(): Job {
        return launch {
            // Re-initialises the core config when resources changed. The same check is repeated
            // after queue admission succeeds.
            if (XUtil.checkResourcesUpdate(activity)) {
                XUtil.initializeXecureCoreConfig(activity, false)
            }

            // When the integrity flag on the activity is false, the flow stops here and only a
            // failure notice is shown, so no network call is made.
            if (!activity.checkYn) {
                activity.loadingText.text = activity.getString(R.string.txt_notice_fail_appiron)
                return@launch
            }

            Log.d(TAG, activity.getString(R.string.txt_appVersionCheck))
            activity.loadingText.text = activity.getString(R.string.txt_appVersionCheck)

            // Only the exact "error" result stops the flow. A failed or empty maintenance lookup
            // returns "" and the flow still goes on to the version check.
            if (maintenaceCheck() == "error") return@launch

            val versionResult = versionCheck()
            Log.d(TAG, "Version Check Transaction Result    :: $versionResult")

            // True means the installed version is at least the published one; false means an
            // update dialog has been queued.
            val validate = versionCompare(versionResult)

            activity.loadingText.text = activity.getString(R.string.txt_quavifenCheck)

            // Runs even when validate is false, so queue admission still happens, but the main
            // activity is not opened in that case.
            ticketCheck(validate)
        }
    }

    /**
     * 점검시간 최신데이터 끌어와 현재 시간과 비교
     * */
    private suspend fun maintenaceCheck(): String = withContext(Dispatchers.IO) {
        var function: String

        var conn: HttpURLConnection? = null
        try {
            // The URL comes from KosafConfig.serverUrl, with the literal passed as its argument.
            val url = URL(KosafConfig.serverUrl("https://mo.studentaid.example"))

            conn = KosafUtil.getConnectionInfo(url, 10)

            conn.connect()
            Log.d(TAG, "Transaction Result Code :: " + conn.responseCode)

            // A 200 or any code from 300 to 309 is read as a body. Every other code yields "",
            // which makes the key check below fail, so the method returns "".
            function = if (conn.responseCode == HttpURLConnection.HTTP_OK || conn.responseCode >= 300 && conn.responseCode < 310) {
                val input = conn.inputStream

                val bos = ByteArrayOutputStream()
                var read: Int

                val buffer = ByteArray(1024)
                // Copies the stream in 1024-byte chunks until read returns -1. The bytes are then
                // decoded with the platform default charset.
                while (input.read(buffer, 0, buffer.size).also { read = it } != -1) {
                    bos.write(buffer, 0, read)
                }

                String(bos.toByteArray())
            } else {
                ""
            }

            // Parses JSON only when the body names both keys, so an unrelated page is returned as
            // plain text and never treated as a maintenance window.
            if (function.contains("workingPeriod") && function.contains("workingServer")) {
                // Removes CR and LF before the body is handed to JSONObject.
                function = function.replace("\r", "").replace("\n", "")
                val jsonObject = JSONObject(function)

                val startDate = jsonObject.getString("startDate").toString()
                val endDate = jsonObject.getString("endDate").toString()

                // startDate and endDate must be 12-digit minute-precision stamps. A parse failure
                // or a missing key throws and falls to the generic catch, which returns "".
                val dateFormat = SimpleDateFormat("yyyyMMddHHmm")

                val dateStart = dateFormat.parse(startDate)
                val dateEnd = dateFormat.parse(endDate)

                // Formatting then re-parsing the current time drops seconds and milliseconds, so
                // all three dates compare at minute precision.
                val nowTime = dateFormat.format(System.currentTimeMillis())
                val dateNow = dateFormat.parse(nowTime)

                // Both comparisons are strict. If startDate is 1000 and endDate is 1100 on the
                // same day, then 10:00 and 11:00 do not count as maintenance, while 10:01 does.
                if (dateNow.compareTo(dateStart) > 0 && dateNow.compareTo(dateEnd) < 0) {
                    ExitUtil.exitByNewMaintenance(activity, jsonObject)
                    function = "error"
                }
            }
        } catch (e: SocketTimeoutException) {
            function = ""
            Log.e(TAG, "SocketTime    :: $e")
        } catch (e: UnknownHostException) {
            function = ""
            Log.e(TAG, "UnknownHost   :: $e")
        } catch (e: Exception) {
            // Every failure, including network, HTTP and JSON errors, collapses to "", which
            // execute treats as "not in maintenance".
            function = ""
            Log.e(TAG, "Exception   :: $e")
        } finally {
            // Runs on both success and failure. conn stays null if building the URL or opening the
            // connection threw.
            conn?.disconnect()
        }

        // Returns "error" only when the maintenance exit was triggered; otherwise it returns the
        // raw body or "".
        function
    }

    /**
     * 최신버전 정보를 들고옴
     * */
    private suspend fun versionCheck(): String = withContext(Dispatchers.IO) {
        var function: String

        var conn: HttpURLConnection? = null
        try {
            // Reads the published version document. The same status and body rules as
            // maintenaceCheck apply.
            val url = URL(KosafConfig.serverUrl("https://mstatic.studentaid.example/mo/framework/version.json"))

            conn = KosafUtil.getConnectionInfo(url, 10)

            conn.connect()
            Log.d(TAG, "Transaction Result Code :: " + conn.responseCode)

            function = if (conn.responseCode == HttpURLConnection.HTTP_OK || conn.responseCode >= 300 && conn.responseCode < 310) {
                val input = conn.inputStream

                val bos = ByteArrayOutputStream()
                var read: Int

                val buffer = ByteArray(1024)
                while (input.read(buffer, 0, buffer.size).also { read = it } != -1) {
                    bos.write(buffer, 0, read)
                }

                String(bos.toByteArray())
            } else {
                ""
            }
        } catch (e: SocketTimeoutException) {
            // Any failure returns "", which versionCompare turns into the no-connection exit.
            function = ""
            Log.e(TAG, "SocketTime    :: $e")
        } catch (e: UnknownHostException) {
            function = ""
            Log.e(TAG, "Exception   :: $e")
        } catch (e: Exception) {
            function = ""
            Log.e(TAG, "Exception   :: $e")
        } finally {
            conn?.disconnect()
        }

        function
    }

    /**
     * The returned flag starts false and only becomes true after a successful parse finds that no
     * published segment is higher than the installed one.
     */
    private suspend fun versionCompare(result: String): Boolean = withContext(Dispatchers.IO) {
        var validate = false

        // A body that looks like HTML, or any body of 64 or more characters, is treated as a
        // maintenance page rather than a version document, so the maintenance exit is shown and
        // false is returned.
        if (result.contains("text/html") || result.contains("HTML>") || result.length >= 64) {
            Log.d(TAG, "Maintenance NOW")
            ExitUtil.exitByMaintenance(activity)
            return@withContext validate
        } else {
            // An empty result is the failure value from versionCheck, so the app exits with the
            // internet timeout text.
            if (result == "") {
                Log.d(TAG, "Not Connected")
                ExitUtil.exitApplication(activity, R.string.txt_timeout_internet)
                return@withContext validate
            } else {
                try {
                    // Leading and trailing characters at or below a space are trimmed before
                    // parsing, so a trailing newline does not break the JSON.
                    val jsonObject = JSONObject(result.trim { it <= ' ' })
                    val jsonResult = jsonObject.getString("android")
                    Log.d(TAG, "JSON encoded result :: $jsonResult")

                    // Both versions are stored in KosafConfig before comparing, so they are still
                    // readable after this method returns.
                    KosafConfig.curVersion = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName.toString()
                    KosafConfig.finalVersion = jsonResult

                    val newVest = KosafConfig.finalVersion.split(".").toTypedArray()
                    val oldVest = KosafConfig.curVersion.split(".").toTypedArray()

                    // Loops over the longer of the two segment lists. For example, "2.7.6" against
                    // "2.8" gives 3 segments and lastIndex 2.
                    var lastIndex = newVest.size

                    if (oldVest.size > lastIndex) {
                        lastIndex = oldVest.size
                    }

                    lastIndex-- //마지막 인덱스

                    var updateFlag = true
                    // Compares from the left, and the first unequal segment decides. For published
                    // "2.8.0" and installed "2.7.6", index 1 has 8 > 7, so updateFlag becomes
                    // false and underFinal becomes true. For installed "2.9", index 1 has 8 < 9,
                    // so the loop breaks with updateFlag still true.
                    if (lastIndex >= 0) {
                        for (i in 0..lastIndex) {
                            // A version with fewer segments counts the missing ones as 0, so
                            // "2.7" equals "2.7.0" and is older than "2.7.6".
                            val newSegment = newVest.getOrElse(i) { "0" }.toInt()
                            val oldSegment = oldVest.getOrElse(i) { "0" }.toInt()
                            Log.d(TAG, "Version Compare step [$i] $newSegment/$oldSegment")

                            if (newSegment > oldSegment) {
                                updateFlag = false
                                KosafConfig.underFinal = true
                                break
                            } else if (newSegment < oldSegment) {
                                break
                            }
                        }
                    }

                    // When every segment is equal, updateFlag keeps its initial true.
                    validate = updateFlag
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A missing "android" key, malformed JSON or a segment that is no number exits
                    // with the code 100000 text, the fixed version-check failure message.
                    ExitUtil.exitApplication(activity, getErrorMessage(100000, "version"))
                    return@withContext validate
                }

                // Only an older installed version reaches this dialog. Both buttons leave the
                // intro screen: one opens the store page, and the other stops the security manager
                // and ends the process.
                if (!validate) {
                    activity.runOnUiThread {
                        DialogUtil.showOkCancelCustomButtonDialog(
                            activity,
                            activity.getString(R.string.txt_app_update_title),
                            activity.getString(R.string.txt_app_update_message),
                            false,
                            "이동",
                            DialogInterface.OnClickListener { _, _ ->
                                val intent = Intent(Intent.ACTION_VIEW)
                                // Opens the store listing for this app's own package id, then
                                // finishes the intro activity.
                                intent.data = Uri.parse("market://details?id=" + activity.packageName)
                                activity.startActivity(intent)
                                activity.finish()
                            },
                            "종료",
                            DialogInterface.OnClickListener { _, _ ->
                                IxSecureManagerHelper.getInstance().stop(activity)
                                // Closes all activities in the task, removes the task, then ends
                                // the process with exit code 0.
                                ActivityCompat.finishAffinity(activity)
                                activity.finishAndRemoveTask()
                                exitProcess(0)
                            }
                        )

                        this@withContext.cancel()
                    }
                }
            }

        }

        validate
    }

    /**
     * The callback passed to Quavifen.BEGIN can fire many times. Continue events only log queue
     * statistics, and the first non-continue event closes the dialog and settles the outcome.
     */
    private fun ticketCheck(validate: Boolean) {
        Log.d("XSFM:Intro", "Quavifen Start")
        try {
            // Skips the queue entirely if the activity is already finishing, for example after an
            // exit dialog.
            if (!activity.isFinishing) {
                activity.runOnUiThread {
                    Quavifen.BEGIN(activity.property.serviceID, activity.property.actionID, QuavifenDialog.Show(activity)) { quavifen, eventCode ->
                        try {
                            if (eventCode.isContinue) {
                                val info: ContinueData = quavifen.continueData

                                // Statistics are logged for every continue event except
                                // ContinueInterval.
                                if (eventCode !== Quavifen.EvnetCode.ContinueInterval) {
                                    val buffer = StringBuilder()
                                    buffer.append("\n예상대기시간 :").append(info.currentWaitTimeSecond).append("초")
                                        .append("\n진  행  율    :").append(info.currentWaitPercent).append("%")
                                        .append("\n대기자수(앞) :").append(info.currentWaitCount).append("명")
                                        .append("\n대기자수(뒤) :").append(info.currentNextCount).append("명")
                                        .append("\n초당처리량 (TPS) :").append(quavifen.getResponse().tps)
                                        .append("\n확인주기 (TTL)  :").append(quavifen.getResponse().ttl).append("초")
                                        .append("\nnotice account  :").append(info.acountNotice)
                                        .append("\nupdate account  :").append(info.updateAcount)
                                        .append("\nUI 표시대기시간   :").append(quavifen.property.uiWaitTimeLimit).append("초")
                                        .append("\nUI 표시대기자수(앞)    :").append(quavifen.property.uiWaitCountLimit).append("명")
                                        .append("\nUI 표시대기자수(뒤)    :").append(quavifen.property.uiNextCountLimit).append("명").append("\n")

                                    Log.d("XSFM:Intro", buffer.toString())
                                }
                            } else {
                                // Any final event, whether success, block, stop or other, closes
                                // the waiting dialog first.
                                QuavifenDialog.Close()
                                Log.d("XSFM:Intro", "Result Code :: $eventCode")
                                if (eventCode.isSuccess) {
                                    if (XUtil.checkResourcesUpdate(activity)) {
                                        XUtil.initializeXecureCoreConfig(activity, false)
                                    }

                                    // On admission, the main activity opens only if the version
                                    // check passed. Otherwise only a warning is logged, and the
                                    // update dialog from versionCompare stays in charge.
                                    if (validate) {
                                        Log.d(TAG, activity.getString(R.string.txt_appVersionCheckComplete))
                                        Log.d(TAG, activity.getString(R.string.txt_appAuthentication))

                                        activity.startMainActivity()
                                        Log.d(TAG, activity.getString(R.string.txt_appAuthenticationComplete))
                                    } else {
                                        Log.d(TAG, activity.getString(R.string.txt_appVersionCheckWarning))
                                    }

                                    // A plain Success keeps the session alive with ALIVE; every
                                    // other success code ends it with END.
                                    when (eventCode) {
                                        Quavifen.EvnetCode.Success -> {
                                            Quavifen.ALIVE()
                                        }

                                        Quavifen.EvnetCode.NotUsed,
                                        Quavifen.EvnetCode.Bypass,
                                        Quavifen.EvnetCode.ErrorBypass,
                                        Quavifen.EvnetCode.ExpressNumber -> {
                                            Quavifen.END()
                                        }

                                        else -> {
                                            Quavifen.END()
                                        }
                                    }
                                } else {
                                    // Blocking events end the session without any other shown
                                    // action, since both branches of the inner when are empty.
                                    if (eventCode.isBlocking) {
                                        Quavifen.END()
                                        when (eventCode) {
                                            Quavifen.EvnetCode.Block,
                                            Quavifen.EvnetCode.IpBlock -> {
                                            }

                                            else -> {
                                            }
                                        }
                                    } else if (eventCode.isStop) {
                                        // A stop by the user ends the session and exits the app
                                        // with a message asking the user to launch it again.
                                        Quavifen.END()
                                        ExitUtil.exitApplicationWithoutVaccine(activity, "대기를 중단하셨습니다.\n서비스 이용을 위해 다시 실행해주십시오.")
                                    } else {
                                        Quavifen.END()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        } catch (e: WindowManager.BadTokenException) {
            // Catches a window token failure raised while the queue dialog is shown.
            e.printStackTrace()
        }
    }

    /**
     * Branches are checked from the top. For example, 9500 gets the generic text that includes the
     * code and message, 1150 gets the server-error text without a code, 100000 gets the fixed
     * version-failure text, and 0 or any negative code gets "".
     */
    fun getErrorMessage(errorCode: Int, message: String) = if (errorCode > 100000) {
        "[코드: ${errorCode}, 내용: $message]\n해당 내용과 함께 고객센터(0000-0000)로 문의 바랍니다.\n"
    } else if (errorCode == 100000) {
        "앱 버전 확인에 실패하였습니다.\n잠시 후 다시 시도해주세요.\n"
    } else if (errorCode in 9005..99999) {
        "[코드: ${errorCode}, 내용: $message]\n해당 내용과 함께 고객센터(0000-0000)로 문의 바랍니다.\n"
    } else if (errorCode == 9004) {
        "단말에 설치된 블랙 앱이 감지되었습니다.\n고객센터(0000-0000)로 문의 바랍니다.\n"
    } else if (errorCode == 9003) {
        "앱위변조가 감지되었습니다.\n고객센터(0000-0000)로 문의 바랍니다.\n"
    } else if (errorCode == 9002) {
        "루팅이 감지되었습니다.\n고객센터(0000-0000)로 문의 바랍니다.\n"
    } else if (errorCode == 9001) {
        "앱위변조를 감지하였습니다.\n고객센터(0000-0000)로 문의 바랍니다.\n"
    } else if (errorCode in 8001..9000) {
        "[코드: ${errorCode}, 내용: $message]\n해당 내용과 함께 고객센터(0000-0000)로 문의 바랍니다.\n"
    } else if (errorCode == 8000) {
        "시스템에 등록되지 않은 앱입니다.\n고객센터(0000-0000)로 문의 바랍니다.\n"
    } else if (errorCode in 1200..7999) {
        "[코드: ${errorCode}, 내용: $message]\n해당 내용과 함께 고객센터(0000-0000)로 문의 바랍니다.\n"
    } else if (errorCode in 1100..1199) {
        "서버 통신 오류로 실행을 중단합니다.\n잠시 후 다시 시도해주세요.\n"
    } else if (errorCode in 1001..1099) {
        "[코드: ${errorCode}, 내용: $message]\n해당 내용과 함께 고객센터(0000-0000)로 문의 바랍니다.\n"
    } else if (errorCode == 1000) {
        "서버 통신 오류로 실행을 중단합니다.\n잠시 후 다시 시도해주세요.\n"
    } else if (errorCode in 1..999) {
        "[코드: ${errorCode}, 내용: $message]\n해당 내용과 함께 고객센터(0000-0000)로 문의 바랍니다.\n"
    } else {
        ""
    }
}
