/*
 * Keeps a static reference to the running application and opens two activities whose outcome is
 * read back as soon as BlockerActivityUtil.startBlockerActivity returns. onCreate must run first,
 * since getContext and both open methods use the stored instance. Each open method packs
 * string-keyed extras into an Intent and copies the returned result code or data into protected
 * fields for subclasses to read.
 */
package com.nortevia.xecure

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.mo.kosaf.ui.MainActivity
import com.mo.kosaf.ui.external.CertificateListActivity
import com.mo.kosaf.web.KosafJavaScript
import com.nortevia.xecure.crypto.VerifyErrorWindow
import com.nortevia.xecure.util.BlockerActivityUtil

open class XApplication : Application() {
    companion object {
        /**
         * Because this is lateinit, reading it before onCreate runs throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: XApplication
        @JvmField
        val mMainActivityClass: Class<*> = MainActivity::class.java

        @JvmStatic
        fun getContext(): Context {
            return instance
        }
    }

    override fun onCreate() {
        super.onCreate()

        instance = this
    }

    /**
     *  에러메세지창을 띄워줌.
     */
    protected var mResultValueFromVerifyErrorWindow = -1 // 검증오류 메시지 상자 응답값
    fun openVerifyErrorWindow(aCertInfo: String?, aErrorMsg: String?) {
        val intent = Intent(this, VerifyErrorWindow::class.java)
        intent.putExtra("cert_info_key", aCertInfo)
        intent.putExtra("error_msg_key", aErrorMsg)

        val blockerActivityResult = BlockerActivityUtil.startBlockerActivity(instance, intent)
        // RESULT_OK maps to 0 and RESULT_CANCELED to -1, and any other code leaves the previous
        // value in place.
        if(Activity.RESULT_OK == blockerActivityResult.resultCode) {
            mResultValueFromVerifyErrorWindow = 0
        }
        else if (Activity.RESULT_CANCELED == blockerActivityResult.resultCode) {
            mResultValueFromVerifyErrorWindow = -1
        }
    }

    /**
     *  Sign; 전자서명용 인증서 선택창을 띄워줌.
     */
    protected var mMediaIDForSignCertSelectWindow = -1
    protected var mPassWordForSignCertSelectWindow = ""
    protected var mSubjectDNForSignCertSelectWindow = ""
    fun openSignCertSelectWindow(issuerDN_list: String?,
                                         xaddr: String?,
                                         aPluginSessionID: Int) {
        // Sign; 전자서명용 인증서 선택창을 띄우기 위해 Intent 객체를 생성
        val intent = Intent(this, CertificateListActivity::class.java)
        // The Int session id is widened to Long, so the receiving activity has to read it as a
        // long extra.
        intent.putExtra("plugin_session_id_key", aPluginSessionID.toLong())
        intent.putExtra("xaddr_key", xaddr)
        intent.putExtra("media_id_key", KosafJavaScript.mDefaultMediaID) // 최초 정의된 매체
        intent.putExtra("cert_type_key", 2)
        intent.putExtra("media_type_key", 24)
        intent.putExtra("search_value_key", issuerDN_list)
        intent.putExtra("search_serial_key", "")
        intent.putExtra("call_mode_key", "call_mode_blockenc_callback")

        // Sign; 전자서명용 인증서 선택창을 띄움
        val blockerActivityResult = BlockerActivityUtil.startBlockerActivity(instance, intent)
        // On any result other than RESULT_OK the three fields are not reset and keep the previous
        // selection.
        if(Activity.RESULT_OK == blockerActivityResult.resultCode) {
            mMediaIDForSignCertSelectWindow = blockerActivityResult.data.getIntExtra("media_id_key", -1)
            // The password bytes become a String in the platform default charset, and a missing
            // extra gives an empty string, as a missing subject does.
            mPassWordForSignCertSelectWindow = blockerActivityResult.data.getByteArrayExtra("password_key")?.let { String(it) } ?: ""
            mSubjectDNForSignCertSelectWindow = blockerActivityResult.data.getStringExtra("subject_rdn_key") ?: ""
        }
    }
}
