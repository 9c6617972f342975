/*
 * Sends the device's stored push token to the API server and logs the server's reply. execute
 * launches a coroutine in this object's own scope, which is built from the main dispatcher plus a
 * private Job. doInBackground then moves the HTTP POST onto the IO dispatcher. cancel cancels that
 * shared Job, which stops a send in progress; because the Job is never replaced, any later execute
 * starts an already-cancelled coroutine.
 */
package com.mo.kosaf.task

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.mo.kosaf.properties.KosafConfig
import com.mo.kosaf.ui.IntroActivity
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import javax.net.ssl.HttpsURLConnection
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

class FcmTokenTask (activity: IntroActivity) : CoroutineScope {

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
        // The String that doInBackground returns is discarded here, so the server's reply only
        // ever reaches the log.
        return launch {
            Log.d(TAG, "FCM Token send to Server")
            doInBackground()

        }
    }


    private val activity = activity

    /**
     * 백그라운드 동작한다. IO 스레드에서 동작함
     * 저장된 FCM 토큰을 서버로 전송하고 응답 문자열을 돌려준다.
     */
    private suspend fun doInBackground( ): String? = withContext(Dispatchers.IO) {
        KosafConfig.instance()

        var result: String? = null
        var conn: HttpURLConnection? = null

        try {


            val url = URL(KosafConfig.API_SERVER + "/bicns/insertFcmToken")

            val protocol = url.protocol
            // Both branches cast the same openConnection result, and every call that follows uses
            // only HttpURLConnection members, so any scheme other than https takes the plain
            // branch with the same behaviour.
            conn = if (protocol.lowercase(Locale.ROOT) == "https") {
                url.openConnection() as HttpsURLConnection
            } else {
                url.openConnection() as HttpURLConnection
            }

            conn!!.setRequestProperty("Content-Type", "application/json")
            conn.setRequestProperty("Accept", "application/json")

            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.doInput = true


            conn.connectTimeout = 10000
            conn.readTimeout = 10000

            conn.connect()


            val pref: SharedPreferences = activity.getSharedPreferences("KOSAF_APP_PREFERENCES", Context.MODE_PRIVATE)

            // The token is URL-encoded before it goes into the JSON, so a token containing ':' is
            // sent as '%3A'. The body has the form {"param":{"token":...}}.
            val tokenParam : JSONObject = JSONObject().put("token", URLEncoder.encode(pref.getString("PUSH_TOKEN", ""), "UTF-8"))
            var jsonParam : JSONObject = JSONObject().put("param", tokenParam)

            val os = conn.outputStream
            os.write(jsonParam.toString().toByteArray())

            os.flush()

            // 응답 메시지 리턴
            val statusCode = conn.responseCode
            // Any status other than 200 leaves result null, and so does any exception caught
            // below, so the log shows null for both kinds of failure.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                val stream = conn.inputStream
                val byteArrayOutputStream = ByteArrayOutputStream()
                val bufferSize = 1024
                val buffer = ByteArray(bufferSize)
                var length = 0
                    // Copies the body 1024 bytes at a time until read returns -1 at end of stream.
                    // The whole buffer is then decoded as UTF-8 at once, so multi-byte characters
                    // split across chunks stay intact.
                    while (stream.read(buffer, 0, bufferSize).also { length = it } != -1) {
                        byteArrayOutputStream.write(buffer, 0, length)
                    }
                    result = byteArrayOutputStream.toByteArray().toString(Charsets.UTF_8)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // conn is still null if building the URL or openConnection throws, hence the check
                // before disconnect.
                if (conn != null) {
                    conn.disconnect()
                }
            }

            Log.d(TAG, "FCM Token sent result :: " + result)
            return@withContext result
        }

    companion object {
        private val TAG = "XSFM:FCM"
    }
}
