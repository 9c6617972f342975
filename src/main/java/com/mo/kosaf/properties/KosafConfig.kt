/*
 * Holds app-wide session state: an instance with the login flag, encrypted password string, menu
 * lists and view references, plus companion statics for timers, password-failure tracking, tokens,
 * versions, webview callback ids and server URLs. instance() builds the object on its first call
 * and destroy() drops it, so the next call starts over with empty lists and unset views.
 */
package com.mo.kosaf.properties

import android.widget.RelativeLayout
import android.widget.TextView
import com.mo.kosaf.data.MenuData
import java.util.Timer

class KosafConfig {
    @JvmField var strEncPassword : String= ""
    @JvmField var bLoginFlag: Boolean = false;
    @JvmField var menuTree : ArrayList<MenuData> = arrayListOf()
    @JvmField var quickMenu : ArrayList<MenuData> = arrayListOf()
    @JvmField var pushHistory : ArrayList<MenuData> = arrayListOf()
    /**
     * Reading any of these three views before assignment throws
     * UninitializedPropertyAccessException, including on a fresh instance after destroy().
     */
    lateinit var tvUserName : TextView
    lateinit var tvLastLogin : TextView
    lateinit var llUserInfo : RelativeLayout
    companion object{
        private var instance: KosafConfig? = null
        @JvmStatic
        fun instance(): KosafConfig {
            if (instance == null) {
                instance = KosafConfig()
            }
            return instance!!
        }
        /**
         * Callers still holding the old instance keep its state; only later instance() calls get
         * the new one.
         */
        fun destroy() {
            instance = null
        }
        const val IS_RELEASE: Boolean = true
        @JvmField var TIMER: Timer? = null
        @JvmField var PASSWORD_FAIL_COUNT : Int = 0
        @JvmField var isActive = false // 앱이 active 상태인지 판별
        var linkTarget: String? = null
        @JvmField var underFinal : Boolean = false
        @JvmField var firstRunFlag : Boolean = true
        @JvmField var sid : String = ""
        @JvmField var stoken : String = ""
        @JvmField var curVersion : String = ""
        @JvmField var finalVersion : String = ""
        @JvmField var initToken : Boolean = true;
        @JvmField var WEB_VIEW_ID: String = "" // 웹뷰 고유 아이디
        @JvmField var WEB_VIEW_SCRIPT_CALLBACK: String = "" // 웹뷰 콜백 스크립트
        @JvmField var PASSWORD_FAIL_TIME : Int = 5 * 60
        @JvmField var PASSWORD_FAIL_BOOL : Boolean = true
        @JvmField val WEB_DEBUGGING_ENABLE : Boolean = false;
        /**
         * The system property kosaf.server (for example http://127.0.0.1:8080) moves every server
         * URL of the app to that one host, each keeping its path; unset, the given URLs stand.
         */
        @JvmStatic
        fun serverUrl(url: String): String {
            val server = System.getProperty("kosaf.server") ?: return url
            // If url has no "://", substringAfter returns the whole string.
            val rest = url.substringAfter("://")
            return server + if (rest.contains('/')) rest.substring(rest.indexOf('/')) else ""
        }
        /**
         * These vals are computed once when the companion initializes, so kosaf.server must be set
         * before that.
         */
        @JvmField val API_SERVER = serverUrl("https://mo.sample.example")
        @JvmField val KEYPAD_E2E_URL = serverUrl("https://xclient.sample.example/xkservice")
        @JvmField val CERTIFICATION_URL = serverUrl("https://xclient.sample.example")
        @JvmField val MAINTENANCE_URL = serverUrl("https://mo.sample.example/framework/version.json")
        @JvmField val MENU_CHECK = serverUrl("https://mstatic.sample.example/mo/framework/menu.json")
        @JvmField val MENU_ALTER = serverUrl("https://mo.sample.example/framework/menu.json")
    }
}
