/*
 * Turns messages from the web page into native actions on the main activity and sends results back
 * to the page. Each message carries a JSON string with an optional "param" payload and an optional
 * "success" JavaScript function name, and msg.what selects the branch. The function name is kept
 * in the shared KosafConfig.WEB_VIEW_SCRIPT_CALLBACK, and replies are sent by calling it through
 * MainActivity.goToUrlByJavaScript. Simple-login state lives in the activity's kosafPreferences
 * and is written by some messages and read by others. Actions that need permissions either ask for
 * them or post a code×100 message to PermissionHandler, and menu data is parsed with Gson into the
 * shared menuTree.
 */
package com.mo.kosaf.handler.main

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.webkit.WebView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.mo.kosaf.R
import com.mo.kosaf.data.MenuData
import com.mo.kosaf.properties.KosafConfig
import com.mo.kosaf.properties.KosafConstants
import com.mo.kosaf.task.BetterAsyncTask
import com.mo.kosaf.task.main.DownloadImageTask
import com.mo.kosaf.ui.MainActivity
import com.mo.kosaf.ui.external.PinLoginActivity
import com.mo.kosaf.ui.popup.WebViewActivity
import com.mo.kosaf.util.DialogUtil
import com.mo.kosaf.util.ExitUtil
import com.mo.kosaf.util.KosafUtil
import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLDecoder
import kotlin.system.exitProcess
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the activity it was built with and uses it for every branch: starting intents, reading
 * preferences and calling its timer, keypad and fragment members.
 */
class WebHandler(activity: MainActivity) : Handler() {
    private val activity: MainActivity
    /**
     * Guard for the two simple-login branches. It is set at the start of each branch and cleared
     * before the branch returns; the JSONException path in SIMPLE_LOGIN_TYPE also clears it, so a
     * later request is not skipped.
     */
    private var isBusy: Boolean = false

    init {
        this.activity = activity
    }

    /**
     * All branching happens inside one runnable on the UI thread. Every branch catches its own
     * exceptions where it has a try, so one bad message does not stop the handler.
     */
    override fun handleMessage(msg: Message) {
        KosafConfig.instance()
        // Reads the shared web view once, outside the runnable, so the scroll and cache branches
        // act on the same instance this message saw.
        val mWebView: WebView = MainActivity.mWebView
        // runOnUiThread runs the block at once when called on the UI thread and otherwise posts
        // it. Intent launches, toasts and view changes below depend on this.
        activity.runOnUiThread(Runnable {
            var mJsonParam: JSONObject
            var json: JSONObject
            try {
                Log.d(TAG, "Message  :: " + msg.obj)
                // msg.obj is expected to be a String. Only JSONException is caught here:
                // unparsable text becomes an empty object, so "param" and "success" both end up as
                // "".
                json = JSONObject(msg.obj as String)
            } catch (e: JSONException) {
                Log.d(TAG, "Error   :: " + e.message)
                json = JSONObject()
            }

            // param stays raw JSON text. Example: {"param":"{\"number\":\"0101\"}","success":"cb"}
            // gives param {"number":"0101"} and success "cb". When param is "", every branch that
            // parses it throws JSONException and ends in its own catch.
            var param = if (json.has("param")) json.getString("param") else ""
            val success = if (json.has("success")) json.getString("success") else ""
            // The callback name is replaced only when the message has "success". A message without
            // it replies to whatever function the previous message named.
            if (json.has("success")) KosafConfig.WEB_VIEW_SCRIPT_CALLBACK = success
            when (msg.what) {
                KosafConstants.WEBVIEW_HANDLE_RESULT_APPEXIT -> {

                    // Back Key(뒤로가기 키를 이용해 앱 종료)
                    val tempTime = System.currentTimeMillis()
                    // Double-press exit: the second press must fall within 0..FinishIntervalTime
                    // ms inclusive of the first. Example: first press at 10000 stores the time; a
                    // press at 11500 gives 1500 and exits; a press at 12500 gives 2500, so it
                    // stores the new time and shows the toast again.
                    val intervalTime = tempTime - activity.backPressedTime
                    // A negative interval, such as after the clock is set back, counts as a first
                    // press, not an exit.
                    if (0 <= intervalTime && FinishIntervalTime + 1 > intervalTime) {
                        ExitUtil.exitApplication(activity)
                    } else {
                        activity.backPressedTime = tempTime
                        Toast.makeText(activity.getApplicationContext(),
                                "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.",
                                Toast.LENGTH_SHORT).show();
                    }
                }

                KosafConstants.WEBVIEW_HANDLE_REQUEST_DEVICECALL -> {

                    // 전화 걸기 화면 열기
                    try {
                        mJsonParam = JSONObject(param)
                        // A missing "number" gives "tel:" with nothing after it. ACTION_DIAL only
                        // opens the dialer with the number filled in; it does not place the call.
                        val tel = if (mJsonParam.has("number")) mJsonParam.getString("number") else ""
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse("tel:$tel")
                        activity.startActivity(intent)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                KosafConstants.WEBVIEW_HANDLE_REQUEST_BACKPRESSED -> {

                    // 뒤로가기 콜백 등록 후 뒤로가기 실행
                    try {
                        // The callback is stored on the activity before onBackPressed runs, so it
                        // is already set when back handling starts. Without "success", back is not
                        // triggered at all.
                        if (json.has("success")) {
                            activity.strBackKeyCallBack = json.getString("success")
                            activity.onBackPressed()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                KosafConstants.WEBVIEW_HANDLE_REQUEST_GOMENU -> {
                    try {
                        mJsonParam = JSONObject(param)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                KosafConstants.WEBVIEW_HANDLE_REQUEST_SCROLL_TO -> {

                    //POS_X,POS_Y 로부터 해당 좌표만큼 이동...
                    try {
                        mJsonParam = JSONObject(param)
                        val posX = if (mJsonParam.has("pos_x")) mJsonParam.getString("pos_x") else ""
                        val posY = if (mJsonParam.has("pos_y")) mJsonParam.getString("pos_y") else ""
                        // Both coordinates must be numeric strings. A missing key yields "", and
                        // toInt throws NumberFormatException, which the generic catch swallows
                        // without scrolling. Example: pos_x "0", pos_y "350" scrolls to pixel y
                        // 350.
                        mWebView.scrollTo(posX.toInt(), posY.toInt())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }


                KosafConstants.WEBVIEW_HANDLE_REQUEST_PUSH_TOKEN -> // 푸시토큰 req/res
                    try {
                        Log.d(TAG, "WEBVIEW_HANDLE_REQUEST_PUSH_TOKEN")
                        // Fetching the token is asynchronous, so the listener runs after this
                        // branch has returned. The reply uses the callback name held at completion
                        // time, so a message that changes WEB_VIEW_SCRIPT_CALLBACK in between gets
                        // the token instead.
                        FirebaseMessaging.getInstance().token.addOnCompleteListener(object: OnCompleteListener<String> {
                            override fun onComplete(task: Task<String>) {
                                val token: String?
                                if(task.isSuccessful) {
                                    token = task.result.toString()
                                    Log.d(TAG, "FirebaseInstanceId token : $token")

                                    // The token is saved under PUSH_TOKEN before it is sent, so it
                                    // is stored even if the page ignores the callback.
                                    activity.kosafPreferences
                                        .edit()
                                        .putString("PUSH_TOKEN", token)
                                        .apply()

                                    // The success reply is callback('token'). A failed task sends
                                    // callback(''), so the page gets one call either way.
                                    MainActivity.goToUrlByJavaScript(
                                            KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "('" + token + "')"
                                    )
                                } else {
                                    MainActivity.goToUrlByJavaScript(
                                            KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "('')"
                                    )
                                }
                            }
                        })
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A synchronous failure while starting the request sends the same empty
                        // reply as a failed task.
                        Log.d(TAG, "Token-failed :: " + KosafConfig.WEB_VIEW_SCRIPT_CALLBACK)
                        MainActivity.goToUrlByJavaScript(
                                KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "('')"
                        )
                    }

                // 비밀번호 입력 키패드 표시
                KosafConstants.WEBVIEW_HANDLE_CALL_KEYPAD -> try {
                    // The block is already on the UI thread, so this nested runOnUiThread runs
                    // immediately, and its exceptions reach the catches below.
                    activity.runOnUiThread {
                        mJsonParam = JSONObject(param)
                        val type = if (mJsonParam.has("type")) mJsonParam.getString("type") else ""
                        val length = if (mJsonParam.has("length")) mJsonParam.getString("length") else ""
                        val title = if (mJsonParam.has("title")) mJsonParam.getString("title") else ""
                        // A blank or missing length falls back to a 256 maximum with no subtitle.
                        // Otherwise the length is parsed and the URL-decoded title becomes the
                        // subtitle. Example: length "6" gives inputPassword(type, 6, true). A
                        // non-numeric length throws and is caught by the last catch.
                        if ("" == length.trim { it <= ' ' }) {
                            activity.inputPassword(type,
                                    256,
                                    true)
                        } else {
                            activity.inputPassword(type,
                                    length.toInt(),
                                    true)
                            activity.aXKEditText.setSubTitle(URLDecoder.decode(title, "UTF-8"))
                        }
                        // Clicking the edit text after it is configured opens the keypad with the
                        // limits set above.
                        activity.aXKEditText.performClick()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                KosafConstants.WEBVIEW_HANDLE_REQUEST_DEVICE_IMAGE -> {
                    Log.d(TAG, "IMAGE used")

                    try {
                        mJsonParam = JSONObject(param)

                        // Only keys that are present overwrite the activity fields. Absent keys
                        // keep values from an earlier request, and a parse failure leaves all four
                        // as they were.
                        if (mJsonParam.has("mode")) {
                            activity.uploadMode = mJsonParam.getString("mode")
                        }

                        if (mJsonParam.has("type")) {
                            activity.uploadImageType = mJsonParam.getString("type")
                        }

                        if (mJsonParam.has("path")) {
                            activity.uploadImagePath = mJsonParam.getString("path")
                        }

                        if (mJsonParam.has("custNo")) {
                            activity.uploadImageCustNo = mJsonParam.getString("custNo")
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // The mode chosen is whatever the activity holds. After a failed parse, the
                    // previous request's mode is reused, and an unknown mode does nothing.
                    when (activity.uploadMode) {
                        "file" -> {
                            // Opens the document picker for any MIME type. CATEGORY_OPENABLE
                            // limits the choice to content that can be opened as a stream.
                            val filKlassIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                            filKlassIntent.addCategory(Intent.CATEGORY_OPENABLE)
                            filKlassIntent.type = "*/*"
                            try {
                                // The request code 8211 is how this picker result is told apart
                                // from the others when it returns to the activity. If no picker
                                // app exists, the exception is caught and nothing happens.
                                activity.startActivityForResult(filKlassIntent, 8211)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        "gallery" -> {
                            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            // ACTION_PICK on the external images collection shows only images. Its
                            // result returns under request code 8209.
                            val galleryIntent = Intent(Intent.ACTION_PICK, uri)

                            // 갤러리 켜기
                            activity.startActivityForResult(galleryIntent, 8209)
                        }

                        "camera" -> {
                            // The camera is not opened directly: permissions are checked first,
                            // and the continuation is posted to PermissionHandler or follows the
                            // permission result.
                            initCameraPermissions()
                        }

                        else -> {
                        }
                    }
                }

                // 이미지 다운로드
                KosafConstants.WEBVIEW_HANDLE_DOWNLOAD_DEVICE_IMAGE -> try {
                    // DownloadImageTask gets only the activity, so fileName, fileExt and filePath
                    // must be set before execute. Missing keys keep the values from an earlier
                    // download.
                    mJsonParam = JSONObject(param)

                    if (mJsonParam.has("fileName")) {
                        activity.fileName = mJsonParam.getString("fileName")
                    }

                    if (mJsonParam.has("ext")) {
                        activity.fileExt = mJsonParam.getString("ext")
                    }

                    if (mJsonParam.has("path")) {
                        activity.filePath = mJsonParam.getString("path")
                    }

                    DownloadImageTask(activity).execute()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // 웹뷰 ID 설정
                KosafConstants.WEBVIEW_HANDLE_DEVICE_READY -> try {
                    // The view id goes into the shared KosafConfig.WEB_VIEW_ID. It changes only
                    // when "viewId" is present.
                    mJsonParam = JSONObject(param)

                    if (mJsonParam.has("viewId")) {
                        val cView = mJsonParam.getString("viewId")
                        KosafConfig.WEB_VIEW_ID = cView
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                KosafConstants.WEBVIEW_HANDLE_CALL_TOAST -> {

                    // 토스트 표시
                    try {
                        // Unlike the common parse above, this branch URL-decodes the whole raw
                        // message before parsing it. param is then replaced with the decoded
                        // version. URLDecoder also turns '+' into a space.
                        val sendString = URLDecoder.decode((msg.obj as String), "UTF-8")
                        val tempJson = JSONObject(sendString)
                        if (tempJson.has("param")) {
                            param = tempJson.getString("param")
                        }
                        mJsonParam = JSONObject(param)
                        val length =
                                if (mJsonParam.has("time")) mJsonParam.getString("time").toLong() else 2000L
                        val msgTest = if (mJsonParam.has("msg")) URLDecoder.decode(
                                mJsonParam.getString("msg"), "UTF-8") else ""
                        // For 3500 ms or less, a long toast is shown and then cancelled after the
                        // given time. Example: time 1000 hides it after about one second. Longer
                        // values just show the standard long toast.
                        if (length <= 3500) {
                            val toast = Toast.makeText(activity, msgTest, Toast.LENGTH_LONG)
                            activity.runOnUiThread {
                                toast.show()
                                // The Handler is created on the UI thread, so it binds to the main
                                // looper, and the delayed cancel runs there too.
                                Handler().postDelayed({
                                    //토스트 끝내기
                                    toast.cancel()
                                }, length)
                            }
                        } else {
                            activity.runOnUiThread {
                                val toast = Toast.makeText(activity, msgTest, Toast.LENGTH_LONG)
                                toast.show()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // 간편 로그인 등록 (F: 생체인증, P: PIN)
                KosafConstants.WEBVIEW_HANDLE_SIMPLE_LOGIN_TYPE -> try {
                    // Runs only when no simple-login request is marked in progress; otherwise the
                    // message is dropped.
                    if (!isBusy) {
                        isBusy = true

                        mJsonParam = JSONObject(param)
                        if (mJsonParam.has("method")) {
                            if ("F" == mJsonParam.getString("method")) {
                                // false marks this as registration. The SIMPLE_LOGIN branch sets
                                // true before showing the same fragment, so the fragment can tell
                                // the two flows apart.
                                activity.isSimpleLogin = false

                                // bioMetricsFragment 실행
                                try {
                                    // The fragment is removed first if it is still attached.
                                    // Showing an already added fragment fails, and that failure
                                    // would land in the catch and show the "not supported" toast.
                                    if (activity.bioMetricsFragment.isAdded) {
                                        val fragmentManager = activity.supportFragmentManager
                                        val ft = fragmentManager.beginTransaction()
                                        ft.remove(activity.bioMetricsFragment)
                                        ft.commit()
                                    }

                                    activity.bioMetricsFragment.show(activity.supportFragmentManager, "my_fragment")

                                } catch (e: Exception) {
                                    Toast.makeText(
                                            activity,
                                            activity.getString(R.string.txt_bio_not_support),
                                            Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } else if ("P" == mJsonParam.getString("method")) {
                                // PIN registration opens PinLoginActivity in SETTING_PASSWORD
                                // mode.
                                val intent = Intent(activity, PinLoginActivity::class.java)
                                intent.putExtra("REQUEST_LOGIN_TYPE", "SETTING_PASSWORD")
                                activity.startActivity(intent)
                            }
                        }

                        isBusy = false
                    }
                } catch (e: JSONException) {
                    // Clearing the flag here keeps a malformed message from blocking every later
                    // simple-login request.
                    isBusy = false
                    e.printStackTrace()
                }

                // 간편 로그인 정보 저장
                KosafConstants.WEBVIEW_HANDLE_ADD_SIMPLE_LOGIN -> try {
                    mJsonParam = JSONObject(param)
                    // Only "F" or "P" is stored as SIMPLE_LOGIN_TYPE; any other method leaves the
                    // saved type as it was.
                    if (mJsonParam.has("method")) {
                        val prefs = activity.kosafPreferences
                        val editor = prefs!!.edit()
                        Log.d(TAG, "METHOD :: " + mJsonParam.getString("method"))
                        if ("F" == mJsonParam.getString("method")) {
                            editor.putString("SIMPLE_LOGIN_TYPE", mJsonParam.getString("method")).apply()
                        } else if ("P" == mJsonParam.getString("method")) {
                            editor.putString("SIMPLE_LOGIN_TYPE", mJsonParam.getString("method")).apply()
                        }
                    }

                    // The key is stored, and callback('true') is sent, only when "loginKey" is
                    // present. Example: {"method":"P","loginKey":"k"} saves type P and key k, then
                    // replies true; without loginKey the page gets no reply.
                    if (mJsonParam.has("loginKey")) {
                        Log.d(TAG, "loginKey received")
                        activity.kosafPreferences.edit().putString("SIMPLE_LOGIN_KEY", mJsonParam.getString("loginKey")).apply()
                        MainActivity.goToUrlByJavaScript(KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "('true')")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // 간편 로그인 방식 변경 (F, P 이외에는 저장 정보 초기화)
                KosafConstants.WEBVIEW_HANDLE_SIMPLE_LOGIN_MAIN_TYPE -> try {
                    mJsonParam = JSONObject(param)
                    // Any method value is stored, even an unknown one. A value other than F or P
                    // also clears both flags and the key, which turns simple login off. The reply
                    // 'true' is sent only when "method" exists.
                    if (mJsonParam.has("method")) {
                        val method = mJsonParam.getString("method")

                        val prefs = activity.kosafPreferences
                        val editor = prefs!!.edit()
                        Log.d(TAG, "Main METHOD :: $method")
                        editor.putString("SIMPLE_LOGIN_TYPE", method).apply()
                        if ("F" != method && "P" != method) {
                            editor.putString("SIMPLE_PASSWORD_FINGER_YN", "").apply()
                            editor.putString("SIMPLE_LOGIN_KEY", "").apply()
                            editor.putString("SIMPLE_PASSWORD_PIN_YN", "").apply()
                        }
                        MainActivity.goToUrlByJavaScript(KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "('true')")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                KosafConstants.WEBVIEW_HANDLE_SIMPLE_LOGIN -> {

                    // 저장된 방식으로 간편 로그인 실행
                    if (!isBusy) {
                        isBusy = true
                        // Both values are read from preferences. Login goes ahead only when
                        // neither is "".
                        val loginType = activity.kosafPreferences.getString( "SIMPLE_LOGIN_TYPE", "")
                        val loginKey = activity.kosafPreferences.getString("SIMPLE_LOGIN_KEY", "")

                        Log.d(TAG, "loginMethod-login :: " + loginType)
                        Log.d(TAG, "loginKey-login    :: " + (if ("" == loginKey) "" else "****"))

                        if ("" == loginKey || "" == loginType) {
                            // With no saved key or type, the page gets the string 'null' in
                            // quotes, not a JavaScript null.
                            MainActivity.goToUrlByJavaScript(KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "('null')")
                        } else {
                            Log.d(TAG, "Simple Login METHOD :: $loginType")
                            if ("F" == loginType) {
                                // true marks this biometric dialog as a login; registration sets
                                // it to false.
                                activity.isSimpleLogin = true
                                try {
                                    activity.bioMetricsFragment.show(activity.supportFragmentManager, "my_fragment")
                                } catch (e: Exception) {
                                    Toast.makeText(activity, activity.getString(R.string.txt_bio_not_support), Toast.LENGTH_SHORT).show()
                                }
                            } else if ("P" == loginType) {
                                val intent = Intent(activity, PinLoginActivity::class.java)
                                // SINGLE_TOP reuses an existing PinLoginActivity on top of the
                                // stack instead of stacking a second one. LOGIN_PASSWORD selects
                                // the login mode.
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.putExtra("REQUEST_LOGIN_TYPE", "LOGIN_PASSWORD")
                                activity.startActivity(intent)
                            }
                        }

                        isBusy = false
                    }
                }

                KosafConstants.WEBVIEW_HANDLE_GET_SIMPLE_INFO -> {

                    // 저장된 간편 로그인 정보 전달
                    val prefs = activity.kosafPreferences
                    // Reads the saved type and both flags. They are reported only while a login
                    // key exists.
                    var method: String? = prefs!!.getString("SIMPLE_LOGIN_TYPE", "")
                    var fingerYN =
                            prefs.getString("SIMPLE_PASSWORD_FINGER_YN", "")
                    var pinYN = prefs.getString("SIMPLE_PASSWORD_PIN_YN", "")

                    val simpleLoginKey: String? = prefs.getString("SIMPLE_LOGIN_KEY", "")
                    Log.d(TAG, "LoginKey getInfo   :: " + (if ("" == simpleLoginKey) "" else "****"))
                    // An empty key blanks all three values, so the page sees no registration even
                    // if old flags are still stored. Example: key "" with type F sends
                    // callback('', '', '').
                    if ("" == simpleLoginKey) {
                        Log.d(TAG, "empty LoginKey")
                        method = ""
                        fingerYN = ""
                        pinYN = ""
                    }
                    Log.d(TAG,
                            KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "(\"$method\", \"$fingerYN\", \"$pinYN\")")
                    // Three single-quoted arguments in the order method, fingerprint flag, PIN
                    // flag. The log line above uses double quotes but carries the same values.
                    MainActivity.goToUrlByJavaScript(
                            KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "('" + method + "', '" + fingerYN + "', '" + pinYN + "')"
                    )
                }

                KosafConstants.WEBVIEW_HANDLE_REMOVE_SIMPLE_INFO -> {

                    // 간편 로그인 정보 초기화
                    val prefs = activity.kosafPreferences
                    // Clears every simple-login entry, including the stored encrypted password,
                    // and resets the shared PASSWORD_FAIL_BOOL. No reply is sent to the page.
                    val editor = prefs!!.edit()
                    editor.putString("ENC_SIMPLE_CURRENT_PASSWORD", "").apply()
                    editor.putString("SIMPLE_PASSWORD_FINGER_YN", "").apply()
                    editor.putString("SIMPLE_PASSWORD_PIN_YN", "").apply()
                    editor.putString("SIMPLE_LOGIN_KEY", "").apply()
                    editor.putString("SIMPLE_LOGIN_TYPE", "").apply()

                    KosafConfig.PASSWORD_FAIL_BOOL = false
                }

                // loadingStart gets the current flag and returns the new one, which is stored back
                // so the next call sees it.
                KosafConstants.WEBVIEW_HANDLE_PROGRESS_BAR_START -> activity.introLoadingFlag =
                            DialogUtil.loadingStart(activity, activity.introLoadingFlag)

                KosafConstants.WEBVIEW_HANDLE_PROGRESS_BAR_END -> DialogUtil.loadingEnd(activity)

                KosafConstants.WEBVIEW_HANDLE_CERT_IMPORT -> {
                    // certCode 2 means request code 2 if permissions are missing, or message 200
                    // to PermissionHandler if all are granted.
                    initCertPermissions(2)
                }

                KosafConstants.WEBVIEW_HANDLE_CERT_MANAGER -> {
                    // Same path with certCode 3: request code 3, or message 300.
                    initCertPermissions(3)
                }

                KosafConstants.WEBVIEW_HANDLE_CHANGE_PIN_PASSWORD -> {

                    // 앱 비밀번호 변경
                    val intent = Intent(activity, PinLoginActivity::class.java)
                    // Opens PinLoginActivity in CHANGE_PASSWORD mode and returns nothing to the
                    // page.
                    intent.putExtra("REQUEST_LOGIN_TYPE", "CHANGE_PASSWORD")
                    activity.startActivity(intent)
                }

                KosafConstants.WEBVIEW_HANDLE_PIN_LOCK_CANCEL -> {

                    // 앱 비밀번호 변경 실패 횟수 초기화
                    KosafConfig.PASSWORD_FAIL_BOOL = false
                }

                KosafConstants.WEBVIEW_HANDLE_SCREENSHOT -> KosafUtil.sendScreenShot(activity)

                KosafConstants.WEBVIEW_HANDLE_CALLMENUTREE -> {

                    //drawer 메뉴 클릭시 native 메뉴 오픈.
                    MainActivity.mDrawerLayout.openDrawer(Gravity.START)
                }

                KosafConstants.WEBVIEW_HANDLE_SETMENUINFO -> {

                    // 앱 기동 시 웹이 완료 되고 나서 메뉴 정보 제공.
                    KosafConfig.instance().menuTree.clear()
                    Log.d(TAG, "menu file sync Start")
                    val mGson = Gson()

                    try {
                        val sendString = (msg.obj as String)
                        val jsonObj = JSONObject(sendString)
                        // Here "param" is read from the raw message as a nested object holding
                        // "basicMenus", not from the param string parsed above. Each element is
                        // turned back into JSON text and mapped to MenuData by Gson.
                        val jsonArr = jsonObj.getJSONObject("param").getJSONArray("basicMenus")
                        for (i in 0..<jsonArr.length()) {
                            val parsed: MenuData = mGson.fromJson(jsonArr.get(i).toString(), MenuData::class.java)
                            KosafConfig.instance().menuTree.add(parsed)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.d(TAG, "menu file sync Failed")
                    }
                }

                // 마지막 로그인 정보에 따라 타이머 시작/중지
                KosafConstants.WEBVIEW_HANDLE_UPDATE_USER_INFO -> try {
                    // Needs param.userInfo to be a JSON string with a lastLogin field. If anything
                    // is missing, the parse throws and the timer is neither started nor stopped.
                    mJsonParam = JSONObject(param)
                    val userInfo = mJsonParam.getString("userInfo")
                    val jsonObject = JSONObject(userInfo)
                    val lastLogin = jsonObject.getString("lastLogin")
                    // A blank lastLogin, meaning no session, stops the timer; any other value
                    // starts it.
                    if ("" == lastLogin.trim { it <= ' ' }) {
                        activity.stopTimer()
                    } else {
                        activity.startTimer()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } finally {
                    // request cache 비우기
                    try {
                        // Runs in finally, so the cache is cleared whether or not parsing worked.
                        // Passing false clears only the in-memory cache, not the files on disk.
                        mWebView!!.clearCache(false)
                        Log.d(TAG, "Clear Request")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                KosafConstants.WEBVIEW_HANDLE_INTRO_PROGRESS_BAR_END -> {
                    // Acts only while the intro dialog exists, so repeated messages after it has
                    // closed do nothing.
                    if (null != activity.initialWebviewDialog) {
                        Log.d(TAG, "Intro Finish")
                        DialogUtil.introStop(activity)
                        // A pending link target is followed only on the first run. Both flags are
                        // cleared right after, so the jump happens once.
                        if (null != KosafConfig.linkTarget
                                && KosafConfig.firstRunFlag
                                && "" != KosafConfig.linkTarget
                        ) {
                            //특정 메뉴로 이동 (init)
                            Log.d(TAG, "Directional moved to :: " + KosafConfig.linkTarget)
                            activity.goToMenu(KosafConfig.linkTarget)
                            KosafConfig.firstRunFlag = false
                            KosafConfig.linkTarget = ""
                        }
                    }
                }

                KosafConstants.WEBVIEW_HANDLE_SEND_EXTERNAL_LINK -> {

                    // 외부 앱으로 URL 열기
                    try {
                        mJsonParam = JSONObject(param)
                        val callUrl = URLDecoder.decode(mJsonParam.getString("url"),
                                "UTF-8")
                        // The decoded URL is handed to whatever app handles ACTION_VIEW. If no app
                        // can, ActivityNotFoundException is caught and nothing is shown.
                        val bankBookIntent = Intent(Intent.ACTION_VIEW, Uri.parse(callUrl))
                        activity.startActivity(bankBookIntent)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                }

                KosafConstants.WEBVIEW_HANDLE_SEND_URL_LINK -> {
                    try {
                        mJsonParam = JSONObject(param)
                        val callUrl = URLDecoder.decode(mJsonParam.getString("url"),
                                "UTF-8")
                        Log.d(TAG, "sendUrlLink url : $callUrl")
                        // Unlike the external-link branch, the decoded URL loads in the app's own
                        // web view.
                        MainActivity.goToUrl(callUrl)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                }

                KosafConstants.WEBVIEW_HANDLE_COPY_CLIPBOARD -> {
                    try {
                        mJsonParam = JSONObject(param)
                        val text = URLDecoder.decode(mJsonParam.getString("text"), "UTF-8")
                        Log.d(TAG, "copyClipboard text : $text")
                        // Empty text is neither copied nor confirmed. The clip label is "", and
                        // the confirmation toast appears only after a copy.
                        if (!TextUtils.isEmpty(text)) {
                            val clipboard = activity.getSystemService(
                                    Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clipboard.setPrimaryClip(ClipData.newPlainText("", text))

                            Toast.makeText(activity, "복사하였습니다.", Toast.LENGTH_LONG).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                }

                KosafConstants.WEBVIEW_HANDLE_XECURE_APP_SHIELD_ID_TOKEN -> {

                    // 세션 정보 전달
                    val idValue = KosafConfig.sid
                    val tokenValue = KosafConfig.stoken
                    val cjPoint = KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "('" + idValue + "', '" + tokenValue + "', 'Y')"
                    Log.d(TAG, "test :: " + KosafConfig.WEB_VIEW_SCRIPT_CALLBACK)
                    MainActivity.goToUrlByJavaScript(cjPoint)
                }

                KosafConstants.WEBVIEW_HANDLE_OPEN_POPUP_WEBVIEW -> {
                    try {
                        val title: String
                        val url: String
                        // Like the toast branch, this decodes the whole raw message first. It also
                        // refreshes the callback name from the decoded JSON, which can differ from
                        // the one set at the top.
                        val sendString = (URLDecoder.decode((msg.obj as String), "UTF-8"))
                        val tempJson = JSONObject(sendString)
                        if (tempJson.has("param")) {
                            param = tempJson.getString("param")
                        }
                        if (tempJson.has("success")) {
                            KosafConfig.WEB_VIEW_SCRIPT_CALLBACK =
                                    tempJson.getString("success")
                        }

                        // url, title and the nested "param" are all required; any missing one
                        // throws and the popup is not opened. The nested param is passed unchanged
                        // as the "parameter" extra, and the result returns under request code
                        // 8212.
                        mJsonParam = JSONObject(param)
                        url = mJsonParam.getString("url")
                        title = mJsonParam.getString("title")
                        val jp = mJsonParam.getString("param")
                        Log.d(TAG, "openPopupWebView parameter  :: $jp")
                        val webViewIntent = Intent(activity,
                                WebViewActivity::class.java)
                        webViewIntent.putExtra("launch_url", url)
                        webViewIntent.putExtra("title", title)
                        webViewIntent.putExtra("parameter", jp)

                        activity.startActivityForResult(webViewIntent, 8212)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                KosafConstants.WEBVIEW_HANDLE_OPEN_ONEPASS_WEBVIEW -> {
                    try {
                        val sendString = (URLDecoder.decode((msg.obj as String), "UTF-8"))
                        val tempJson = JSONObject(sendString)

                        if (tempJson.has("param")) {
                            param = tempJson.getString("param")
                        }
                        if (tempJson.has("success")) {
                            KosafConfig.WEB_VIEW_SCRIPT_CALLBACK =
                                    tempJson.getString("success")
                        }

                        // Only "url" is required here; the title is fixed. The result returns
                        // under request code 8213.
                        mJsonParam = JSONObject(param)
                        val url = mJsonParam.getString("url")
                        val webViewIntent = Intent(activity,
                                WebViewActivity::class.java)
                        webViewIntent.putExtra("launch_url", url)
                        webViewIntent.putExtra("title", "디지털 원패스")
                        activity.startActivityForResult(webViewIntent,
                                8213)
                    } catch (e: Exception) {
                        Log.e(TAG, e.stackTraceToString())
                    }
                }

                KosafConstants.WEBVIEW_HANDLE_DEVIDEID -> {
                    try {
                        // Sends the device identifier from MainActivity.getAndroidId as the single
                        // callback argument.
                        val mUUID = MainActivity.getAndroidId()
                        MainActivity.goToUrlByJavaScript(
                                KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "('" + mUUID + "')"
                        )
                    } catch (e: Exception) {
                        Log.e(TAG, e.stackTraceToString())
                    }
                }

                KosafConstants.WEBVIEW_HANDLE_AUTHID -> try {
                    Log.d(TAG,
                            "Auth-ID :: ****")
                    // The fourth argument is 'Y' only while initToken is true. It is cleared right
                    // after, so only the first request after it is set sees 'Y'. Example: two
                    // calls in a row send 'Y' then 'N'.
                    MainActivity.goToUrlByJavaScript(
                            KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "('" + KosafConfig.sid + "','" + KosafConfig.stoken + "','" + "Y','" + (if (KosafConfig.initToken) "Y" else "N") + "')"
                    )
                    KosafConfig.initToken = false
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A failure sends two empty arguments instead of the normal four.
                    MainActivity.goToUrlByJavaScript(
                            KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "('','')"
                    )
                }

                // 앱 버전 정보 전달
                KosafConstants.WEBVIEW_HANDLE_VERSION_INFO -> try {
                    // Sends the current and final versions, plus 1 when underFinal is true and 0
                    // otherwise.
                    MainActivity.goToUrlByJavaScript(
                            KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "('" + KosafConfig.curVersion + "','" + KosafConfig.finalVersion + "','" + (if (KosafConfig.underFinal) 1 else 0) + "')"
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                KosafConstants.WEBVIEW_HANDLE_SETMENUINFO2 -> {

                    // 메뉴 구성을 웹뷰로부터 상태를 수신 한 뒤 작업시작
                    GetMenu().execute()
                }

                KosafConstants.WEBVIEW_HANDLE_GET_UUID -> try {
                    // Sends MainActivity.getUUID as the single callback argument.
                    MainActivity.goToUrlByJavaScript(
                            KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "('" + MainActivity.getUUID() + "')"
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                KosafConstants.WEBVIEW_HANDLE_REFRESH_TIMER -> try {
                    activity.refreshTimer()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                KosafConstants.WEBVIEW_HANDLE_RESULT_DIRECT_APPEXIT -> {

                    // 종료 확인 후 앱 종료
                    DialogUtil.showOkCancelDialog(activity,
                            "앱 종료",
                            "앱을 종료하시겠습니까?",
                            true,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    ActivityCompat.finishAffinity(activity)
                                    exitProcess(0)
                                }
                            },
                            null)
                }

                else -> {
                }
            }
        })
    }

    /**
     * Asks only for the permissions that are still denied, using certCode as the request code. If
     * none are missing, it posts certCode×100 straight to PermissionHandler. On API 33 and later
     * only READ_MEDIA_IMAGES is checked; earlier versions check both storage permissions.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun initCertPermissions(certCode: Int) {
        val handler = PermissionHandler(activity)
        val REQUIRED_PERMISSIONS = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        // Example: certCode 3 gives message 300 when everything is already granted.
        val msgCode = certCode * 100

        val permissionsToRequest: MutableList<String> = ArrayList()
        for (permission in REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
                permissionsToRequest.add(permission)
            }
        }

        // Any denied permission sends the flow through the permission request instead of the
        // direct message.
        if (permissionsToRequest.size > 0) {
            ActivityCompat.requestPermissions(activity, permissionsToRequest.toTypedArray(), certCode)
        } else {
            handler.sendEmptyMessage(msgCode)
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun initCameraPermissions() {
        val handler = PermissionHandler(activity)


        val REQUIRED_PERMISSIONS = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES,
            )
        } else {
            arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }

        val msgCode: Int = 1 * 100

        val permissionsToRequest: MutableList<String> = ArrayList()
        for (permission in REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
                permissionsToRequest.add(permission)
            }
        }

        if (permissionsToRequest.size > 0) {
            ActivityCompat.requestPermissions(activity, permissionsToRequest.toTypedArray(), 1)
        } else {
            handler.sendEmptyMessage(msgCode)
        }
    }

    @SuppressLint("StaticFieldLeak")
    private inner class GetMenu : BetterAsyncTask<Void, Void?, String>() {
        /**
         * Tries MENU_CHECK first and falls back to MENU_ALTER. If both fail it returns "", which
         * onPostExecute treats as a failure.
         */
        override fun doInBackground(vararg params: Void): String {
            return try {
                URL(KosafConfig.MENU_CHECK).readText()
            } catch (e: Exception) {
                try {
                    URL(KosafConfig.MENU_ALTER).readText()
                } catch (e: Exception) {
                    ""
                }
            }
        }

        /**
         * Clears the existing menu first, then parses the "menus" array. Any parse failure,
         * including an empty result, exits the app with the internet timeout message.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            // 기존 메뉴 구성 데이터 초기화
            KosafConfig.instance().menuTree.clear()
            Log.d(TAG, "menu file sync Start")
            val mGson = Gson()

            try {
                val jsonArr = JSONObject(result).getJSONArray("menus")
                for (i in 0..<jsonArr.length()) {
                    // Each array element is turned back into JSON text and mapped to MenuData by
                    // Gson, keeping the server's order.
                    val parsed: MenuData = mGson.fromJson(jsonArr.get(i).toString(), MenuData::class.java)
                    KosafConfig.instance().menuTree.add(parsed)
                }
                Log.d(TAG, "menu file sync Succeed")
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d(TAG, "menu file sync Failed")

                ExitUtil.exitApplication(activity, R.string.txt_timeout_internet)
            }
        }
    }

    companion object {
        private const val TAG = "XSFM:Web"
        /**
         * Maximum gap in milliseconds between two back presses that still exits the app; the check
         * allows up to and including this value.
         */
        private const val FinishIntervalTime: Long = 2000
    }
}
