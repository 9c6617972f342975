/*
 * Hosts a popup WebView screen that another screen starts with a URL, an optional POST body, a
 * title and a header color. onCreate reads those extras and styles the toolbar. It then configures
 * the WebView through initWebViewSettings and setupWebView and loads the page. The client
 * installed in setupWebView sends each navigation back into the WebView, to another app through
 * callApp or a VIEW intent, or to a store page when isPackageInstalled finds the target app
 * missing. Page script reaches the activity through a JavaScript bridge, and the methods that end
 * the screen post to the WebView's thread before setResult and finish. Apps that return through
 * onNewIntent trigger a JavaScript call on the current page.
 */
package com.mo.kosaf.ui.popup

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Message
import android.provider.Browser
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.mo.kosaf.R
import com.mo.kosaf.properties.KosafConfig
import com.mo.kosaf.web.KosafPopupJavaScript

import java.net.URISyntaxException
import java.net.URLDecoder
import java.util.Arrays

import org.json.JSONObject

/**
 * Keeps one main WebView alive for the whole screen. Extra windows opened by page script become
 * separate WebViews stacked in webContainer. Within this class, setResult is called only by
 * closePopup, passCallBack, closeOnePass and closeSimplePass.
 */
class WebViewActivity : AppCompatActivity() {

    /**
     * Main WebView from the layout. All routing rules, the JS bridge and the chrome callbacks
     * below are attached to this instance, and the close methods post through it to reach its
     * thread.
     */
    private lateinit var webView : WebView
    /**
     * Spinner shown in onPageStarted and hidden in onPageFinished, onReceivedHttpError or
     * onReceivedSslError, whichever runs first.
     */
    private lateinit var progressBar: ProgressBar
    /**
     * POST body taken from the PARAMETER extra. It becomes an empty string when the extra is
     * absent (orEmpty), and an empty value makes onCreate load with GET instead of POST.
     */
    private lateinit var param : String
    /**
     * Container that receives the child WebViews created in onCreateWindow; internal visibility
     * makes it reachable from other classes in the same module.
     */
    internal lateinit var webContainer : FrameLayout

    /**
     * The order of steps matters: views are bound first, then settings and clients are installed,
     * and only then is the first URL loaded. This way the first page already runs with JavaScript,
     * multiple-window support and the routing client.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.popup_webview)

        webContainer = findViewById(R.id.webContainer)
        webView = findViewById(R.id.webView)
        progressBar = findViewById(R.id.progressBar)

        // LAUNCH_URL has no fallback. A start intent without it makes the later !! throw
        // NullPointerException, so the screen fails to open.
        val launchUrl = intent.getStringExtra(LAUNCH_URL)
        param = intent.getStringExtra(PARAMETER).orEmpty()

        // 타이틀바
        val llToolbar = findViewById<RelativeLayout>(R.id.toolbarLayout)
        llToolbar.layoutParams

        // 타이틀
        val title = intent.getStringExtra(TITLE)
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = title

        // 배경색상
        val headerColor = intent.getStringExtra(HEADER_COLOR) ?: "#0084e1"
        // Color.parseColor accepts strings such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on anything else. The default color applies only when the extra
        // is absent, not when it is present but malformed.
        llToolbar.setBackgroundColor(Color.parseColor(headerColor))

        // X 버튼
        val btnClose = findViewById<ImageButton>(R.id.btnClose)
        // Closing with the X button sets no result, so the caller receives RESULT_CANCELED with no
        // data.
        btnClose.setOnClickListener { finish() }

        initWebViewSettings()
        setupWebView()

        Log.d(TAG, "NAME? $param")
        // An empty param means a plain GET of launchUrl. Otherwise the same string is sent by
        // postUrl as a form-encoded POST body, converted to bytes by toByteArray using UTF-8. For
        // example, a body like a=1&b=2 is posted byte for byte as written.
        if (TextUtils.isEmpty(param)) {
            webView.loadUrl(launchUrl!!)
        } else {
            webView.postUrl(launchUrl!!, param.toByteArray())
        }
    }

    /**
     * Installs three things: the client that decides where each navigation goes, the JavaScript
     * bridge, and the chrome client that handles popup windows, JS dialogs, permission prompts and
     * console logging. It must run before the first load in onCreate.
     */
    private fun setupWebView() {
        webView.setOnLongClickListener { true } // 롱클릭 이벤트를 소비하여 기본 동작을 막음

        // Routing client. Returning true from shouldOverrideUrlLoading keeps the WebView from
        // loading the URL itself; returning false lets it load as usual.
        webView.setWebViewClient(object : WebViewClient() {

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                progressBar.visibility = View.VISIBLE
            }

            // The two error callbacks below hide the same bar, so whichever of these events comes
            // first clears it.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                progressBar.visibility = View.GONE
            }

            // Only logs the failing request URL and status code and hides the bar. The WebView
            // still shows whatever content the server sent with the error status.
            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                Log.d(TAG, "onReceivedHttpError url " + request.url)
                Log.d(TAG, "onReceivedHttpError errorResponse " + errorResponse.statusCode)
                super.onReceivedHttpError(view, request, errorResponse)
                progressBar.visibility    = View.GONE
            }

            // The base WebViewClient implementation cancels the request through the handler, so a
            // page with a certificate error does not load. This override only adds logging and
            // hides the bar.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                super.onReceivedSslError(view, handler, error)
                Log.d(TAG, "onReceivedSslError")
                progressBar.visibility = View.GONE
            }

            // Decides every main navigation by string tests on the URL, checked top to bottom, and
            // the first match wins. Store and APK links go to an outside viewer, and http(s) stays
            // in the WebView except for some account pages on two hosts. A list of app markers
            // goes straight to callApp. Each remaining scheme checks its own app's package, shows
            // a store prompt when the app is missing, and otherwise hands off the URL. Branches
            // that launch an intent without returning fall through to the final return true.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {

                // Assigned only inside the catch blocks below, and each of those returns it at
                // once as false.
                val result: Boolean
                // If the request carries no URL, the base implementation forwards to the String
                // overload of shouldOverrideUrlLoading further down.
                var uri = request.url ?: return super.shouldOverrideUrlLoading(view, request)

                val url = uri.toString()
                // An empty URL string is also passed to the base implementation, and so to the
                // String overload.
                if (TextUtils.isEmpty(url)) return super.shouldOverrideUrlLoading(view, request)

                Log.i(TAG, "URL :: $url")

                // APK 및 마켓 다운로드 링크는 외부 앱으로 연다
                if (((url.startsWith("http://") || url.startsWith("https://")) && url.endsWith(".apk")) || (url.startsWith("http://") || url.startsWith("https://")) &&
                        (url.contains("market.android.com") || url.contains("m.ahnlab.com/kr/site/download"))) {

                    // Reached for http(s) links ending in .apk, and for http(s) links whose text
                    // contains the listed store host or download path. Because && binds tighter
                    // than ||, both halves of the test require an http(s) scheme. If no app
                    // accepts the VIEW intent, false lets the WebView load the link itself.
                    val intent = Intent(Intent.ACTION_VIEW, uri)

                    try {
                        startActivity(intent)
                        return true
                    } catch (ex: ActivityNotFoundException) {
                        return false
                    }
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    // On these two hosts a link is opened outside unless it contains //saml. and
                    // none of the paths /regist/, /membership/user/ or /membership/find/. So a
                    // page on a saml. host with none of those paths stays in the WebView, while
                    // the same page with /regist/ in it goes out.
                    if (url.contains("egaf2017.com") || url.contains("onepass.go.kr")) {
                        if (!url.contains("//saml.") || url.contains("/regist/") || url.contains("/membership/user/") || url.contains("/membership/find/")) {
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            try {
                                startActivity(intent)
                                return true
                            } catch (ex: ActivityNotFoundException) {
                                return false
                            }
                        }
                    }
                    // Every other http(s) URL is loaded explicitly in the same WebView and true is
                    // returned, so this call starts the load instead of the default handling.
                    // Every http(s) URL therefore returns somewhere in this branch.
                    view.loadUrl(url)
                    return true
                } else if (!url.startsWith("http://") && !url.startsWith("https://") && (url.contains("vguard")
                                || url.contains("droidxantivirus") || url.contains("smhyundaiansimclick://") || url.contains("smshinhanansimclick://")
                                || url.contains("smshinhancardusim://")
                                || url.contains("smartwall://")
                                || url.contains("appfree://") || url.contains("v3mobile") || url.endsWith(".apk") || url.contains("market://")
                                || url.contains("ansimclick") || url.contains("market://details?id=com.shcard.smartpay") || url.contains("shinhan-sr-ansimclick://"))) {

                    return callApp(url)

                } else if (url.startsWith("smartxpay-transfer://")) {

                    // From here on the URL is never http(s), because the branch above returns for
                    // every such URL. When the app is missing, a confirm dialog offers the store
                    // page, and true cancels the navigation whether or not the user agrees.
                    if (!isPackageInstalled(applicationContext, "kr.co.uplus.ecredit")) {

                        showAlert("확인버튼을 누르시면 구글플레이로 이동합니다.", "확인", { dialog, which ->
                            // 구글플레이로 이동한다..
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.uplus.ecredit"))
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            // EXTRA_APPLICATION_ID carries this app's package name as the caller
                            // id of the VIEW intent. The same pair of BROWSABLE category and
                            // caller id is added to every scheme launch below.
                            intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                            startActivity(intent)
                            // overridePendingTransition(0, 0) turns off the transition animation
                            // for the store launch. Each store prompt below repeats this step.
                            overridePendingTransition(0, 0)
                        }, "취소", { dialog, which -> dialog.cancel() })

                        return true
                    }

                    // Installed case: the original URL itself is launched. On success, control
                    // leaves the if-chain and reaches the final return true.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                    try {
                        startActivity(intent)
                    } catch (ex: ActivityNotFoundException) {
                        result = false
                        return result
                    }

                } else if (url.startsWith("ispmobile://")) {

                    // When the app is missing, confirming loads a download page inside this
                    // WebView instead of opening the store; cancelling only closes the dialog.
                    if (!isPackageInstalled(applicationContext, "kvp.jjy.MispAndroid320")) {

                        showAlert("확인버튼을 누르시면 구글플레이로 이동합니다.", "확인", { dialog, which ->
                            // 구글플레이로 이동한다..
                            val uriUrl = "http://mobile.vpay.co.kr/jsp/MISP/andown.jsp" // ISP는 이쪽으로
                            view.loadUrl(uriUrl)
                        }, "취소", { dialog, which -> dialog.cancel() })

                        return true
                    } else {
                        // Installed case, with the same launch pattern as the branch above. A
                        // failed launch returns false so the WebView tries the URL itself.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                        try {
                            startActivity(intent)
                        } catch (ex: ActivityNotFoundException) {
                            result = false
                            return result
                        }

                    }
                } else if (url.startsWith("gfido://")) {
                    // Same shape as the earlier prompt branches: a missing package shows the store
                    // dialog and returns true, and an installed one launches the URL directly.
                    if (!isPackageInstalled(applicationContext, "kr.go.gfido.m")) {
                        showAlert(
                                "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                "확인",
                                { _, _ ->
                                    // 구글플레이로 이동한다..
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.go.gfido.m"))
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                    startActivity(intent)
                                    overridePendingTransition(0, 0)
                                },
                                "취소", { dialog, _ -> dialog.cancel() })

                        return true
                    } else {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                        try {
                            startActivity(intent)
                        } catch (ex: ActivityNotFoundException) {
                            result = false
                            return result
                        }

                    }
                } else if (url.startsWith("paypin://")) {
                    // Unlike most branches, a missing app sends the user straight to the store
                    // with no dialog. This store launch sits outside any try, so a device with no
                    // handler for market links throws ActivityNotFoundException here.
                    if (!isPackageInstalled(applicationContext, "com.skp.android.paypin")) {
                        val intent = Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.skp.android.paypin&feature=search_result#?t=W251bGwsMSwxLDEsImNvbS5za3AuYW5kcm9pZC5wYXlwaW4iXQ.."))
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                        startActivity(intent)
                        overridePendingTransition(0, 0)
                        return true
                    } else {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                        try {
                            startActivity(intent)
                        } catch (ex: ActivityNotFoundException) {
                            result = false
                            return result
                        }

                    }
                } else if (url.startsWith("lguthepay://")) {
                    // Same no-dialog store redirect as the branch above, for a different package.
                    if (!isPackageInstalled(applicationContext, "com.lguplus.paynow")) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lguplus.paynow"))
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                        startActivity(intent)
                        overridePendingTransition(0, 0)
                        return true
                    } else {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                        try {
                            startActivity(intent)
                        } catch (ex: ActivityNotFoundException) {
                            result = false
                            return result
                        }

                    }
                } else if (url.startsWith("payco://")) {
                    // Branches from here on share one shape. A missing package shows the store
                    // prompt and returns true, while an installed one passes the URL to callApp
                    // and returns its result.
                    if (!isPackageInstalled(applicationContext, "com.nhnent.payapp")) {
                        showAlert(
                                "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                "확인",
                                { _, _ ->
                                    // 구글플레이로 이동한다..
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nhnent.payapp"))
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                    startActivity(intent)
                                    overridePendingTransition(0, 0)
                                },
                                "취소", { dialog, _ -> dialog.cancel() })


                        return true
                    } else {
                        return callApp(url)
                    }

                } else if (url.startsWith("sbankandnor://")) {
                    // Prefix test on this scheme. A URL that merely contains shinhan elsewhere is
                    // caught later in the final else, which checks the same package.
                    if (!isPackageInstalled(applicationContext, "com.shinhan.sbanking")) {
                        showAlert(
                                "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                "확인",
                                { _, _ ->
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.shinhan.sbanking"))
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                    startActivity(intent)
                                    overridePendingTransition(0, 0)
                                },
                                "취소", { dialog, _ -> dialog.cancel() })

                        return true
                    } else {
                        return callApp(url)
                    }
                } else if (url.startsWith("kakaotalk://")) {
                    if (!isPackageInstalled(applicationContext, "com.kakao.talk")) {
                        showAlert(
                                "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                "확인",
                                { dialog, which ->
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk"))
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                    startActivity(intent)
                                    overridePendingTransition(0, 0)
                                },
                                "취소", { dialog, which -> dialog.cancel() })

                        return true;
                    } else {
                        return callApp(url)
                    }
                } else if (url.startsWith("banksalad://")) {
                    if (!isPackageInstalled(applicationContext, "com.rainist.banksalad2")) {
                        showAlert(
                                "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                "확인",
                                { dialog, which ->
                                    val intent = Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.rainist.banksalad2"))
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                    startActivity(intent)
                                    overridePendingTransition(0, 0)
                                },
                                "취소", { dialog, which -> dialog.cancel() })

                        return true
                    } else {
                        return callApp(url)
                    }
                } else if (url.startsWith("supertoss://")) {
                    if (!isPackageInstalled(applicationContext, "viva.republica.toss")) {
                        showAlert(
                                "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                "확인",
                                { dialog, which ->
                                    // 구글플레이로 이동한다..
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=viva.republica.toss"))
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                    startActivity(intent)
                                    overridePendingTransition(0, 0)
                                },
                                "취소", { dialog, which -> dialog.cancel() })


                        return true
                    } else {
                        return callApp(url)
                    }
                } else if (url.startsWith("naversearchapp://")) {
                    // The prefix match for this scheme checks one package. A URL that only
                    // contains naversearchapp somewhere else, for example inside an intent: URL,
                    // reaches the final else instead and checks a different package.
                    if (!isPackageInstalled(applicationContext, "com.nhn.android.search")) {
                        showAlert(
                                "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                "확인",
                                { dialog, which ->
                                    // 구글플레이로 이동한다..
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nhn.android.search"))
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                    startActivity(intent)
                                    overridePendingTransition(0, 0)
                                },
                                "취소", { dialog, which -> dialog.cancel() })


                        return true
                    } else {
                        return callApp(url)
                    }
                } else if (url.startsWith("kbbank://")) {
                    // This prefix checks the same package as the kbstar marker in the final else,
                    // so both routes lead to the same store page when the app is missing.
                    if (!isPackageInstalled(applicationContext, "com.kbstar.kbbank")) {
                        showAlert(
                                "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                "확인",
                                { dialog, which ->
                                    // 구글플레이로 이동한다..
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kbstar.kbbank"))
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                    startActivity(intent)
                                    overridePendingTransition(0, 0)
                                },
                                "취소", { dialog, which -> dialog.cancel() })


                        return true
                    } else {
                        return callApp(url)
                    }
                } else if (url.contains("lottecard/data")) {
                    // Uses contains rather than startsWith. Any URL still unmatched with this path
                    // segment lands here, whatever its scheme.
                    if (!isPackageInstalled(applicationContext, "com.lcacApp")) {
                        showAlert(
                                "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                "확인",
                                { dialog, which ->
                                    // 구글플레이로 이동한다..
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lcacApp"))
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                    startActivity(intent)
                                    overridePendingTransition(0, 0)
                                },
                                "취소", { dialog, which -> dialog.cancel() })


                        return true
                    } else {
                        return callApp(url)
                    }
                } else if (url.startsWith("tauthlink://")) {
                    // SKT  Link-Type : tauthlink://
                    if (!isPackageInstalled(applicationContext, "com.sktelecom.tauth")) {
                        showAlert(
                                "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                "확인",
                                { dialog, which ->
                                    // 구글플레이로 이동한다..
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sktelecom.tauth"))
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                    startActivity(intent)
                                    overridePendingTransition(0, 0)
                                },
                                "취소", { dialog, which -> dialog.cancel() })


                        return true
                    } else {
                        return callApp(url)
                    }
                } else if (url.startsWith("ktpasslink20://")) {
                    // KT  Link-Type : ktpasslink20://
                    return if (!isPackageInstalled(applicationContext, "com.kt.ktauth")) {
                        // ktpasslink20 and ktauthexternalcall check the same package. With return
                        // if, the dialog path yields true and the installed path yields callApp's
                        // result.
                        showAlert(
                                "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                "확인",
                                { dialog, which ->
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kt.ktauth"))
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                    startActivity(intent)
                                    overridePendingTransition(0, 0)
                                },
                                "취소", { dialog, which -> dialog.cancel() })


                        true
                    } else {
                        callApp(url)
                    }
                } else if (url.startsWith("ktauthexternalcall://")) {
                    // KT  Link-Type : ktauthexternalcall://
                    return if (!isPackageInstalled(applicationContext, "com.kt.ktauth")) {
                        // Same package and same handling as the ktpasslink20 branch above, reached
                        // only by its own prefix.
                        showAlert(
                                "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                "확인",
                                { dialog, which ->
                                    // 구글플레이로 이동한다..
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kt.ktauth"))
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                    startActivity(intent)
                                    overridePendingTransition(0, 0)
                                },
                                "취소", { dialog, which -> dialog.cancel() })


                        true
                    } else {
                        callApp(url)
                    }
                } else if (url.startsWith("upluscorporation://")) {
                    // LGU+  Link-Type : upluscorporation://
                    return if (!isPackageInstalled(applicationContext, "com.lguplus.smartotp")) {
                        // Same return-if shape, for this scheme's package.
                        showAlert(
                                "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                "확인",
                                { dialog, which ->
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lguplus.smartotp"))
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                    startActivity(intent)
                                    overridePendingTransition(0, 0)
                                },
                                "취소", { dialog, which -> dialog.cancel() })

                        true
                    } else {
                        callApp(url)
                    }
                } else if (url.contains("nhallone://")) {
                    // 농협은행 Link-Type : nhallone://
                    return if (!isPackageInstalled(applicationContext, "com.nonghyup.nhallonebank")) {
                        // Matched with contains, so the scheme can appear anywhere in the string,
                        // such as inside an intent: URL.
                        showAlert(
                                "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                "확인",
                                { dialog, which ->
                                    // 구글플레이로 이동한다..
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nonghyup.nhallonebank"))
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                    startActivity(intent)
                                    overridePendingTransition(0, 0)
                                },
                                "취소", { dialog, which -> dialog.cancel() })


                        true
                    } else {
                        callApp(url)
                    }
                } else if (url.contains("dreamauth-apptoapp://")) {
                    // Dream Security Link-Type : dreamauth-apptoapp://
                    return if (!isPackageInstalled(applicationContext, "com.dreamsecurity.dreamauth")) {
                        // Same contains-based match and prompt flow as the branch above.
                        showAlert(
                                "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                "확인",
                                { dialog, which ->
                                    // 구글플레이로 이동한다..
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dreamsecurity.dreamauth"))
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                    startActivity(intent)
                                    overridePendingTransition(0, 0)
                                },
                                "취소", { dialog, which -> dialog.cancel() })


                        true
                    } else {
                        callApp(url)
                    }
                } else if (url.contains("kakaobank://")) {
                    // 카카오뱅크 Link-Type : kakaobank://
                    return if (!isPackageInstalled(applicationContext, "com.kakaobank.channel")) {
                        // Last named scheme before the fallback; it uses the same contains-based
                        // match.
                        showAlert(
                                "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                "확인",
                                { dialog, which ->
                                    // 구글플레이로 이동한다..
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakaobank.channel"))
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                    startActivity(intent)
                                    overridePendingTransition(0, 0)
                                },
                                "취소", { dialog, which -> dialog.cancel() })


                        true
                    } else {
                        callApp(url)
                    }
                } else {
                    // Fallback for non-http(s) URLs that no earlier scheme matched, typically
                    // intent: URLs. Markers are searched anywhere in the string in the order
                    // written, so the order settles overlaps. A URL containing both payco and ssg
                    // goes to payco. shcard is tested before shinhan, com.kbcard.cxh.appcard
                    // before kbstar, and wooricard before wooribank.
                    if (url.contains("payco")) {
                        if (!isPackageInstalled(applicationContext, "com.nhnent.payapp")) {
                            showAlert(
                                    "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                    "확인",
                                    { dialog, which ->
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nhnent.payapp"))
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                        startActivity(intent)
                                        overridePendingTransition(0, 0)
                                    },
                                    "취소", { dialog, which -> dialog.cancel() })

                            return true
                        } else {
                            return callApp(url)
                        }
                    } else if (url.contains("ssg")) {// SSG COM
                        // A three-letter marker: any remaining URL containing ssg anywhere in its
                        // text lands here, not only URLs for this app.
                        if (!isPackageInstalled(applicationContext, "com.ssg.serviceapp.android.egiftcertificate")) {
                            showAlert(
                                    "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                    "확인",
                                    { dialog, which ->
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ssg.serviceapp.android.egiftcertificate"))
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                        startActivity(intent)
                                        overridePendingTransition(0, 0)
                                    },
                                    "취소", { dialog, which -> dialog.cancel() })

                            return true
                        } else {
                            return callApp(url)
                        }
                    } else if (url.contains("naversearchapp")) {// NAVER PAY
                        if (!isPackageInstalled(applicationContext, "com.naverfin.payapp")) {
                            showAlert(
                                    "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                    "확인",
                                    { dialog, which ->
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.naverfin.payapp"))
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                        startActivity(intent)
                                        overridePendingTransition(0, 0)
                                    },
                                    "취소", { dialog, which -> dialog.cancel() })


                            return true
                        } else {
                            return callApp(url)
                        }
                    } else if (url.contains("naversearchthird")) {// Naver PAY
                        if (!isPackageInstalled(applicationContext, "com.nhn.android.search")) {
                            showAlert(
                                    "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                    "확인",
                                    { dialog, which ->
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nhn.android.search"))
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                        startActivity(intent)
                                        overridePendingTransition(0, 0)
                                    },
                                    "취소", { dialog, which -> dialog.cancel() })


                            return true
                        } else {
                            return callApp(url)
                        }
                    } else if (url.contains("samsungpay")) {// SAMSUNGPAY
                        if (!isPackageInstalled(applicationContext, "com.samsung.android.spay")) {
                            showAlert(
                                    "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                    "확인",
                                    { dialog, which ->
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.samsung.android.spay"))
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                        startActivity(intent)
                                        overridePendingTransition(0, 0)
                                    },
                                    "취소", { dialog, which -> dialog.cancel() })


                            return true
                        } else {
                            return callApp(url)
                        }
                    } else if (url.contains("shcard")) {// 신한앱카드
                        // Tested before shinhan, so a URL containing both checks this card app's
                        // package.
                        if (!isPackageInstalled(applicationContext, "com.shcard.smartpay")) {
                            showAlert(
                                    "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                    "확인",
                                    { dialog, which ->
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.shcard.smartpay"))
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                        startActivity(intent)
                                        overridePendingTransition(0, 0)
                                    },
                                    "취소", { dialog, which -> dialog.cancel() })


                            return true
                        } else {
                            return callApp(url)
                        }
                    } else if (url.contains("shinhan")) {// 신한은행
                        // Only URLs that contain shinhan but not shcard reach this test.
                        if (!isPackageInstalled(applicationContext, "com.shinhan.sbanking")) {
                            showAlert(
                                    "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                    "확인",
                                    { dialog, which ->
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.shinhan.sbanking"))
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                        startActivity(intent)
                                        overridePendingTransition(0, 0)
                                    },
                                    "취소", { dialog, which -> dialog.cancel() })


                            return true
                        } else {
                            return callApp(url)
                        }
                    } else if (url.contains("hyundaicard")) {// 현대앱카드
                        if (!isPackageInstalled(applicationContext, "com.hyundaicard.appcard")) {
                            showAlert(
                                    "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                    "확인",
                                    { dialog, which ->
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hyundaicard.appcard"))
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                        startActivity(intent)
                                        overridePendingTransition(0, 0)
                                    },
                                    "취소", { dialog, which -> dialog.cancel() })


                            return true
                        } else {
                            return callApp(url)
                        }

                    } else if (url.contains("samsungcard")) {// 삼성카드
                        if (!isPackageInstalled(applicationContext, "kr.co.samsungcard.mpocket")) {
                            showAlert(
                                    "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                    "확인",
                                    { dialog, which ->
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.samsungcard.mpocket"))
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                        startActivity(intent)
                                        overridePendingTransition(0, 0)
                                    },
                                    "취소", { dialog, which -> dialog.cancel() })


                            return true
                        } else {
                            return callApp(url)
                        }

                    } else if (url.contains("hanamembers")) {// 하나카드
                        if (!isPackageInstalled(applicationContext, "kr.co.hanamembers.hmscustomer")) {
                            showAlert(
                                    "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                    "확인",
                                    { dialog, which ->
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.hanamembers.hmscustomer"))
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                        startActivity(intent)
                                        overridePendingTransition(0, 0)
                                    },
                                    "취소", { dialog, which -> dialog.cancel() })


                            return true
                        } else {
                            return callApp(url)
                        }

                    } else if (url.contains("hanaskcard")) {// 하나SK카드
                        if (!isPackageInstalled(applicationContext, "com.hanaskcard.paycla")) {
                            showAlert(
                                    "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                    "확인",
                                    { dialog, which ->
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hanaskcard.paycla"))
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                        startActivity(intent)
                                        overridePendingTransition(0, 0)
                                    },
                                    "취소", { dialog, which -> dialog.cancel() })


                            return true
                        } else {
                            return callApp(url)
                        }

                    } else if (url.contains("kebhana")) {// 외환카드
                        if (!isPackageInstalled(applicationContext, "com.kebhana.hanapush")) {
                            showAlert(
                                    "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                    "확인",
                                    { dialog, which ->
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kebhana.hanapush"))
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                        startActivity(intent)
                                        overridePendingTransition(0, 0)
                                    },
                                    "취소", { dialog, which -> dialog.cancel() })


                            return true
                        } else {
                            return callApp(url)
                        }
                    } else if (url.contains("nh.smart.card")) {// NH앱카드
                        // The marker and the package name are the same string here and in the next
                        // two branches.
                        if (!isPackageInstalled(applicationContext, "nh.smart.card")) {
                            showAlert(
                                    "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                    "확인",
                                    { dialog, which ->
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=nh.smart.card"))
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                        startActivity(intent)
                                        overridePendingTransition(0, 0)
                                    },
                                    "취소", { dialog, which -> dialog.cancel() })


                            return true
                        } else {
                            return callApp(url)
                        }
                    } else if (url.contains("nh.smart.nhallonepay")) {// NH 올원페이
                        if (!isPackageInstalled(applicationContext, "nh.smart.nhallonepay")) {
                            showAlert(
                                    "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                    "확인",
                                    { dialog, which ->
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=nh.smart.nhallonepay"))
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                        startActivity(intent)
                                        overridePendingTransition(0, 0)
                                    },
                                    "취소", { dialog, which -> dialog.cancel() })


                            return true
                        } else {
                            return callApp(url)
                        }
                    } else if (url.contains("nh.smart.banking")) {// 농협 스마트뱅킹
                        if (!isPackageInstalled(applicationContext, "nh.smart.banking")) {
                            showAlert(
                                    "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                    "확인",
                                    { dialog, which ->
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=nh.smart.banking"))
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                        startActivity(intent)
                                        overridePendingTransition(0, 0)
                                    },
                                    "취소", { dialog, which -> dialog.cancel() })


                            return true
                        } else {
                            return callApp(url)
                        }
                    } else if (url.contains("lottemembers")) {// 롯데멤버스
                        if (!isPackageInstalled(applicationContext, "com.lottemembers.android")) {
                            showAlert(
                                    "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                    "확인",
                                    { dialog, which ->
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lottemembers.android"))
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                        startActivity(intent)
                                        overridePendingTransition(0, 0)
                                    },
                                    "취소", { dialog, which -> dialog.cancel() })


                            return true
                        } else {
                            return callApp(url)
                        }
                    } else if (url.contains("com.kbcard.cxh.appcard")) {// KB Pay
                        // When the app is installed, callApp has its own fallback for this same
                        // package: if the intent cannot be resolved, it tries a second package
                        // name.
                        if (!isPackageInstalled(applicationContext, "com.kbcard.cxh.appcard")) {
                            showAlert(
                                    "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                    "확인",
                                    { dialog, which ->
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kbcard.cxh.appcard"))
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                        startActivity(intent)
                                        overridePendingTransition(0, 0)
                                    },
                                    "취소", { dialog, which -> dialog.cancel() })


                            return true
                        } else {
                            return callApp(url)
                        }
                    } else if (url.contains("kbstar")) {// KB스타뱅킹
                        // Only reached when the URL lacks the exact marker tested above.
                        if (!isPackageInstalled(applicationContext, "com.kbstar.kbbank")) {
                            showAlert(
                                    "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                    "확인",
                                    { dialog, which ->
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kbstar.kbbank"))
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                        startActivity(intent)
                                        overridePendingTransition(0, 0)
                                    },
                                    "취소", { dialog, which -> dialog.cancel() })


                            return true
                        } else {
                            return callApp(url)
                        }
                    } else if (url.contains("citibank.citimobile")) {// 씨티모바일
                        if (!isPackageInstalled(applicationContext, "kr.co.citibank.citimobile")) {
                            showAlert(
                                    "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                    "확인",
                                    { dialog, which ->
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.citibank.citimobile"))
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                        startActivity(intent)
                                        overridePendingTransition(0, 0)
                                    },
                                    "취소", { dialog, which -> dialog.cancel() })


                            return true
                        } else {
                            return callApp(url)
                        }

                    } else if (url.contains("wooricard")) {// 우리(카드)
                        // Tested before wooribank, so a URL containing both checks the card app.
                        if (!isPackageInstalled(applicationContext, "com.wooricard.smartapp")) {
                            showAlert(
                                    "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                    "확인",
                                    { dialog, which ->
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.wooricard.smartapp"))
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                        startActivity(intent)
                                        overridePendingTransition(0, 0)
                                    },
                                    "취소", { dialog, which -> dialog.cancel() })


                            return true
                        } else {
                            return callApp(url)
                        }

                    } else if (url.contains("wooribank")) {// 우리은행
                        if (!isPackageInstalled(applicationContext, "com.wooribank.smart.npib")) {
                            showAlert(
                                    "인증 앱이 미설치 상태입니다.\n확인 버튼을 누르시면 플레이스토어로 이동합니다.",
                                    "확인",
                                    { dialog, which ->
                                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.wooribank.smart.npib"))
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, packageName)
                                        startActivity(intent)
                                        overridePendingTransition(0, 0)
                                    },
                                    "취소", { dialog, which -> dialog.cancel() })


                            return true
                        } else {
                            return callApp(url)
                        }
                    } else {
                        // Anything left, including unknown schemes, goes to callApp. callApp
                        // parses intent: URLs with their extras and launches any other string as a
                        // plain VIEW intent.
                        return callApp(url)
                    }
                }

                // 외부 앱 실행에 성공한 경우
                return true
            }

            // String overload. Older platform versions call it directly, and the base request
            // overload calls it when the URL above was null or empty. Network and javascript: URLs
            // return false right away, so the WebView handles them.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (!URLUtil.isNetworkUrl(url) && !URLUtil.isJavaScriptUrl(url)) {
                    val uri = try {
                        Uri.parse(url)
                    } catch (e: Exception) {
                        // A URL that fails to parse is left to the WebView.
                        return false
                    }

                    // intent: URLs get package-aware handling in startSchemeIntent. Any other
                    // scheme is offered to the system as a VIEW intent; if no app accepts it, the
                    // empty catch falls through to return false.
                    when (uri.scheme) {
                        "intent" -> return startSchemeIntent(url)
                        else -> try {
                            startActivity(Intent(Intent.ACTION_VIEW, uri))
                            return true
                        } catch (e: Exception) {
                            // 실행할 수 없으면 기본 처리로 넘어감
                        }
                    }
                }
                // 기존 WebView 로직을 타기 위해 false로 리턴한다.
                return false
            }

            // Parses an intent: URL, clears its selector so resolution uses only the intent's own
            // fields, and launches it. If no activity matches and the intent names a package, the
            // store details page for that package opens instead and true is returned. An
            // unparsable URL, or a missing app with no package named, returns false.
            private fun startSchemeIntent(url: String): Boolean {
                val intent = try {
                    Intent.parseUri(url, 1).apply { selector = null }
                } catch (ex: URISyntaxException) {
                    return false
                }

                try {
                    startActivity(intent)
                    return true
                } catch (e: ActivityNotFoundException) {
                    // The package named inside the intent: URL, or null when the URL names none.
                    val packageName = intent.getPackage()
                    return if (packageName.isNullOrBlank().not()) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))
                        true
                    } else {
                        false
                    }
                }
            }
        })

        // Exposes a KosafPopupJavaScript bound to this activity to page scripts under the global
        // name CallKosafApp. Page script can call only the bridge methods annotated with
        // @JavascriptInterface.
        webView.addJavascriptInterface(KosafPopupJavaScript(this), "CallKosafApp")

        // Chrome client for the main WebView: it creates and removes popup windows, replaces JS
        // alert and confirm with native dialogs, and answers web permission requests.
        webView.webChromeClient = object : WebChromeClient() {

            // Runs for window.open and similar requests, because setSupportMultipleWindows and
            // javaScriptCanOpenWindowsAutomatically are both on. A new WebView with JavaScript is
            // added on top in webContainer and handed back through the WebViewTransport in
            // resultMsg. sendToTarget must be called for the new window to receive its page, and
            // returning true confirms that a window was created.
            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
                val newWebView = WebView(this@WebViewActivity)
                newWebView.settings.javaScriptEnabled = true
                // Keeps the child's renderer priority bound while the view is visible; the true
                // argument lets the platform lower it when the view is not visible.
                newWebView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true)
                webContainer.addView(newWebView)
                // The child gets its own chrome client, so window.close() in the child removes
                // exactly that view from webContainer.
                newWebView.webChromeClient = object : WebChromeClient() {
                    override fun onCloseWindow(window: WebView?) {
                        super.onCloseWindow(window)
                        webContainer.removeView(newWebView)
                    }
                }
                // resultMsg is assumed non-null, and the cast fails with ClassCastException if its
                // obj is not a WebViewTransport.
                val transport = resultMsg!!.obj as WebView.WebViewTransport
                transport.webView = newWebView
                resultMsg.sendToTarget()
                return true
            }

            // Replaces JS alert() with a non-cancelable dialog. Page script stays blocked until OK
            // calls result.confirm(), so every dialog must end in confirm or cancel.
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                AlertDialog.Builder(view.context)
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setIcon(R.mipmap.ic_launcher)
                        .setCancelable(false)
                        .setPositiveButton(R.string.txt_ok) { _, _ -> result.confirm() }
                        .show()
                return true
            }

            // JS confirm() gets true when the user taps Yes (confirm) and false when the user taps
            // No (cancel). The back key cannot dismiss the dialog, because cancelable is false.
            override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
                AlertDialog.Builder(view.context)
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setIcon(R.mipmap.ic_launcher)
                        .setCancelable(false)
                        .setPositiveButton(R.string.txt_yes) { _, _ -> result.confirm() }
                        .setNegativeButton(R.string.txt_no) { _, _ -> result.cancel() }
                        .show()
                return true
            }

            // Each page request for resources such as camera or microphone is shown together with
            // its origin. Yes grants the full requested set and No denies it; there is no partial
            // grant.
            override fun onPermissionRequest(request: PermissionRequest) {
                Log.d(TAG, "onPermissionRequest :: " + Arrays.toString(request.resources))
                AlertDialog.Builder(this@WebViewActivity)
                        .setTitle(R.string.app_name)
                        .setMessage(request.origin.toString() + "\n" + Arrays.toString(request.resources))
                        .setCancelable(false)
                        .setPositiveButton(R.string.txt_yes) { _, _ -> request.grant(request.resources) }
                        .setNegativeButton(R.string.txt_no) { _, _ -> request.deny() }
                        .show()
            }

            // Mirrors page console output to logcat, then defers to the base class for the return
            // value.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                Log.d(TAG, "Parent-popup    :: " + consoleMessage?.message())
                return super.onConsoleMessage(consoleMessage)
            }

            // Logs the close and lets the base class run before detaching the window view from
            // webView.
            override fun onCloseWindow(window: WebView?) {
                Log.d(TAG, "Parent-Popup closed")
                super.onCloseWindow(window)
                webView.removeView(window)
            }
        }
    }

    /**
     * Configures only the main WebView; child windows from onCreateWindow get nothing but
     * JavaScript enabled.
     */
    private fun initWebViewSettings() {

        KosafConfig.instance()
        // true also deletes cached files on disk. The WebView cache is per application, so every
        // WebView in the app loses its cached resources, not just this one.
        webView.clearCache(true)

        // 0 selects the WebView's default scale. Together with useWideViewPort and
        // loadWithOverviewMode below, this lets the page's viewport decide the initial zoom.
        webView.setInitialScale(0)
        webView.setVerticalScrollBarEnabled(false)

        val webSettings = webView.settings

        webSettings.javaScriptEnabled = true
        // Together with setSupportMultipleWindows below, this makes window.open reach
        // onCreateWindow instead of navigating the same view.
        webSettings.javaScriptCanOpenWindowsAutomatically = true

        webSettings.setSupportMultipleWindows(true)
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webSettings.allowFileAccess = true

        webSettings.allowUniversalAccessFromFileURLs = true

        // Lets media start playing without a tap from the user.
        webSettings.mediaPlaybackRequiresUserGesture = false

        val dir = webView.context.applicationContext.getDir("database", Context.MODE_PRIVATE).path
        //저장공간
        webSettings.setDatabaseEnabled(true)
        // DOM storage turns on localStorage and sessionStorage for the loaded pages.
        webSettings.domStorageEnabled = true
        webSettings.setGeolocationEnabled(true)

        webSettings.textZoom = 100 // 글자크기 100% 고정

        // useWideViewPort honours the page's viewport meta tag, and loadWithOverviewMode zooms out
        // so the content width fits the screen.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true

        // An https page's http subresources are blocked rather than loaded.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        // Web Contents Debugging 설정
        if (0 != webView.context.applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE && KosafConfig.WEB_DEBUGGING_ENABLE) {
            // Kotlin's infix and binds tighter than !=, so the test reads as (flags and
            // FLAG_DEBUGGABLE) non-zero, meaning a debuggable build, combined with the config
            // switch; both must hold. The setting is static and applies to every WebView in the
            // process.
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }

    /**
     * Posts onto the WebView's thread, because bridge calls from page script arrive on a
     * background thread while setResult and finish belong on the main thread. A non-null json
     * becomes the RESULT_VALUE extra with RESULT_OK. A null json finishes with no result set, so
     * the caller sees RESULT_CANCELED.
     */
    fun closePopup(json: String?) {
        webView.post(Runnable {
            Log.d(TAG, "closePopup() $json")
            val intent = Intent()
            if (json != null) {
                intent.putExtra(RESULT_VALUE, json)
                setResult(Activity.RESULT_OK, intent)
            }

            finish()
        })

    }

    /**
     * Same result handling as closePopup, written with the lambda form of post. The raw json
     * string is returned without parsing.
     */
    fun passCallBack(json: String?) {
        webView.post {
            Log.d(TAG, "closePopup() $json")
            val intent = Intent()
            if (json != null) {
                intent.putExtra(RESULT_VALUE, json)
                setResult(Activity.RESULT_OK, intent)
            }

            finish()
        }
    }

    /**
     * Runs on the calling thread without posting. It expects an object whose param member holds
     * JSON, either as a JSON string or as a nested object, since getString returns the object's
     * text. That inner object carries a URL-encoded url member.
     */
    fun sendExternalGuideLink(json: String?) {

        json?.let {

            // trim drops surrounding whitespace before parsing. A null json, or a missing param or
            // url, does nothing, while malformed JSON throws JSONException out of this method.
            val rootObj = JSONObject(it.trim())
            if (rootObj.has("param")) {
                val paramObj = JSONObject(rootObj.getString("param"))
                if (paramObj.has("url")) {
                    // URLDecoder turns %2F into a slash and + into a space; the decoded URL then
                    // goes to whatever app handles VIEW for it.
                    val url = URLDecoder.decode(paramObj.getString("url"), "UTF-8")

                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // An unhandled URL is only printed to the log; the page gets no feedback.
                        e.printStackTrace()
                    }
                }
            }
        }

    }

    /**
     * Unlike closePopup, this returns only the param.result field rather than the whole json. If
     * param or result is missing, the extra is an empty string but the code is still RESULT_OK. A
     * null json finishes with RESULT_CANCELED.
     */
    fun closeOnePass(json: String?) {
        webView.post(Runnable {
            Log.d(TAG, "onepass close() $json")
            var paramObj: JSONObject? = null
            var rootObj: JSONObject?
            var resultStr: String? = ""

            val intent = Intent()
            if (json != null) {
                rootObj = JSONObject(json.trim())

                if (rootObj.has("param")) paramObj = JSONObject(rootObj.getString("param"))
                // getString turns non-string values into text, so a numeric result of 1 is
                // returned as "1".
                if (paramObj != null && paramObj.has("result")) resultStr = paramObj.getString("result")

                intent.putExtra(RESULT_VALUE, resultStr)
                setResult(Activity.RESULT_OK, intent)
            }
            finish()
        })
    }

    /**
     * Same extraction and result rules as closeOnePass; only the log text differs.
     */
    fun closeSimplePass(json: String?) {
        webView.post(Runnable {
            Log.d(TAG, "simplepass close() $json")
            var paramObj: JSONObject? = null
            var rootObj: JSONObject?
            var resultStr: String? = ""
            val intent = Intent()
            if (json != null) {
                rootObj = JSONObject(json.trim())

                if (rootObj.has("param")) paramObj = JSONObject(rootObj.getString("param"))
                if (paramObj != null && paramObj.has("result")) resultStr = paramObj.getString("result")

                intent.putExtra(RESULT_VALUE, resultStr)
                setResult(Activity.RESULT_OK, intent)
            }
            finish()
        })
    }

    /**
     * Turns a URL into an app launch and reports whether it was handled. For intent: URLs whose
     * target does not resolve, it opens a store search for the named package and returns true. A
     * resolvable intent is made browsable, stripped of its explicit component and launched. Any
     * other string becomes a plain VIEW intent. false means the URL could not be parsed or no
     * activity accepted the launch.
     */
    fun callApp(url: String): Boolean {
        var intent: Intent
        // URL을 인텐트로 변환
        try {
            // With URI_INTENT_SCHEME, intent: URLs are decoded into their package, action and
            // extras. A string with any other scheme still parses, into a VIEW intent whose data
            // is that string.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            // Clearing the selector makes the launch resolve on the intent's own action, data and
            // package, not on a selector embedded in the URL.
            intent.selector = null
            Log.e(TAG, "intent getScheme    :: " + intent.scheme)
            Log.e(TAG, "intent getDataString    :: " + intent.dataString)
        } catch (ex: URISyntaxException) {
            Log.e(TAG, "Browser Bad-URI :: $url:" + ex.message)
            return false
        }

        // 앱설치 체크를 합니다.
        try {


            // Only intent-prefixed strings get the resolution checks and store fallback; other
            // strings go to the plain VIEW launch below.
            if (url.startsWith("intent")) {
                // 앱이 설치되어 있지 않다면(카드사에서 제공된 URLSCHEME이 없을경우 패키지명으로 이동시킨다.)
                if (packageManager.resolveActivity(intent, 0) == null) {
                    // For this one package, a second package name is tried before giving up. If
                    // that also resolves nothing, the store search uses the second name.
                    if ("com.kbcard.cxh.appcard" == intent.getPackage()) {
                        intent.setPackage("com.kbcard.kbkookmincard")

                        if (packageManager.resolveActivity(intent, 0) == null) {
                            val packageName = intent.getPackage()
                            if (packageName != null) {
                                // The search query is pname: followed by the package name, so
                                // package a.b searches for pname:a.b.
                                val uri = Uri.parse("market://search?q=pname:$packageName")
                                intent = Intent(Intent.ACTION_VIEW, uri)
                                startActivity(intent)
                            }

                            // true is returned even when the intent named no package and nothing
                            // was launched.
                            return true
                        }
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                    } else {
                        // The general case: an unresolvable intent sends the user to a store
                        // search for its package, when it names one.
                        val packageName = intent.getPackage()
                        if (packageName != null) {
                            val uri = Uri.parse("market://search?q=pname:$packageName")
                            intent = Intent(Intent.ACTION_VIEW, uri)
                            startActivity(intent)
                        }

                        return true
                    }
                } else {
                    // A resolvable intent is marked BROWSABLE and its component cleared, so the
                    // system picks the target from the remaining fields, the same way it does for
                    // a link.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                }

                try {
                    // requestCode -1 asks for no result. startActivityIfNeeded returns false when
                    // this activity itself would be the target, but true is returned either way.
                    startActivityIfNeeded(intent, -1)
                    return true
                } catch (ex: ActivityNotFoundException) {
                    return false
                }

            } else {
                // Non-intent strings are launched as VIEW with no resolution check; a missing
                // handler is caught by the outer catch.
                val uri = Uri.parse(url)
                intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
                return true
            }

        } catch (e: ActivityNotFoundException) {
            // This catch also covers the store-search launches above and the plain VIEW launch,
            // returning false when no app takes them.
            Log.e(TAG, "error   :: " + e.message)
            e.printStackTrace()
            return false
        }
    }

    /**
     * Builds an untitled two-button dialog; a null listener leaves its button only dismissing the
     * dialog. The dialog shows at once and the method returns, so callers go on before the user
     * answers.
     */
    fun showAlert(message: String?, positiveButton: String?, positiveListener: DialogInterface.OnClickListener?, negativeButton: String?, negativeListener: DialogInterface.OnClickListener?) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setPositiveButton(positiveButton, positiveListener)
        builder.setNegativeButton(negativeButton, negativeListener)
        builder.show()
    }

    /**
     * Receives return links from other apps when the system delivers them to this existing
     * instance instead of creating a new one, which depends on launch mode and intent flags. Only
     * VIEW intents are handled, and each kosaf- prefix picks a JavaScript function to run in the
     * current page.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        Log.e(TAG, "on NEW INTENT !!")

        intent?.let {

            val action = it.action
            if (Intent.ACTION_VIEW == action) {
                val uri = it.data
                Log.e(TAG, "URI  :: $uri")

                when {
                    // A null data gives the text null, which matches no prefix, so the !! below is
                    // reached only when a URI is present.
                    uri.toString().startsWith("kosaf-isp") -> {
                        // success runs doPostProcess and cancel runs doCancelProcess. Any other
                        // value, including a missing result parameter, runs doNoteProcess. The
                        // loaded page must define these functions for anything to happen.
                        when (uri!!.getQueryParameter("result")) {
                            "success" -> webView.loadUrl("javascript:doPostProcess();")
                            "cancel" -> webView.loadUrl("javascript:doCancelProcess();")
                            else -> webView.loadUrl("javascript:doNoteProcess();")
                        }

                    }

                    // Recognised but not acted on, like the paynow prefix below.
                    uri.toString().startsWith("kosaf-transfer") -> {
                        // 처리 없음
                    }

                    // There is no result check here: any return link with this prefix runs
                    // doPostProcess.
                    uri.toString().startsWith("kosaf-paypin") ->
                        // KOSAF 카드간편결제 : 페이핀
                        webView.loadUrl("javascript:doPostProcess();")

                    uri.toString().startsWith("kosaf-paynow") -> {
                        // KOSAF 카드간편결제 : 페이나우
                    }
                }
            }
        }
    }

    /**
     * Treats a package as installed when getPackageInfo finds it and as missing on
     * NameNotFoundException. Packages hidden from this app by the platform's package-visibility
     * rules also count as missing. GET_ACTIVITIES only adds activity info to a result that is
     * discarded.
     */
    private fun isPackageInstalled(ctx: Context, pkgName: String): Boolean {
        try {
            ctx.packageManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return false
        }

        return true
    }

    /**
     * Intent extra keys shared with whoever starts this activity and reads its result, plus the
     * log tag.
     */
    companion object {

        const val TAG = "XSFM:Popup"
        /**
         * Key of the string extra in the result intent set by closePopup, passCallBack,
         * closeOnePass and closeSimplePass.
         */
        const val RESULT_VALUE = "result_value"
        /**
         * Required start extra holding the page URL; without it onCreate throws.
         */
        const val LAUNCH_URL = "launch_url"
        /**
         * Optional start extra holding the POST body; when it is absent or empty, the page is
         * loaded with GET.
         */
        const val PARAMETER = "parameter"
        /**
         * Optional start extra with the toolbar text; null leaves the title empty.
         */
        const val TITLE = "title"
        /**
         * Optional start extra with a color string for Color.parseColor; when it is absent, the
         * default in onCreate is used.
         */
        const val HEADER_COLOR = "header_color"
    }

}
