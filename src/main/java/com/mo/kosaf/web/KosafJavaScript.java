/*
 * Connects a WebView page to native code: each @JavascriptInterface method can be called from page
 * script, and either forwards a message string to the MainActivity's web connector or wraps a
 * certificate, signing, enveloping, block-encryption or file-transfer call of the crypto library.
 * Interactive operations run as a chain of screens started through
 * BlockerActivityUtil.startBlockerActivity. Each step stores its outcome in the shared
 * mBlockerActivityResult field, and the caller must read the result code (-1 OK, 0 cancel, 2 a
 * further abort) and extras before the next launch overwrites it. The certificate picker returns
 * either a password byte array or, when keypad encryption is configured, a random value plus an
 * encrypted string, and each operation forwards whichever form the configuration selects. The
 * "sec_option" attribute decides whether a cached certificate lets the picker be skipped, which
 * the multi-sign methods use to sign a whole batch after one selection.
 */
package com.mo.kosaf.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.mo.kosaf.KosafApplication;
import com.mo.kosaf.properties.XecureConstants;
import com.mo.kosaf.ui.MainActivity;
import com.mo.kosaf.ui.external.CertificateListActivity;
import com.mo.kosaf.util.KosafUtil;
import com.mo.kosaf.util.PermissionUtil;
import com.nortevia.xecure.crypto.BlockMgr;
import com.nortevia.xecure.crypto.CMPMgr;
import com.nortevia.xecure.crypto.CMPProgressDialog;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.EnvelopInputPassword;
import com.nortevia.xecure.crypto.PKCS11Password;
import com.nortevia.xecure.crypto.RequestCertificate;
import com.nortevia.xecure.crypto.SessionMgr;
import com.nortevia.xecure.crypto.SignEnvelopMgr;
import com.nortevia.xecure.crypto.SignMessageConfirm;
import com.nortevia.xecure.crypto.XSFileEnvelope;
import com.nortevia.xecure.crypto.XecureSmartFileDeenvelopWithCert;
import com.nortevia.xecure.crypto.XecureSmartFileDeenvelopWithPasswd;
import com.nortevia.xecure.crypto.XecureSmartFileDownload;
import com.nortevia.xecure.crypto.XecureSmartFileEnvelopWithCert;
import com.nortevia.xecure.crypto.XecureSmartFileEnvelopWithPEM;
import com.nortevia.xecure.crypto.XecureSmartFileEnvelopWithPasswd;
import com.nortevia.xecure.crypto.XecureSmartFileSign;
import com.nortevia.xecure.crypto.XecureSmartFileUpload;
import com.nortevia.xecure.crypto.XecureSmartInputVID;
import com.nortevia.xecure.keypad.RequestCertificateWithXK;
import com.nortevia.xecure.keypad.XecureSmartInputVIDWithXK;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.BlockerActivityUtil;
import com.nortevia.xecure.util.XCoreUtil;
import com.nortevia.xecure.util.XUtil;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

public class KosafJavaScript {

    private static final boolean RESULT = false;
    /**
     * Bit flags tested against the script's option argument. For example, option 3 (0x1 | 0x2)
     * first shows the confirmation screen and then signs with the certificate of the session's
     * logged-in client, using media type 14 instead of 20.
     */
    private static final int XW_FVIEW_SIGNDATA_CONFIRM = 0x00000001;
    private static final int XW_FVIEW_CERT_LOGIN = 0x00000002;
    private static final int XW_FVIEW_CREATE_VID_FROM_IDN = 0x00000004;
    private static final int XW_FVIEW_CREATE_VID_FROM_WEB = 0x00000008;
    private static final int XW_FVIEW_CREATE_VID_NO_IDN = 0x00000010;

    /**
     * Library-side flags carried inside option. In this class only 0x200 is tested:
     * isShowSelectCertWindow checks it against the numeric prefix of sec_option, and
     * SignDataCMSWithSerial adds it before signing.
     */
    private static final int XW_FVIEW_ENCODING_BASE64 = 0x00000100;
    private static final int XW_FVIEW_INCLUDE_SIGNATT = 0x00000200;
    private static final int XW_FVIEW_NO_CMS_ENCODING = 0x00010000;
    private static final int XW_FVIEW_USE_CERT_SERIAL = 0x00020000;
    private static final int XW_FVIEW_USE_DATA_EX = 0x00040000;
    private static final int XW_FVIEW_USE_DATA_EX2 = 0x00080000;

    /**
     * Static, so the tag and certificate index set through setmToken are shared by every instance,
     * including the singleton.
     */
    private static IsoDep isoDep;
    private static int mICCertificateIndex;

    /**
     * Application context used to launch every blocking screen. Dialogs and toasts instead go
     * through activity, which needs a live MainActivity.
     */
    private Context mGlobalContext = KosafApplication.getContext();
    /**
     * Public and static, and reassigned by every constructor: 101 when the SD card is the only
     * store, otherwise 1401. Both delete methods and the certificate branch of FileDeEnvelop read
     * it instead of taking a media id from script.
     */
    public static int mDefaultMediaID = 1401;

    /**
     * Session key passed to the library and placed in each file screen's intent as
     * "session_id_key". Keeping it fixed for the instance lets attributes set by SetAttribute and
     * cached certificate data be found again by later calls.
     */
    private long mSessionID;

    /**
     * These strings are read and written only by the getter/setter pairs near the end of the
     * class. Setting mSecOption here does not change the library's "sec_option" attribute, which
     * is what isShowSelectCertWindow reads.
     */
    private String mLanguage;
    private String mSecContext;
    private String mCertLocation;
    private String mSecOption;
    private String mSecDesc;
    private String mSecKeyStroke;
    private String mFuncLicense;
    private String mCSPProviders;
    private String mP11Providers;
    private String mLimitPinNum;
    private String mUuid;

    /**
     * Left null on the getInstance path. The forwarding methods, the cancellation dialogs in
     * SignDataWithVID and HasCertificate all dereference it, so they need an instance made with
     * the public constructor.
     */
    private MainActivity activity;

    /**
     * Holds the outcome of the most recent blocking screen. showCertSelectWindow stores its
     * outcome here instead of returning it. Each method must therefore copy the extras it needs
     * before starting another screen, because the next launch replaces this reference.
     */
    private BlockerActivityResult mBlockerActivityResult;
    private XCoreUtil mCoreUtil;

    /**
     * Library managers: block, certificate and session managers come from getInstance and so are
     * shared process-wide, while the CMP, file-envelope, sign/envelope and core utility objects
     * are created per instance.
     */
    private SessionMgr mSessionMgr;
    private BlockMgr mBlockMgr;
    private CertMgr mCertMgr;
    private SignEnvelopMgr mSignEnvelopMgr;
    private XSFileEnvelope mFileEnvelope;
    private CMPMgr mCMPMgr;

    /**
     * Volatile, and assigned only inside the synchronized getInstance, so a thread that later
     * reads it sees the fully constructed instance.
     */
    private static volatile KosafJavaScript mUniqueXecureSmartInstance;

    /**
     * Builds the activity-less singleton. It sets up the same library objects as the public
     * constructor but leaves activity null.
     */
    private KosafJavaScript() {
        // The class does not override hashCode, so this is the identity hash widened to long. It
        // is an id per instance, not a counter, and two instances can collide.
        mSessionID = hashCode();

        mBlockMgr = BlockMgr.getInstance();
        mCMPMgr = new CMPMgr();
        mCertMgr = CertMgr.getInstance();
        mFileEnvelope = new XSFileEnvelope(mSessionID);
        mSignEnvelopMgr = new SignEnvelopMgr();
        mSessionMgr = SessionMgr.getInstance();
        mCoreUtil = new XCoreUtil();

        // This must run after mCoreUtil and mSessionID are assigned, because SetAttribute uses
        // both. It sets the keypad vendor attribute for this session only.
        if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage)
            SetAttribute("securekeypad_vendor", "xkeypad");

        // Overwrites the static default shared by all instances, so the most recently built
        // instance decides it for everyone.
        mDefaultMediaID = (XecureConstants.EnvironmentConfig.mSDCardOnlyUse) ? 101 : 1401;
    }

    /**
     * Constructor for the bridge bound to a screen. The forwarding methods route through
     * mainActivity.webConnector, so mainActivity must not be null when script calls them.
     */
    public KosafJavaScript(MainActivity mainActivity) {
        activity = mainActivity;

        mSessionID = hashCode();

        mBlockMgr = BlockMgr.getInstance();
        mCMPMgr = new CMPMgr();
        mCertMgr = CertMgr.getInstance();
        mFileEnvelope = new XSFileEnvelope(mSessionID);
        mSignEnvelopMgr = new SignEnvelopMgr();
        mSessionMgr = SessionMgr.getInstance();
        mCoreUtil = new XCoreUtil();

        if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage)
            SetAttribute("securekeypad_vendor", "xkeypad");

        mDefaultMediaID = (XecureConstants.EnvironmentConfig.mSDCardOnlyUse) ? 101 : 1401;
    }

    /**
     * Stores an NFC IsoDep tag and a certificate index in static fields. They outlive the
     * instance, and each call replaces the previous pair.
     */
    public static void setmToken(IsoDep tagFromIntent, int certificateIndex) {
        isoDep = tagFromIntent;
        mICCertificateIndex = certificateIndex;
    }

    /**
     * Lazily creates one shared instance under the class lock. Repeated calls return the same
     * object, and its activity stays null.
     */
    public static synchronized KosafJavaScript getInstance() {
        if (mUniqueXecureSmartInstance == null) {
            mUniqueXecureSmartInstance = new KosafJavaScript();
        }

        return mUniqueXecureSmartInstance;
    }

    /**
     * Forwards the raw script message unchanged to the activity's web connector. Like the other
     * bridge methods, it is invoked on the WebView's JavaBridge background thread, not on the UI
     * thread, so the connector must hand any view work to the main thread.
     */
    @JavascriptInterface
    public void goMenu(String message) {
        activity.webConnector.goMenu(message);
    }

    @JavascriptInterface
    public void deviceCall(String message) {
        activity.webConnector.deviceCall(message);
    }

    /**
     * Script-triggered back navigation. The message string is passed through unparsed, and the
     * connector decides what it means.
     */
    @JavascriptInterface
    public void onBackPressed(String message) {
        activity.webConnector.onBackPressed(message);
    }

    @JavascriptInterface
    public void appExit(String message) {
        activity.webConnector.appExit(message);
    }

    /**
     * Script name appDirectExit maps to the connector's appExitDirect, so the two names differ on
     * each side of the bridge.
     */
    @JavascriptInterface
    public void appDirectExit(String message) {
        activity.webConnector.appExitDirect(message);
    }

    @JavascriptInterface
    public void callKeyPad(String message) {
        activity.webConnector.callKeyPad(message);
    }

    @JavascriptInterface
    public void scrollTo(String message) {
        activity.webConnector.scrollTo(message);
    }

    @JavascriptInterface
    public void requestPushToken(String message) {
        activity.webConnector.requestPushToken(message);
    }

    @JavascriptInterface
    public void requestDeviceImage(String message) {
        activity.webConnector.requestDeviceImage(message);
    }

    @JavascriptInterface
    public void downDeviceImage(String message) {
        activity.webConnector.downDeviceImage(message);
    }

    @JavascriptInterface
    public void deviceReady(String message) {
        activity.webConnector.deviceReady(message);
    }

    @JavascriptInterface
    public void callToast(String message) {
        activity.webConnector.callToast(message);
    }

    @JavascriptInterface
    public void simpleType(String message) {
        activity.webConnector.simpleType(message);
    }

    @JavascriptInterface
    public void simpleAdd(String message) {
        activity.webConnector.simpleAdd(message);
    }

    @JavascriptInterface
    public void simpleMainType(String message) {
        activity.webConnector.simpleMainType(message);
    }

    @JavascriptInterface
    public void simpleLogin(String message) {
        activity.webConnector.simpleLogin(message);
    }

    /**
     * Lets page script reset the activity's session timer; any format of the message is defined by
     * the connector, not here.
     */
    @JavascriptInterface
    public void refreshSessionTimer(String message) {
        activity.webConnector.refreshSessionTimer(message);
    }

    @JavascriptInterface
    public void getSimpleInfo(String message) {
        activity.webConnector.getSimpleInfo(message);
    }

    @JavascriptInterface
    public void progressBarStart(String message) {
        activity.webConnector.progressBarStart(message);
    }

    @JavascriptInterface
    public void progressBarEnd(String message) {
        activity.webConnector.progressBarEnd(message);
    }

    /**
     * The certificate-related forwards (import, manager, PIN change) hand control to the activity
     * side. The library-backed methods further down work through their own blocking screens
     * instead.
     */
    @JavascriptInterface
    public void certImport(String message) {
        activity.webConnector.certImport(message);
    }

    @JavascriptInterface
    public void certManager(String message) {
        activity.webConnector.certManager(message);
    }

    @JavascriptInterface
    public void changePin(String message) {
        activity.webConnector.changePin(message);
    }

    @JavascriptInterface
    public void removeSimpleInfo(String message) {
        activity.webConnector.removeSimpleInfo(message);
    }

    @JavascriptInterface
    public void pinLockCancel(String message) {
        activity.webConnector.pinLockCancel(message);
    }

    @JavascriptInterface
    public void screenShot(String message) {
        activity.webConnector.screenShot(message);
    }

    @JavascriptInterface
    public void callMenuTree(String message) {
        activity.webConnector.callMenuTree(message);
    }

    @JavascriptInterface
    public void setMenuInfo(String message) {
        activity.webConnector.setMenuInfo(message);
    }

    @JavascriptInterface
    public void setMenuInfo2(String message) {
        activity.webConnector.setMenuInfo2(message);
    }

    @JavascriptInterface
    public void updateUserInfo(String message) {
        activity.webConnector.updateUserInfo(message);
    }

    @JavascriptInterface
    public void introProgressBarEnd(String message) {
        activity.webConnector.introProgressBarEnd(message);
    }

    @JavascriptInterface
    public void sendExternalLink(String message) {
        activity.webConnector.sendExternalLink(message);
    }

    @JavascriptInterface
    public void sendUrlLink(String message) {
        activity.webConnector.sendUrlLink(message);
    }

    @JavascriptInterface
    public void copyClipboard(String message) {
        activity.webConnector.copyClipboard(message);
    }

    /**
     * Token and identifier requests are passed to the connector as opaque strings; this class
     * neither reads nor stores the reply.
     */
    @JavascriptInterface
    public void xecureAppShieldIdToken(String message) {
        activity.webConnector.xecureAppShieldIdToken(message);
    }

    @JavascriptInterface
    public void openPopupWebView(String message) {
        activity.webConnector.openPopupWebView(message);
    }

    @JavascriptInterface
    public void openOnePassLogin(String message) {
        activity.webConnector.openOnePassLogin(message);
    }

    @JavascriptInterface
    public void mobileDeviceId(String message) {
        activity.webConnector.mobileDeviceId(message);
    }

    @JavascriptInterface
    public void authIdToken(String message) {
        activity.webConnector.authIdToken(message);
    }

    @JavascriptInterface
    public void versionInfo(String message) {
        activity.webConnector.versionInfo(message);
    }

    /**
     * Forwards to the connector's getUUID. It is separate from the unused mUuid field and returns
     * nothing to script directly.
     */
    @JavascriptInterface
    public void getUUID(String message) {
        activity.webConnector.getUUID(message);
    }

    /*****************************************
     * private method
     ****************************************/

    private boolean isShowSelectCertWindow(long session_id, String xaddr) {
        // Reads the library's session attribute, not the mSecOption field. It uses this instance's
        // mSessionID even though a session_id parameter is passed in.
        String strSecOption = mCoreUtil.getAttribute(mSessionID, "sec_option");

        if (strSecOption != null && !"".equals(strSecOption)) {
            // Takes the decimal flag prefix before the first colon. For example,
            // "512:hard:removable:iccard" yields "512", and 512 & 0x200 = 0x200, so the cache
            // check runs. The value is expected to contain a colon.
            String strOptions = strSecOption.substring(0, strSecOption.indexOf(':'));

            try {
                // An empty prefix such as ":hard" skips the parse, and the window is shown.
                if (strOptions.length() != 0) {
                    if ((Integer.parseInt(strOptions) & XW_FVIEW_INCLUDE_SIGNATT) != 0) {
                        // The picker is skipped only when the include-signature-attribute bit is
                        // set and the library reports cached data (return value 1) for this
                        // address. Any other return value keeps the picker.
                        if (mCertMgr.hasCachedData(mSessionID, xaddr) == 1) {
                            return false;
                        }
                    }
                }
            } catch (NumberFormatException e) {
            }
        }

        return true;
    }

    /**
     * Packs the picker's search criteria into extras and starts CertificateListActivity as a
     * blocking screen. The outcome lands in mBlockerActivityResult rather than being returned, so
     * every caller checks getResultCode for 0 and 2 and then reads "media_id_key",
     * "subject_rdn_key" and the credential extras from getData.
     */
    private void showCertSelectWindow(String call_mode, long session_id, String xaddr, int media_id, int cert_type, int media_type, String search_value, String search_serial, int flags, String str_plain_text_data, int sec_option) {
        Intent show_cert_select_window_intent = new Intent(mGlobalContext, CertificateListActivity.class);

        show_cert_select_window_intent.putExtra("plugin_session_id_key", session_id);
        show_cert_select_window_intent.putExtra("xaddr_key", xaddr);
        show_cert_select_window_intent.putExtra("media_id_key", media_id);
        show_cert_select_window_intent.putExtra("cert_type_key", cert_type);
        show_cert_select_window_intent.putExtra("media_type_key", media_type);
        show_cert_select_window_intent.putExtra("search_value_key", search_value);
        show_cert_select_window_intent.putExtra("search_serial_key", search_serial);
        show_cert_select_window_intent.putExtra("call_mode_key", call_mode);
        show_cert_select_window_intent.putExtra("sign_plain_text_data", str_plain_text_data);
        // The picker receives the plain text and option so it can display or act on them. Callers
        // that pass an empty text and 0 here, such as SignDataAdd, give it nothing to show.
        show_cert_select_window_intent.putExtra("sign_option", sec_option);

        mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, show_cert_select_window_intent);
    }

    /**
     * Resolves both paths canonically, which removes "." and ".." segments and follows symlinks
     * before the prefix test. For example, files/../shared_prefs/x becomes the sibling
     * shared_prefs/x and is rejected.
     */
    private static boolean isInsideFilesDir(String path) {
        try {
            File base = KosafApplication.getContext().getFilesDir().getCanonicalFile();
            File target = new File(path).getCanonicalFile();
            // Appending the separator stops a sibling such as ".../files2/a" from matching
            // ".../files". It also means the files directory itself is not counted as inside.
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            // If a path cannot be resolved, it is treated as outside and the upload is refused.
            return false;
        }
    }

    /*****************************************
     * public method
     ****************************************/

    @JavascriptInterface
    public String BlockEnc(String xaddr, String path, String plainText, String method) {
        // Plain form of BlockEncEx with an empty header.
        return BlockEncEx(xaddr, path, plainText, method, "");
    }

    @JavascriptInterface
    public String BlockEncEx(String xaddr, String path, String plainText, String method, String header) {
        // Block-encrypts a request for the given server address and path within this instance's
        // library session and returns the library's encoded string.
        return mBlockMgr.blockEncEx(mSessionID, xaddr, path, plainText, method, header);
    }

    /**
     * Binary variant: length tells the library how many bytes of plainData to use, and the query
     * and method describe the request.
     */
    @JavascriptInterface
    public String BlockEncBin(String xaddr, String path, byte[] plainData, int length, String query, String method) {
        return mBlockMgr.blockEncBin(mSessionID, xaddr, path, plainData, length, query, method);
    }

    @JavascriptInterface
    public String BlockDec(String xaddr, String encodedData) {
        // Same as BlockDecEx with an empty response cookie. No session id is passed to decryption,
        // only the server address.
        return mBlockMgr.blockDecEx(xaddr, encodedData, "");
    }

    @JavascriptInterface
    public String BlockDecEx(String xaddr, String encodedData, String responseCookie) {
        return mBlockMgr.blockDecEx(xaddr, encodedData, responseCookie);
    }

    @JavascriptInterface
    public byte[] BlockDecBin(String xaddr, String encodedData) {
        // Returns the decrypted payload as raw bytes. How WebView converts a byte[] return value
        // for script is left to the platform bridge.
        return mBlockMgr.blockDecBin(xaddr, encodedData);
    }

    @JavascriptInterface
    public String HashData(String argData, int option) {
        // Hashes the string through the block manager. Option selects the library's hashing mode,
        // which is not interpreted here.
        return mBlockMgr.hashData(argData, option);
    }

    @JavascriptInterface
    public String SignDataCMS(String argContext, String searchValue, String stringPlainText, int option, String argNull, int flags) {
        // Signs through SignDataCMSWithSerial with an empty serial and media argument 1. That
        // method picks its media id from configuration, the session or the picker, so the 1 has no
        // effect on the result.
        return SignDataCMSWithSerial(argContext, searchValue, "", 1, stringPlainText, option, argNull, flags);
    }

    /**
     * Signs file information bound to an identity number. The steps run in order: optional
     * confirmation, certificate picker, file-name lookup, identity-number input (unless argNull2
     * supplies one), signFileInfo, then envelopIdNum for the targets. Any cancellation or missing
     * file name returns "". The incoming result parameter is overwritten.
     */
    @JavascriptInterface
    public String SignFileInfoWithVID(String argContext, String argRDNs, String vid, String dnSearch, int option, String argNull, int flags, String argNull2, String stringEnvelopTargets, String result) {
        int signMediaType;
        // Default store: 101 when only the SD card is used, otherwise 1401. The picker may change
        // the choice.
        int media_id = (XecureConstants.EnvironmentConfig.mSDCardOnlyUse) ? 101 : 1401;
        byte[] byteChallengeRandomValue = null;
        byte[] bytePassword = null;
        String stringNewEncryptedNumber = null;
        Intent intent = null;

        // The confirmation screen is given a null message, so it shows no plain text. A cancel
        // (code 0) stops before the picker opens.
        if ((option & XW_FVIEW_SIGNDATA_CONFIRM) != 0) {
            intent = new Intent(mGlobalContext, SignMessageConfirm.class);

            intent.putExtra("sign_message_confirm_plain_message_key", (String) null);
            mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);

            if (mBlockerActivityResult.getResultCode() == 0) {
                return "";
            }
        }

        // Media type 20 is passed here; the cert-login branches elsewhere use 14 for the session's
        // own certificate.
        signMediaType = 20;

        showCertSelectWindow("call_mode_file_sign_info", mSessionID, argContext, media_id, 2, signMediaType, argRDNs, null, flags, null, option);
        // Code 0 is a cancel and 2 is a second abort outcome of the picker. Both return an empty
        // string before any credential is read.
        if (mBlockerActivityResult.getResultCode() == 0) {
            return "";
        }
        if (mBlockerActivityResult.getResultCode() == 2) {
            return "";
        }
        // Everything needed later is copied out now, because the identity-number screen below
        // replaces mBlockerActivityResult. If the password were read after that screen, it would
        // come from the wrong result. The media id defaults to 1 when missing.
        int mDetachedCertMediaID = mBlockerActivityResult.getData().getIntExtra("media_id_key", 1);
        String mStringIssuerRDN = mBlockerActivityResult.getData().getStringExtra("issuer_rdn_key");
        String mStringCertificateSerial = mBlockerActivityResult.getData().getStringExtra("cert_serial_key");
        String stringFileInfo = mBlockerActivityResult.getData().getStringExtra("sign_file_cert_info");
        String mStringRDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");

        // With keypad encryption, the credential is the challenge random value plus the encrypted
        // PIN string; otherwise it is the raw password bytes. The same choice decides which
        // library overload is called later.
        if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            byteChallengeRandomValue = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
            stringNewEncryptedNumber = mBlockerActivityResult.getData().getStringExtra("e_ncrypted_data_key");
        } else {
            bytePassword = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
        }

        // Looks up the hash value for dnSearch inside the file info the picker returned. A null or
        // empty match ends the call with "".
        String filename = XUtil.getSearchHashValue(stringFileInfo, dnSearch);
        if (filename == null || filename.length() <= 0) {
            return "";
        }

        // The signed reference joins the identity number and the matched value with a pipe; for
        // example vid "V1" and hash "ab12" give "V1|ab12".
        String stringSearch = vid + "|" + filename;

        // An identity number passed from script (longer than one character) is used directly as
        // bytes in the platform default charset, and no input screen appears.
        if (argNull2 != null && argNull2.length() > 1) {
            byte[] byteVID = new byte[argNull2.length()];
            byteVID = argNull2.getBytes();

            mSignEnvelopMgr.setIdNum(byteVID);
        } else {
            // Chooses the plain or secure-keypad input screen from configuration. The full-view
            // and normal-view keypad settings both use the same keypad screen.
            if (XecureConstants.EnvironmentConfig.mBasicKeyUsage) {
                intent = new Intent(mGlobalContext, XecureSmartInputVID.class);
            } else if (XecureConstants.EnvironmentConfig.mXecureKeypadFullViewUsage) {
                intent = new Intent(mGlobalContext, XecureSmartInputVIDWithXK.class);
            } else if (XecureConstants.EnvironmentConfig.mXecureKeypadNormalViewUsage) {
                intent = new Intent(mGlobalContext, XecureSmartInputVIDWithXK.class);
            }

            intent.putExtra("xecure_smart_input_vid_key", stringSearch);
            mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);

            // Anything other than RESULT_OK (-1) from the input screen, including back or cancel,
            // aborts with "".
            if (mBlockerActivityResult.getResultCode() != -1) {
                return "";
            }

            // The identity number is passed to the library in the same form the keypad setting
            // produced: random value plus encrypted string, or plain bytes.
            if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
                byte[] randomValue = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
                String encryptedValue = mBlockerActivityResult.getData().getStringExtra("e_ncrypted_data_key");

                mSignEnvelopMgr.setIdNum(randomValue, encryptedValue);
            } else {
                byte[] byteVID = mBlockerActivityResult.getData().getByteArrayExtra("vid_key");

                mSignEnvelopMgr.setIdNum(byteVID);
            }
        }

        // Signs with the certificate chosen in the picker, using the credential captured right
        // after it, not anything from the identity-number screen.
        if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            result = mSignEnvelopMgr.signFileInfo(mSessionID, argContext, mDetachedCertMediaID, mStringIssuerRDN, mStringCertificateSerial, byteChallengeRandomValue, stringNewEncryptedNumber, stringSearch, option);
        } else {
            result = mSignEnvelopMgr.signFileInfo(mSessionID, argContext, mDetachedCertMediaID, mStringIssuerRDN, mStringCertificateSerial, bytePassword, stringSearch, option);
        }

        // Envelopes the identity number to stringEnvelopTargets using the chosen certificate's
        // subject. Its return value is ignored, so the caller gets only the signature.
        if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            mSignEnvelopMgr.envelopIdNum(mSessionID, argContext, mDetachedCertMediaID, mStringRDN, byteChallengeRandomValue, stringNewEncryptedNumber, stringEnvelopTargets);
        } else {
            mSignEnvelopMgr.envelopIdNum(mSessionID, argContext, mDetachedCertMediaID, mStringRDN, bytePassword, 14, stringEnvelopTargets);
        }

        return result;
    }

    /**
     * Like SignFileInfoWithVID without an identity number. It signs stringSearch plus "|" plus the
     * hash value found for filename in the picker's file info, and returns "" on cancel or when no
     * hash matches.
     */
    @JavascriptInterface
    public String SignFileInfo(String argContext, String argRDNs, String stringSearch, String filename, int option, String argNull, int flags, String argNull2) {
        int media_id = (XecureConstants.EnvironmentConfig.mSDCardOnlyUse) ? 101 : 1401;

        String result;

        result = "";
        byte[] byteChallendgeRandomVlaue = null;
        byte[] bytePassword = null;
        String stringNewEncryptedNumber = null;

        if ((option & XW_FVIEW_SIGNDATA_CONFIRM) != 0) {
            Intent sign_confirm_intent = new Intent(mGlobalContext, SignMessageConfirm.class);

            sign_confirm_intent.putExtra("sign_message_confirm_plain_message_key", (String) null);
            mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, sign_confirm_intent);

            if (mBlockerActivityResult.getResultCode() == 0) {
                return result;
            }
        }

        showCertSelectWindow("call_mode_file_sign_info", mSessionID, argContext, media_id, 2, 20, argRDNs, null, flags, null, option);

        if (mBlockerActivityResult.getResultCode() == 0) {
            return result;
        }
        if (mBlockerActivityResult.getResultCode() == 2) {
            return result;
        }
        int mDetachedCertMediaID = mBlockerActivityResult.getData().getIntExtra("media_id_key", 1);
        String mStringIssuerRDN = mBlockerActivityResult.getData().getStringExtra("issuer_rdn_key");
        String mStringCertificateSerial = mBlockerActivityResult.getData().getStringExtra("cert_serial_key");

        String stringFileInfo = mBlockerActivityResult.getData().getStringExtra("sign_file_cert_info");
        // getSearchHashValue selects, from the picker's file info, the value belonging to the
        // filename the page supplied. An empty result means there is nothing to sign.
        String filename2 = XUtil.getSearchHashValue(stringFileInfo, filename);

        if (filename2 == null || filename2.length() <= 0) {

            return result;
        }

        String xecureReferenceNumber = stringSearch + "|" + filename2;

        if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            byteChallendgeRandomVlaue = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
            stringNewEncryptedNumber = mBlockerActivityResult.getData().getStringExtra("e_ncrypted_data_key");
        } else {
            bytePassword = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
        }
        if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            result = mSignEnvelopMgr.signFileInfo(mSessionID, argContext, mDetachedCertMediaID, mStringIssuerRDN, mStringCertificateSerial, byteChallendgeRandomVlaue, stringNewEncryptedNumber, xecureReferenceNumber, option);
        } else {
            result = mSignEnvelopMgr.signFileInfo(mSessionID, argContext, mDetachedCertMediaID, mStringIssuerRDN, mStringCertificateSerial, bytePassword, xecureReferenceNumber, option);
        }
        return result;
    }

    /**
     * Returns the identity-number info the sign/envelope manager currently holds, as set by the
     * identity-number steps of the signing methods or SetIDNum.
     */
    @JavascriptInterface
    public String GetVidInfo() {
        String result = mSignEnvelopMgr.getVidInfo();
        return result;
    }

    /**
     * Signs plain text as CMS and supplies an identity number. The number comes from an input
     * screen unless option has 0x8 or 0x10. With 0x4, the number is then enveloped to the targets.
     * Cancels show a dialog and return "".
     */
    @JavascriptInterface
    public String SignDataWithVID(String argContext, String argRDNs, String stringPlainText, String stringEnvelopTargets, int option, String argNull, int flags) {
        // Clears any earlier library error so LastErrCode afterwards reflects only this call.
        mCoreUtil.resetError();

        int media_id = (XecureConstants.EnvironmentConfig.mSDCardOnlyUse) ? 101 : 1401;
        byte[] byteChallengeRandomValue = null;
        byte[] bytePassword = null;
        String stringEncryptedNumber = null;
        String stringRDN = "";


        // Unlike the file variants, the confirmation screen shows the actual plain text being
        // signed.
        if ((option & XW_FVIEW_SIGNDATA_CONFIRM) != 0) {
            Intent sign_confirm_intent = new Intent(mGlobalContext, SignMessageConfirm.class);

            sign_confirm_intent.putExtra("sign_message_confirm_plain_message_key", stringPlainText);
            mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, sign_confirm_intent);

            // On cancel, a cancellation notice is shown through the activity before returning.
            // This needs a non-null activity.
            if (mBlockerActivityResult.getResultCode() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("전자서명이 취소되었습니다.");
                builder.setPositiveButton("확인", (dialog, which) -> { });
                builder.show();
                return "";
            }
        }

        int signMediaType;
        String signRDN = argRDNs;
        // Cert-login mode signs with the certificate already bound to the server session: media
        // and subject come from the session manager, and the picker's media type becomes 14.
        if ((option & XW_FVIEW_CERT_LOGIN) != 0) {
            media_id = mSessionMgr.getSessionClientMedia(argContext);
            signRDN = mSessionMgr.getSessionClientRDN(argContext);
            signMediaType = 14;
        } else {
            signMediaType = 20;
        }

        // When the picker is skipped because a certificate is cached, media_id keeps its default,
        // stringRDN stays "" and both credentials stay null. The library is then expected to use
        // its cached data.
        if (isShowSelectCertWindow(mSessionID, argContext)) {
            String stringSerialNumber = "";
            showCertSelectWindow("call_mode_sign", mSessionID, argContext, media_id, 2, signMediaType, signRDN, stringSerialNumber, flags, stringPlainText, option);
            if (mBlockerActivityResult.getResultCode() == 0) {
                Log.d("KosafApp", "00000");
                return "";
            }
            if (mBlockerActivityResult.getResultCode() == 2) {
                return "";
            }

            // A missing media extra falls back to 1; the subject RDN becomes the signer passed to
            // signDataCMS.
            media_id = mBlockerActivityResult.getData().getIntExtra("media_id_key", 1);
            stringRDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");

            if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
                byteChallengeRandomValue = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
                stringEncryptedNumber = mBlockerActivityResult.getData().getStringExtra("e_ncrypted_data_key");
            } else {
                bytePassword = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
            }
        }

        Intent intent = null;
        // Flags 0x8 and 0x10 skip the input screen. With 0x10, an empty identity number is set,
        // and a nonzero result from that aborts. With only 0x8, the number set earlier (for
        // example by SetIDNum from script) is left as is.
        if ((option & XW_FVIEW_CREATE_VID_FROM_WEB) != 0 || (option & XW_FVIEW_CREATE_VID_NO_IDN) != 0) {
            if ((option & XW_FVIEW_CREATE_VID_NO_IDN) != 0 && mSignEnvelopMgr.setIdNum("") != 0) {
                return "";
            }
        } else {
            if (XecureConstants.EnvironmentConfig.mBasicKeyUsage) {
                intent = new Intent(mGlobalContext, XecureSmartInputVID.class);
            } else if (XecureConstants.EnvironmentConfig.mXecureKeypadFullViewUsage) {
                intent = new Intent(mGlobalContext, XecureSmartInputVIDWithXK.class);
            } else if (XecureConstants.EnvironmentConfig.mXecureKeypadNormalViewUsage) {
                intent = new Intent(mGlobalContext, XecureSmartInputVIDWithXK.class);
            }
            intent.putExtra("xecure_smart_input_vid_key", stringPlainText);

            mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
            // This cancellation dialog is non-cancelable, so only its button closes it. The
            // earlier confirmation-cancel dialog lacks that setting.
            if (mBlockerActivityResult.getResultCode() != -1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setMessage("전자서명이 취소되었습니다.");
                builder.setPositiveButton("확인", (dialog, which) -> { });
                builder.show();
                return "";
            }

            if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
                byte[] randomValue = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
                String encryptedValue = mBlockerActivityResult.getData().getStringExtra("e_ncrypted_data_key");

                mSignEnvelopMgr.setIdNum(randomValue, encryptedValue);
            } else {
                byte[] byteVID = mBlockerActivityResult.getData().getByteArrayExtra("vid_key");

                mSignEnvelopMgr.setIdNum(byteVID);
            }
        }

        String result = "";

        // The non-keypad overload passes 14 as an extra argument; all password-based sign and
        // envelope calls in this class pass the same value.
        if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            result = mSignEnvelopMgr.signDataCMS(mSessionID, argContext, media_id, stringRDN, byteChallengeRandomValue, stringEncryptedNumber, stringPlainText, option);
        } else {
            result = mSignEnvelopMgr.signDataCMS(mSessionID, argContext, media_id, stringRDN, bytePassword, stringPlainText, 14, option);
        }

        // 0x4 envelopes the identity number to the targets after signing. It uses the same
        // certificate and credential and ignores the return value.
        if ((option & XW_FVIEW_CREATE_VID_FROM_IDN) != 0) {
            if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
                mSignEnvelopMgr.envelopIdNum(mSessionID, argContext, media_id, stringRDN, byteChallengeRandomValue, stringEncryptedNumber, stringEnvelopTargets);
            } else {
                mSignEnvelopMgr.envelopIdNum(mSessionID, argContext, media_id, stringRDN, bytePassword, 14, stringEnvelopTargets);
            }
        }

        return result;
    }

    /**
     * Serial-aware variant of SignDataWithVID. The picker gets argSN as its serial filter but
     * receives empty text and option 0, and the identity-number input always uses the plain
     * XecureSmartInputVID screen regardless of keypad settings. media_id_arg is not read.
     */
    @JavascriptInterface
    public String SignDataWithVID_Serial(String argContext, String argRDNs, String argSN, int media_id_arg, String stringPlainText, String stringEnvelopTargets, int option, String argNull, int flags) {
        int media_id = (XecureConstants.EnvironmentConfig.mSDCardOnlyUse) ? 101 : 1401;
        String result = "";
        String stringRDN = "";
        byte[] stringPasswd = null;
        byte[] byteChallengeRandomValue = null;
        String stringEncryptedNumber = null;

        if ((option & XW_FVIEW_SIGNDATA_CONFIRM) != 0) {
            Intent sign_confirm_intent = new Intent(mGlobalContext, SignMessageConfirm.class);

            sign_confirm_intent.putExtra("sign_message_confirm_plain_message_key", stringPlainText);
            mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, sign_confirm_intent);

            if (mBlockerActivityResult.getResultCode() == 0) {
                return result;
            }
        }

        int signMediaType;
        String signRDN = argRDNs;
        if ((option & XW_FVIEW_CERT_LOGIN) != 0) {
            media_id = mSessionMgr.getSessionClientMedia(argContext);
            signRDN = mSessionMgr.getSessionClientRDN(argContext);
            signMediaType = 14;
        } else {
            signMediaType = 20;
        }

        if (isShowSelectCertWindow(mSessionID, argContext)) {
            String stringPlainText2 = "";
            showCertSelectWindow("call_mode_sign", mSessionID, argContext, media_id, 2, signMediaType, signRDN, argSN, flags, stringPlainText2, 0);
            if (mBlockerActivityResult.getResultCode() == 0) {
                return result;
            }
            if (mBlockerActivityResult.getResultCode() == 2) {
                return result;
            }

            // Both credential forms are read whatever the configuration; the missing form stays
            // null, and the later branch chooses which one to send.
            media_id = mBlockerActivityResult.getData().getIntExtra("media_id_key", 1);
            stringPasswd = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
            stringRDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");
            stringPasswd = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
            byteChallengeRandomValue = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
            stringEncryptedNumber = mBlockerActivityResult.getData().getStringExtra("e_ncrypted_data_key");
        }

        Intent intent = null;
        if ((option & XW_FVIEW_CREATE_VID_FROM_WEB) != 0 || (option & XW_FVIEW_CREATE_VID_NO_IDN) != 0) {
            // Same skip rule as SignDataWithVID: 0x10 sets an empty identity number and aborts if
            // that fails, and 0x8 keeps whatever number is already set.
            if ((option & XW_FVIEW_CREATE_VID_NO_IDN) != 0 && mSignEnvelopMgr.setIdNum("") != 0) {
                return result;
            }
        } else {
            intent = new Intent(mGlobalContext, XecureSmartInputVID.class);
            intent.putExtra("xecure_smart_input_vid_key", stringPlainText);

            mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
            // A non-OK input result returns "" without a dialog. Only SignDataWithVID shows
            // cancellation dialogs.
            if (mBlockerActivityResult.getResultCode() != -1) {
                return result;
            } else {
                byte[] vid = mBlockerActivityResult.getData().getByteArrayExtra("vid_key");

                mSignEnvelopMgr.setIdNum(vid);
            }
        }
        if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            result = mSignEnvelopMgr.signDataCMS(mSessionID, argContext, media_id, stringRDN, byteChallengeRandomValue, stringEncryptedNumber, stringPlainText, option);
        } else {
            result = mSignEnvelopMgr.signDataCMS(mSessionID, argContext, media_id, stringRDN, stringPasswd, stringPlainText, 14, option);
        }

        if ((option & XW_FVIEW_CREATE_VID_FROM_IDN) != 0) {
            if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
                mSignEnvelopMgr.envelopIdNum(mSessionID, argContext, media_id, stringRDN, byteChallengeRandomValue, stringEncryptedNumber, stringEnvelopTargets);
            } else {
                mSignEnvelopMgr.envelopIdNum(mSessionID, argContext, media_id, stringRDN, stringPasswd, 14, stringEnvelopTargets);
            }
        }

        return result;
    }

    @JavascriptInterface
    public int SetIDNum(String vid) {
        // Stores an identity number from script in the shared sign/envelope manager. A later 0x8
        // signing call or MultiSignDataVID then uses it without prompting. The library's status
        // code is returned.
        return mSignEnvelopMgr.setIdNum(vid);
    }

    /**
     * Core CMS signer used by SignDataCMS and the multi-sign methods. The flow is: optional
     * confirmation, optional picker (skipped when a cached certificate applies), signDataCMS, then
     * wiping of credential arrays. Every abort returns "". media_id_arg is not read.
     */
    @JavascriptInterface
    public String SignDataCMSWithSerial(String argContext, String argRDNs, String argSN, int media_id_arg, String stringPlainText, int option, String argNull, int flags) {
        int media_id = (XecureConstants.EnvironmentConfig.mSDCardOnlyUse) ? 101 : 1401;
        String stringRDN = "";
        String result = "";
        byte[] bytePassword = null;
        byte[] byteChallengeRandomValue = null;
        String stringEncryptedNumber = null;

        if ((option & XW_FVIEW_SIGNDATA_CONFIRM) != 0) {
            Intent sign_confirm_intent = new Intent(mGlobalContext, SignMessageConfirm.class);

            sign_confirm_intent.putExtra("sign_message_confirm_plain_message_key", stringPlainText);
            mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, sign_confirm_intent);

            if (mBlockerActivityResult.getResultCode() == 0) {
                return result;
            }
        }

        int signMediaType;
        String signRDN = argRDNs;
        if ((option & XW_FVIEW_CERT_LOGIN) != 0) {
            media_id = mSessionMgr.getSessionClientMedia(argContext);
            signRDN = mSessionMgr.getSessionClientRDN(argContext);
            signMediaType = 14;
        } else {
            signMediaType = 20;
        }

        // In a batch started by MultiSignData, the first call shows the picker and later calls
        // find cached data and skip it, so one password entry covers all items.
        if (isShowSelectCertWindow(mSessionID, argContext)) {
            showCertSelectWindow("call_mode_sign", mSessionID, argContext, media_id, 2, signMediaType, signRDN, argSN, flags, stringPlainText, option);
            if (mBlockerActivityResult.getResultCode() == 0) {
                return result;
            }
            if (mBlockerActivityResult.getResultCode() == 2) {
                return result;
            }

            media_id = mBlockerActivityResult.getData().getIntExtra("media_id_key", 1);
            stringRDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");

            if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
                byteChallengeRandomValue = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
                stringEncryptedNumber = mBlockerActivityResult.getData().getStringExtra("e_ncrypted_data_key");
            } else {
                bytePassword = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
            }
        }

        // Adds the include-signature-attribute bit before signing. For example, option 1 reaches
        // the library as 0x201. This is addition, not a bitwise OR, so the bit must not already be
        // set.
        option += XW_FVIEW_INCLUDE_SIGNATT;
        if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            result = mSignEnvelopMgr.signDataCMS(mSessionID, argContext, media_id, stringRDN, byteChallengeRandomValue, stringEncryptedNumber, stringPlainText, option);
        } else {
            result = mSignEnvelopMgr.signDataCMS(mSessionID, argContext, media_id, stringRDN, bytePassword, stringPlainText, 14, option);
        }

        // Overwrites the password or random-value bytes once signing is done, so they do not
        // linger in this frame's arrays.
        XUtil.resetByteArray(bytePassword, byteChallengeRandomValue);

        return result;
    }

    /**
     * Adds a signature over concatenated data. With the confirmation flag, the library first
     * splits the text into plain text and serial and only the plain part is shown. The picker runs
     * with media type 20, empty search values and option 0.
     */
    @JavascriptInterface
    public String SignDataAdd(String argContext, String argRDNs, String stringconcatenatedPlainText, int option, String argNull, int outFlags) {
        int media_id = (XecureConstants.EnvironmentConfig.mSDCardOnlyUse) ? 101 : 1401;
        String stringRDN = "";
        String result = "";
        byte[] stringPasswd = null;
        String stringParsedPlainText[] = new String[1];
        String stringParsedSerialNumber[] = new String[1];

        if ((option & XW_FVIEW_SIGNDATA_CONFIRM) != 0) {
            // A nonzero parse result means the concatenated text could not be split, and the call
            // returns "" before anything is shown.
            int getPlainData = mSignEnvelopMgr.getPlainData(stringconcatenatedPlainText, stringParsedPlainText, stringParsedSerialNumber);

            if (getPlainData != 0) {
                return result;
            }
            Intent sign_confirm_intent = new Intent(mGlobalContext, SignMessageConfirm.class);

            sign_confirm_intent.putExtra("sign_message_confirm_plain_message_key", stringParsedPlainText[0]);
            mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, sign_confirm_intent);
            if (mBlockerActivityResult.getResultCode() == 0) {
                return result;
            }
        }

        String signRDN = argRDNs;
        if ((option & XW_FVIEW_CERT_LOGIN) != 0) {
            media_id = mSessionMgr.getSessionClientMedia(argContext);
            signRDN = mSessionMgr.getSessionClientRDN(argContext);
        }

        if (isShowSelectCertWindow(mSessionID, argContext)) {
            String stringPlainText2 = "";
            // The empty stringPlainText2 is used both as the serial filter and as the picker's
            // text, so the picker filters only on subject RDN.
            showCertSelectWindow("call_mode_sign", mSessionID, argContext, media_id, 2, 20, signRDN, stringPlainText2, outFlags, stringPlainText2, 0);
            if (mBlockerActivityResult.getResultCode() == 0) {
                return result;
            }
            if (mBlockerActivityResult.getResultCode() == 2) {
                return result;
            }

            media_id = mBlockerActivityResult.getData().getIntExtra("media_id_key", 1);
            stringPasswd = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
            stringRDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");
            stringPasswd = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
        }

        // Always uses the password-bytes overload, even when keypad encryption is configured; no
        // random value or encrypted string is passed.
        result = mSignEnvelopMgr.signDataAdd(mSessionID, argContext, media_id, stringRDN, stringPasswd, stringconcatenatedPlainText, 14, option);

        return result;
    }

    /**
     * Splits stringPlainTexts on argSeparator and signs each piece through SignDataCMS, appending
     * each result and a separator. For example, "a|b" with "|" gives "sigA|sigB|". Afterwards it
     * resets sec_option and clears the cache for argContext.
     */
    @JavascriptInterface
    public String MultiSignData(String argContext, String argRDNs, String stringPlainTexts, String argSeparator, int option, String argNull, int flags) {

        // cache the selected certificate so the whole batch is signed with a single selection
        SetAttribute("sec_option", "512:hard:removable:iccard");
        // Installs a fixed hex-encoded context value for this session before the batch. Only
        // sec_option is reset afterwards, so this value stays set after the method returns.
        SetAttribute("sec_context", "30820647020101310b300906052b0e03021a0500302306092a864886f70d010701a01604147265617665722e736f6674666f72756d2e636f6da0820467308204633082034ba003020102020107300d06092a864886f70d01010505003077310b3009060355040613024b52311e301c060355040a1315536f6674666f72756d20436f72706f726174696f6e3121301f06035504031318536f6674666f72756d20526f6f7420417574686f726974793125302306092a864886f70d010901161663616d617374657240736f6674666f72756d2e636f6d301e170d3034303431393030303030305a170d3333303131333030303030305a308192310b3009060355040613024b52311e301c060355040a1315536f6674666f72756d20436f72706f726174696f6e311e301c060355040b1315536563757269747920524e44204469766973696f6e311c301a06035504031313536f6674666f72756d205075626c69632043413125302306092a864886f70d010901161663616d617374657240736f6674666f72756d2e636f6d30820121300d06092a864886f70d01010105000382010e00308201090282010043340b4e1f2f30d6634c818e9fa4b35c199e0628503dbe0d1f5ad2c05890a918408dc330c991083bc7cdfc50021303c04afab4cb522d22fced11d1be6559835f1f000d466120cff97a2a80e4fdf972ac127f9bb8e8ddb84974323e4cb822c5f15b22f82da3de6ef61a0b6798ca49a85af3d8f8298912b4d26411e2e1635c081a3306931716c5e56b279c4d36068a4b645c10aa582693086e14132ba67fb03526312790261f9c641993e2ffc3fd9e8df3efebfddecd722e874d6366ad1252ac0d8bddb5674533cc2717a7342e5cfb18f8a301e7196ca33d6c3bb7e1f1e4bee34f5358af6ae0fd52a9fc3bdd4925f5eab7db6628e24738f6c882bb0aaa0e10afbf0203010001a381de3081db301f0603551d2304183016801409b5e27e7d2ac24a8f56bb67accebb93f5318fd3301d0603551d0e041604142e49ab278ae8c8af977537de8b74bb240e0d275f300e0603551d0f0101ff04040302010630120603551d130101ff040830060101ff02010030750603551d1f046e306c306aa068a06686646c6461703a2f2f6c6461702e736f6674666f72756d2e636f6d3a3338392f434e3d58656375726543524c505542432c4f553d536563757269747920524e44204469766973696f6e2c4f3d536f6674666f72756d20436f72706f726174696f6e2c433d4b52300d06092a864886f70d010105050003820101003ce700a0492b225b1665d9c73d84c34f7a5faad7b397ed49231f030e4e0e91953a607bd9006425373d490ef3ba1cf47810ca8c22fabe0c609f93823efdede64744458e910267f9f857c907318e286da6c131c9dd5fada43fd8cfdf6bd1b1b239338cea83eb6b6893b88fbcfd8e86a677b7270ad96be5a82b40569efc2dda6df4bcd642d067183186d6cace6c8f73b80f30b57acb3bcd5cbbc51307922d5edb38cb0d90c3917a8e37534183ba10f403c1c034287f39442df795050f39d78ddad97da8a43f02d7641549af9b5d68908e49faa8a1597cfed4a43baadd42c8fe4fd44c96d314df56147b8a7fa6ba65ffdee9ed3a5da52ef9ac7f9ca5afb633e1ccdf318201a33082019f020101307c3077310b3009060355040613024b52311e301c060355040a1315536f6674666f72756d20436f72706f726174696f6e3121301f06035504031318536f6674666f72756d20526f6f7420417574686f726974793125302306092a864886f70d010901161663616d617374657240736f6674666f72756d2e636f6d020107300906052b0e03021a0500300d06092a864886f70d0101010500048201000e1c302b83a002ac95434a1f33b5907f1641d5bb444ff190608a182c89a1668875236bc90713677754c956041c956b79b4218a6ca3c776c0a152236d6d58a70b7ab220d5c56181165052da2201969e4aea705eea07320135086ad66f3224a972e222c289c197769a283d74b1ab2b5ff4871bff2c9590e7259a1def18c47eba3275a8b974774089b6be4b43702c7ea8bc3c4eba77f9ac81018168ceb0366a00038a83254df56e893dd761abe735c1f3ccc75bfb7efc21a19b0e55c0e590b19ce0d013d3db47ea22280ef13f375cbbd4d673cb2d553bf7d390668685abb889940a9e00d28a0b618df8b53f67e628bb303430c527585507ebd79d6605d4e577450b");

        StringBuilder stringCMSSignedData = new StringBuilder();
        // StringTokenizer treats each character of argSeparator as a delimiter and drops empty
        // pieces, so "a||b" yields two signatures, not three.
        StringTokenizer stringTokenizer = new StringTokenizer(stringPlainTexts, argSeparator);

        while (stringTokenizer.hasMoreTokens()) {
            String stringPlainText = stringTokenizer.nextToken();
            String mCMSSignedData = SignDataCMS(argContext, argRDNs, stringPlainText, option, argNull, flags);
            // A cancelled or failed item contributes "" followed by the separator, so positions in
            // the output still line up with the non-empty inputs.
            stringCMSSignedData.append(mCMSSignedData);
            stringCMSSignedData.append(argSeparator);
        }

        // Restores a sec_option without the 0x200 bit and drops the cached certificate, so the
        // next single signing call shows the picker again.
        SetAttribute("sec_option", "0:hard:iccard");
        ClearCachedData(argContext, 0);

        return stringCMSSignedData.toString();
    }

    /**
     * Batch like MultiSignData, except that the last token is signed by SignDataWithVID after
     * SetIDNum(argVID), so the identity number goes only with the final item. For tokens "a,b,c",
     * a and b get CMS signatures followed by the separator and c gets the VID result with no
     * trailing separator.
     */
    @JavascriptInterface
    public String MultiSignDataVID(String argContext, String argRDNs, String stringPlainTexts, String stringEnvelopTargets, String argVID, String argSeparator, int option, String argNull, int flags) {

        // cache the selected certificate so the whole batch is signed with a single selection
        SetAttribute("sec_option", "512:hard:removable:iccard");
        SetAttribute("sec_context", "30820647020101310b300906052b0e03021a0500302306092a864886f70d010701a01604147265617665722e736f6674666f72756d2e636f6da0820467308204633082034ba003020102020107300d06092a864886f70d01010505003077310b3009060355040613024b52311e301c060355040a1315536f6674666f72756d20436f72706f726174696f6e3121301f06035504031318536f6674666f72756d20526f6f7420417574686f726974793125302306092a864886f70d010901161663616d617374657240736f6674666f72756d2e636f6d301e170d3034303431393030303030305a170d3333303131333030303030305a308192310b3009060355040613024b52311e301c060355040a1315536f6674666f72756d20436f72706f726174696f6e311e301c060355040b1315536563757269747920524e44204469766973696f6e311c301a06035504031313536f6674666f72756d205075626c69632043413125302306092a864886f70d010901161663616d617374657240736f6674666f72756d2e636f6d30820121300d06092a864886f70d01010105000382010e00308201090282010043340b4e1f2f30d6634c818e9fa4b35c199e0628503dbe0d1f5ad2c05890a918408dc330c991083bc7cdfc50021303c04afab4cb522d22fced11d1be6559835f1f000d466120cff97a2a80e4fdf972ac127f9bb8e8ddb84974323e4cb822c5f15b22f82da3de6ef61a0b6798ca49a85af3d8f8298912b4d26411e2e1635c081a3306931716c5e56b279c4d36068a4b645c10aa582693086e14132ba67fb03526312790261f9c641993e2ffc3fd9e8df3efebfddecd722e874d6366ad1252ac0d8bddb5674533cc2717a7342e5cfb18f8a301e7196ca33d6c3bb7e1f1e4bee34f5358af6ae0fd52a9fc3bdd4925f5eab7db6628e24738f6c882bb0aaa0e10afbf0203010001a381de3081db301f0603551d2304183016801409b5e27e7d2ac24a8f56bb67accebb93f5318fd3301d0603551d0e041604142e49ab278ae8c8af977537de8b74bb240e0d275f300e0603551d0f0101ff04040302010630120603551d130101ff040830060101ff02010030750603551d1f046e306c306aa068a06686646c6461703a2f2f6c6461702e736f6674666f72756d2e636f6d3a3338392f434e3d58656375726543524c505542432c4f553d536563757269747920524e44204469766973696f6e2c4f3d536f6674666f72756d20436f72706f726174696f6e2c433d4b52300d06092a864886f70d010105050003820101003ce700a0492b225b1665d9c73d84c34f7a5faad7b397ed49231f030e4e0e91953a607bd9006425373d490ef3ba1cf47810ca8c22fabe0c609f93823efdede64744458e910267f9f857c907318e286da6c131c9dd5fada43fd8cfdf6bd1b1b239338cea83eb6b6893b88fbcfd8e86a677b7270ad96be5a82b40569efc2dda6df4bcd642d067183186d6cace6c8f73b80f30b57acb3bcd5cbbc51307922d5edb38cb0d90c3917a8e37534183ba10f403c1c034287f39442df795050f39d78ddad97da8a43f02d7641549af9b5d68908e49faa8a1597cfed4a43baadd42c8fe4fd44c96d314df56147b8a7fa6ba65ffdee9ed3a5da52ef9ac7f9ca5afb633e1ccdf318201a33082019f020101307c3077310b3009060355040613024b52311e301c060355040a1315536f6674666f72756d20436f72706f726174696f6e3121301f06035504031318536f6674666f72756d20526f6f7420417574686f726974793125302306092a864886f70d010901161663616d617374657240736f6674666f72756d2e636f6d020107300906052b0e03021a0500300d06092a864886f70d0101010500048201000e1c302b83a002ac95434a1f33b5907f1641d5bb444ff190608a182c89a1668875236bc90713677754c956041c956b79b4218a6ca3c776c0a152236d6d58a70b7ab220d5c56181165052da2201969e4aea705eea07320135086ad66f3224a972e222c289c197769a283d74b1ab2b5ff4871bff2c9590e7259a1def18c47eba3275a8b974774089b6be4b43702c7ea8bc3c4eba77f9ac81018168ceb0366a00038a83254df56e893dd761abe735c1f3ccc75bfb7efc21a19b0e55c0e590b19ce0d013d3db47ea22280ef13f375cbbd4d673cb2d553bf7d390668685abb889940a9e00d28a0b618df8b53f67e628bb303430c527585507ebd79d6605d4e577450b");

        StringBuilder stringCMSSignedData = new StringBuilder();
        StringTokenizer stringTokenizer = new StringTokenizer(stringPlainTexts, argSeparator);
        // The token count is taken before the loop. For example, with 3 tokens the index runs 1,
        // 2, 3 and only i = 3 reaches the VID branch. With one token, the single item takes the
        // VID branch.
        int delimiters = stringTokenizer.countTokens();
        int i = 1;
        while (stringTokenizer.hasMoreTokens()) {
            if (i < delimiters) {
                String stringPlainText = stringTokenizer.nextToken();
                String mCMSSignedData = SignDataCMS(argContext, argRDNs, stringPlainText, option, argNull, flags);
                stringCMSSignedData.append(mCMSSignedData);
                stringCMSSignedData.append(argSeparator);
                // Logs the accumulated output after each CMS item, so the log grows with every
                // signature.
                Log.d("XecureSmart", getClass().getName() + "::CMS : " + stringCMSSignedData);
            } else {
                String stringPlainText = stringTokenizer.nextToken();
                // Whether the identity-number screen is skipped depends on option. SignDataWithVID
                // prompts unless 0x8 or 0x10 is set, so without those bits the number set here is
                // replaced by user input.
                SetIDNum(argVID);
                String mVIDSignedData = SignDataWithVID(argContext, argRDNs, stringPlainText, stringEnvelopTargets, option, argNull, flags);
                stringCMSSignedData.append(mVIDSignedData);
            }
            i++;
        }

        // Cleanup matches MultiSignData: caching is turned off and the cache for argContext is
        // cleared, even if an item was cancelled.
        SetAttribute("sec_option", "0:hard:iccard");
        ClearCachedData(argContext, 0);

        return stringCMSSignedData.toString();
    }

    @JavascriptInterface
    public String VerifySignedData(String argContext, int option, String argNull) {
        // Passes the signed data straight to the library for verification and returns its string
        // result; no screen is shown.
        String result = mSignEnvelopMgr.verifySignedData(argContext, option, argNull);
        return result;
    }

    /**
     * Encrypts plain text in one of three ways: to a certificate the user picks (type 0), to a
     * supplied PEM (type 1), or with a password (type 2). The option bits choose the branch, and
     * the library call for the chosen type produces the result.
     */
    @JavascriptInterface
    public String EnvelopData(String argContext, String argRDNs, String stringPlainText, int option, String stringPassword, String stringPEMData, String argSN, int flags, String argNull, int info) {

        String result = "";
        String argSN2 = "";
        String stringSignRDN = "";
        String stringPasswd2 = "";
        int envelopType = 1;

        int media_id = (XecureConstants.EnvironmentConfig.mSDCardOnlyUse) ? 101 : 1401;

        // An option of 0 becomes 0x2. Since that leaves bit 0x1 clear, a zero option always takes
        // the password branch.
        if (option == 0) {
            option = XW_FVIEW_CERT_LOGIN;
        }

        // Bit 0x1 chooses certificate-based enveloping; a non-empty PEM then wins without showing
        // any screen.
        if ((option & 0x1) != 0) {
            if (stringPEMData.length() > 0) {
                envelopType = 1;
            } else {
                int signMediaType;
                String signRDN = argRDNs;
                // Here 0x100, not 0x2, selects the session's logged-in certificate and media type
                // 14.
                if ((option & 0x100) != 0) {
                    media_id = mSessionMgr.getSessionClientMedia(argContext);
                    signRDN = mSessionMgr.getSessionClientRDN(argContext);
                    signMediaType = 14;
                } else {
                    signMediaType = 20;
                }
                showCertSelectWindow("call_mode_envelop", mSessionID, argContext, media_id, 2, signMediaType, signRDN, argSN, 0, "", 0);
                if (mBlockerActivityResult.getResultCode() == 0) {
                    return result;
                }
                if (mBlockerActivityResult.getResultCode() == 2) {
                    return result;
                }

                // The value passed later as the serial argument is the chosen media id rendered as
                // text, for example "1401", or "-1" when the extra is missing.
                argSN2 = String.valueOf(mBlockerActivityResult.getData().getIntExtra("media_id_key", -1));
                stringSignRDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");
                envelopType = 0;
            }
        } else {
            // An empty password from script opens the password screen. A password passed from
            // script is used as is.
            if (stringPassword.length() == 0) {
                Intent envelop_input_password_window_intent = new Intent(mGlobalContext, EnvelopInputPassword.class);
                mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, envelop_input_password_window_intent);
                if (mBlockerActivityResult.getResultCode() != -1) {
                    return result;
                }
                stringPasswd2 = mBlockerActivityResult.getData().getStringExtra("input_password_password_key");
            } else {
                stringPasswd2 = stringPassword;
            }
            envelopType = 2;
        }

        // envelopType starts at 1, but every path reaching here sets it explicitly, so exactly one
        // library call runs.
        switch (envelopType) {
            case 0:
                result = mSignEnvelopMgr.envelopeDataWithCert(stringPlainText, option, argSN2, stringSignRDN);
                break;

            case 1:
                result = mSignEnvelopMgr.envelopeDataWithPEM(stringPlainText, option, stringPEMData);
                break;

            case 2:
                result = mSignEnvelopMgr.envelopeDataWithPasswd(stringPlainText, option, stringPasswd2);
                break;
        }

        return result;
    }

    /**
     * Decrypts enveloped data. The library reports the envelope type and recipient serial; type 1
     * goes through the certificate picker filtered by that serial, and any other type uses a
     * password. Cancels return "", and media_id_arg is not read.
     */
    @JavascriptInterface
    public String DeEnvelopData(String argContext, String argRDNs, String stringPlainText, int media_id_arg, String stringPasswd, String argSN, int flags) {
        String result = "";

        int media_id = (XecureConstants.EnvironmentConfig.mSDCardOnlyUse) ? 101 : 1401;

        int envelopType[] = new int[1];

        String result_str_envelopSerialNumber[] = new String[1];

        // Results come back through the one-element arrays envelopType and
        // result_str_envelopSerialNumber. The return value of this call is not checked.
        mSignEnvelopMgr.getEnvelopeTypeAndCertSerial(stringPlainText, envelopType, result_str_envelopSerialNumber);

        if (envelopType[0] == 1) {
            // Flags 0x3 are passed to the picker in decryption mode with the envelope's serial as
            // the filter.
            showCertSelectWindow("call_mode_decryption", mSessionID, argContext, media_id, 2, 20, argRDNs, result_str_envelopSerialNumber[0], 0x3, "", 0);
            if (mBlockerActivityResult.getResultCode() == 0) {
                return result;
            }
            if (mBlockerActivityResult.getResultCode() == 2) {
                return result;
            }

            int detachCertMediaID = mBlockerActivityResult.getData().getIntExtra("media_id_key", -1);
            String stringRDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");

            // The credential form again follows the keypad setting, and the matching library
            // overload is chosen accordingly.
            if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
                byte[] randomValue = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
                String encryptedValue = mBlockerActivityResult.getData().getStringExtra("e_ncrypted_data_key");

                result = mSignEnvelopMgr.deEnvelopeDataWithCert(stringPlainText, detachCertMediaID, stringRDN, randomValue, encryptedValue);
            } else {
                byte[] bytePass = mBlockerActivityResult.getData().getByteArrayExtra("password_key");

                result = mSignEnvelopMgr.deEnvelopeDataWithCert(stringPlainText, detachCertMediaID, stringRDN, bytePass);
            }
        } else {
            String stringNewPlainText;

            // Despite its name, stringNewPlainText holds the password, either typed into the
            // password screen or passed from script.
            if (stringPasswd.length() == 0) {
                Intent envelop_input_password_window_intent = new Intent(mGlobalContext, EnvelopInputPassword.class);
                mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, envelop_input_password_window_intent);
                if (mBlockerActivityResult.getResultCode() != -1) {
                    return result;
                }

                stringNewPlainText = mBlockerActivityResult.getData().getStringExtra("input_password_password_key");
            } else {
                stringNewPlainText = stringPasswd;
            }

            result = mSignEnvelopMgr.deEnvelopeDataWithPasswd(stringPlainText, stringNewPlainText);
        }

        return result;
    }

    /**
     * Issues a certificate with the extended defaults: option 0 and empty CA and RA names.
     */
    @JavascriptInterface
    public String RequestCertificate(int cmpPort, String caAddr, String refNum, String authCode, int caType) {
        return RequestCertificateEx(cmpPort, caAddr, refNum, authCode, caType, 0, "", "");
    }

    /**
     * Certificate issuance flow: choose media and password on a request screen, optionally handle
     * a PIN screen for media 401, then run the CMP progress screen. The return value is always
     * "ErrorCode : n\nErrorMessage : text", where the text is "SUCCESS" when the last error code
     * is 0; for example "ErrorCode : 0\nErrorMessage : SUCCESS".
     */
    @JavascriptInterface
    public String RequestCertificateEx(int cmpPort, String caAddr, String refNum, String authCode, int caType, int option, String caName, String raName) {
        int media_id = (XecureConstants.EnvironmentConfig.mSDCardOnlyUse) ? 101 : 1401;
        byte[] bytePassword = null;
        byte[] byteChallendgeRandomVlaue = null;
        Intent intent = null;
        String result = "SUCCESS";
        String stringEncryptedNumber = null;

        // Exactly one of the three configuration flags is expected to pick the request screen;
        // both keypad views share one screen.
        if (XecureConstants.EnvironmentConfig.mBasicKeyUsage) {
            intent = new Intent(mGlobalContext, RequestCertificate.class);
            intent.putExtra("request_cert_window_mediaid_key", media_id);
        } else if (XecureConstants.EnvironmentConfig.mXecureKeypadFullViewUsage) {
            intent = new Intent(mGlobalContext, RequestCertificateWithXK.class);
            intent.putExtra("request_cert_window_mediaid_key", media_id);
        } else if (XecureConstants.EnvironmentConfig.mXecureKeypadNormalViewUsage) {
            intent = new Intent(mGlobalContext, RequestCertificateWithXK.class);
            intent.putExtra("request_cert_window_mediaid_key", media_id);
        }

        mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
        // A cancelled request screen still returns a formatted report; with no library error it
        // reads "ErrorCode : 0\nErrorMessage : SUCCESS".
        if (mBlockerActivityResult.getResultCode() != -1) {
            if (mCoreUtil.lastErrCode() != 0) {
                result = mCoreUtil.lastErrMsg();
            }
            result = "ErrorCode : " + mCoreUtil.lastErrCode() + "\nErrorMessage : " + result;
            return result;
        }

        // The user may choose a different store on the request screen, so the media id is read
        // back from its result; -1 if absent.
        media_id = mBlockerActivityResult.getData().getIntExtra("request_cert_window_mediaid_key", -1);

        // In keypad mode, the random value is read from the same
        // "request_cert_window_password_key" extra that holds the password in plain mode.
        if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            byteChallendgeRandomVlaue = mBlockerActivityResult.getData().getByteArrayExtra("request_cert_window_password_key");
            stringEncryptedNumber = mBlockerActivityResult.getData().getStringExtra("request_cert_window_e_ncrypted_data_key");
        } else {
            bytePassword = mBlockerActivityResult.getData().getByteArrayExtra("request_cert_window_password_key");
        }

        // Media 401 first requires the PKCS11Password screen. A result of 100 records error
        // 10000141, and since 100 is not -1, the method returns that error report.
        if (media_id == 401) {
            Intent format_password_change_intent = new Intent(mGlobalContext, PKCS11Password.class);
            BlockerActivityResult passwordResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, format_password_change_intent);
            if (passwordResult.getResultCode() == 100) {
                XCoreUtil.getInstance().setError(10000141);
            }
            if (passwordResult.getResultCode() != -1) {
                if (mCoreUtil.lastErrCode() != 0) {
                    result = mCoreUtil.lastErrMsg();
                }
                result = "ErrorCode : " + mCoreUtil.lastErrCode() + "\nErrorMessage : " + result;

                return result;
            }
        }

        // cmp_type_key 0 marks issuance; reissue uses 2 and renewal uses 1. All request details
        // travel as extras to the progress screen, which performs the exchange.
        Intent certificate_request_window_intent = new Intent(mGlobalContext, CMPProgressDialog.class);
        certificate_request_window_intent.putExtra("cmp_type_key", 0);
        certificate_request_window_intent.putExtra("ca_port_key", cmpPort);
        certificate_request_window_intent.putExtra("ca_addr_key", caAddr);
        certificate_request_window_intent.putExtra("media_id_key", media_id);
        certificate_request_window_intent.putExtra("ref_num_key", refNum);
        certificate_request_window_intent.putExtra("auth_code_key", authCode);
        certificate_request_window_intent.putExtra("ca_type_key", caType);
        certificate_request_window_intent.putExtra("option_key", option);
        certificate_request_window_intent.putExtra("ca_name_key", caName);
        certificate_request_window_intent.putExtra("ra_name_key", raName);

        if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            certificate_request_window_intent.putExtra("random_value_key", byteChallendgeRandomVlaue);
            certificate_request_window_intent.putExtra("e_ncrypted_data_key", stringEncryptedNumber);
        } else {
            certificate_request_window_intent.putExtra("password_key", bytePassword);
        }

        mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, certificate_request_window_intent);

        // The outcome comes only from the core utility's last error, not from the progress
        // screen's result code.
        if (mCoreUtil.lastErrCode() != 0) {
            result = mCoreUtil.lastErrMsg();
        }
        result = "ErrorCode : " + mCoreUtil.lastErrCode() + "\nErrorMessage : " + result;

        // After issuing onto media 401, the media list for 400 is refreshed with flag 0x01,
        // presumably so the new token certificate shows up.
        if (media_id == 401) {
            mCertMgr.getMediaList(400, 0, 0x01);
        }

        // Wipes whichever credential arrays were filled; the unused one is null.
        XUtil.resetByteArray(bytePassword, byteChallendgeRandomVlaue);

        return result;
    }

    /**
     * Reissue follows the same shape as RequestCertificateEx with cmp_type 2. There is no
     * media-401 step and no option or CA/RA name extras, and it falls back to the plain request
     * screen when no keypad view is configured.
     */
    @JavascriptInterface
    public String ReissueCertificate(int cmpPort, String caAddr, String refNum, String authCode, int caType) {
        int media_id = (XecureConstants.EnvironmentConfig.mSDCardOnlyUse) ? 101 : 1401;
        byte[] bytePassword = null;
        byte[] byteChallendgeRandomVlaue = null;
        Intent intent;
        String result = "SUCCESS";
        String stringEncryptedNumber = null;

        if (XecureConstants.EnvironmentConfig.mXecureKeypadFullViewUsage) {
            intent = new Intent(mGlobalContext, RequestCertificateWithXK.class);
            intent.putExtra("request_cert_window_mediaid_key", media_id);
        } else if (XecureConstants.EnvironmentConfig.mXecureKeypadNormalViewUsage) {
            intent = new Intent(mGlobalContext, RequestCertificateWithXK.class);
            intent.putExtra("request_cert_window_mediaid_key", media_id);
        } else {
            intent = new Intent(mGlobalContext, RequestCertificate.class);
            intent.putExtra("request_cert_window_mediaid_key", media_id);
        }

        mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
        if (mBlockerActivityResult.getResultCode() != -1) {
            if (mCoreUtil.lastErrCode() != 0) {
                result = mCoreUtil.lastErrMsg();
            }
            result = "ErrorCode : " + mCoreUtil.lastErrCode() + "\nErrorMessage : " + result;
            return result;
        }

        media_id = mBlockerActivityResult.getData().getIntExtra("request_cert_window_mediaid_key", -1);

        if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            byteChallendgeRandomVlaue = mBlockerActivityResult.getData().getByteArrayExtra("request_cert_window_password_key");
            stringEncryptedNumber = mBlockerActivityResult.getData().getStringExtra("request_cert_window_e_ncrypted_data_key");
        } else {
            bytePassword = mBlockerActivityResult.getData().getByteArrayExtra("request_cert_window_password_key");
        }

        Intent certificate_request_window_intent = new Intent(mGlobalContext, CMPProgressDialog.class);
        // Type 2 tells the progress screen to perform a reissue rather than an issue.
        certificate_request_window_intent.putExtra("cmp_type_key", 2);
        certificate_request_window_intent.putExtra("ca_port_key", cmpPort);
        certificate_request_window_intent.putExtra("ca_addr_key", caAddr);
        certificate_request_window_intent.putExtra("media_id_key", media_id);
        certificate_request_window_intent.putExtra("ref_num_key", refNum);
        certificate_request_window_intent.putExtra("auth_code_key", authCode);
        certificate_request_window_intent.putExtra("ca_type_key", caType);

        if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            certificate_request_window_intent.putExtra("random_value_key", byteChallendgeRandomVlaue);
            certificate_request_window_intent.putExtra("e_ncrypted_data_key", stringEncryptedNumber);
        } else {
            certificate_request_window_intent.putExtra("password_key", bytePassword);
        }
        mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, certificate_request_window_intent);
        if (mCoreUtil.lastErrCode() != 0) {
            result = mCoreUtil.lastErrMsg();
        }
        result = "ErrorCode : " + mCoreUtil.lastErrCode() + "\nErrorMessage : " + result;
        XUtil.resetByteArray(bytePassword, byteChallendgeRandomVlaue);

        return result;
    }

    /**
     * Renewal with flags 0.
     */
    @JavascriptInterface
    public String RenewCertificate(int cmpPort, String caAddr, int option, int caType) {
        return RenewCertificateEx(cmpPort, caAddr, option, caType, 0);
    }

    /**
     * Renews a certificate chosen in the picker. It passes the subject DN and both the old and the
     * new credential to the CMP progress screen with type 1. Every exit, including cancels,
     * returns the "ErrorCode : n\nErrorMessage : text" report.
     */
    @JavascriptInterface
    public String RenewCertificateEx(int cmpPort, String caAddr, int option, int caType, int flags) {
        int media_id = (XecureConstants.EnvironmentConfig.mSDCardOnlyUse) ? 101 : 1401;
        String stringSearchValue = "";
        String argSN = "";
        String result;
        // caType 101 switches the picker's media type to 50; any other CA type uses 0.
        int cmpMediaType = (caType == 101) ? 50 : 0;

        showCertSelectWindow("call_mode_renew", mSessionID, "", media_id, 2, cmpMediaType, stringSearchValue, argSN, flags, "", 0);
        // Cancel (0) and the second abort code (2) both return the formatted report rather than
        // "", unlike the signing methods.
        if (mBlockerActivityResult.getResultCode() == 0) {
            result = "SUCCESS";
            if (mCoreUtil.lastErrCode() != 0) {
                result = mCoreUtil.lastErrMsg();
            }
            result = "ErrorCode : " + mCoreUtil.lastErrCode() + "\nErrorMessage : " + result;
            return result;
        }
        if (mBlockerActivityResult.getResultCode() == 2) {
            result = "SUCCESS";
            if (mCoreUtil.lastErrCode() != 0) {
                result = mCoreUtil.lastErrMsg();
            }
            result = "ErrorCode : " + mCoreUtil.lastErrCode() + "\nErrorMessage : " + result;
            return result;
        }

        media_id = mBlockerActivityResult.getData().getIntExtra("media_id_key", -1);
        String stringRDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");

        byte[] bytePassword = null;
        byte[] byteNewPassword = null;

        byte[] byteChallengeRandomValue = null;
        String stringEncryptedNumber = null;
        String stringNewEncryptedNumber = null;

        // The picker in renew mode returns two credentials: the current one and the new one,
        // either as encrypted strings or as old/new password bytes.
        if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            byteChallengeRandomValue = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
            stringEncryptedNumber = mBlockerActivityResult.getData().getStringExtra("e_ncrypted_data_key");
            stringNewEncryptedNumber = mBlockerActivityResult.getData().getStringExtra("new_e_ncrypted_data_key");
        } else {
            bytePassword = mBlockerActivityResult.getData().getByteArrayExtra("old_password_key");
            byteNewPassword = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
        }

        Intent certificate_request_window_intent = new Intent(mGlobalContext, CMPProgressDialog.class);
        // The progress screen receives the subject DN picked here instead of reference and
        // authorization codes.
        certificate_request_window_intent.putExtra("cmp_type_key", 1);
        certificate_request_window_intent.putExtra("ca_port_key", cmpPort);
        certificate_request_window_intent.putExtra("ca_addr_key", caAddr);
        certificate_request_window_intent.putExtra("subject_dn_key", stringRDN);
        certificate_request_window_intent.putExtra("media_id_key", media_id);
        certificate_request_window_intent.putExtra("ca_type_key", caType);
        certificate_request_window_intent.putExtra("option_key", option);
        if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            certificate_request_window_intent.putExtra("random_value_key", byteChallengeRandomValue);
            certificate_request_window_intent.putExtra("e_ncrypted_data_key", stringEncryptedNumber);
            certificate_request_window_intent.putExtra("new_e_ncrypted_data_key", stringNewEncryptedNumber);
        } else {
            certificate_request_window_intent.putExtra("old_password_key", bytePassword);
            certificate_request_window_intent.putExtra("new_password_key", byteNewPassword);
        }

        mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, certificate_request_window_intent);

        // The result resets to "SUCCESS" before the error check, so only the core utility's last
        // error decides the report.
        result = "SUCCESS";
        if (mCoreUtil.lastErrCode() != 0) {
            result = mCoreUtil.lastErrMsg();
        }
        result = "ErrorCode : " + mCoreUtil.lastErrCode() + "\nErrorMessage : " + result;
        XUtil.resetByteArray(byteNewPassword, bytePassword);
        return result;
    }

    /**
     * Revokes a certificate chosen in the picker by calling the CMP manager directly, without a
     * progress screen. stepCount and reason are passed through, and a nonzero return code makes
     * the report carry the last error message.
     */
    @JavascriptInterface
    public String RevokeCertificate(int cmpPort, String caAddr, int stepCount, int reason, int option, int flags) {
        int media_id = (XecureConstants.EnvironmentConfig.mSDCardOnlyUse) ? 101 : 1401;
        String stringSearchValue = "";
        String argSN = "";
        String result;
        // Here option, not a CA type parameter, selects media type 50 when it equals 101.
        int cmpMediaType = (option == 101) ? 50 : 0;

        showCertSelectWindow("call_mode_revoke", mSessionID, "", media_id, 2, cmpMediaType, stringSearchValue, argSN, flags, "", 0);
        if (mBlockerActivityResult.getResultCode() == 0) {
            result = "SUCCESS";
            if (mCoreUtil.lastErrCode() != 0) {
                result = mCoreUtil.lastErrMsg();
            }
            result = "ErrorCode : " + mCoreUtil.lastErrCode() + "\nErrorMessage : " + result;
            return result;
        }
        if (mBlockerActivityResult.getResultCode() == 2) {
            result = "SUCCESS";
            if (mCoreUtil.lastErrCode() != 0) {
                result = mCoreUtil.lastErrMsg();
            }
            result = "ErrorCode : " + mCoreUtil.lastErrCode() + "\nErrorMessage : " + result;
            return result;
        }

        media_id = mBlockerActivityResult.getData().getIntExtra("media_id_key", -1);
        String stringRDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");

        byte[] bytePassword = null;

        byte[] byteChallengeRandomValue = null;
        String stringEncryptedNumber = null;

        if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            byteChallengeRandomValue = mBlockerActivityResult.getData().getByteArrayExtra("random_value_key");
            stringEncryptedNumber = mBlockerActivityResult.getData().getStringExtra("e_ncrypted_data_key");
        } else {
            bytePassword = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
        }

        // Unlike issuance, revocation decides the message from the call's own return value, but
        // the code in the report still comes from lastErrCode.
        if (XecureConstants.EnvironmentConfig.mXecureKeypadEncryptionUsage) {
            int nRet = mCMPMgr.RevokeCertificate(cmpPort, caAddr, stringRDN, media_id, stepCount, reason, option, byteChallengeRandomValue, stringEncryptedNumber);
            result = "SUCCESS";

            if (nRet != 0) {
                result = mCoreUtil.lastErrMsg();
            }
            result = "ErrorCode : " + mCoreUtil.lastErrCode() + "\nErrorMessage : " + result;

            return result;
        } else {
            int nRet = mCMPMgr.RevokeCertificate(cmpPort, caAddr, stringRDN, media_id, stepCount, reason, option, bytePassword);
            result = "SUCCESS";

            if (nRet != 0) {
                result = mCoreUtil.lastErrMsg();
            }
            result = "ErrorCode : " + mCoreUtil.lastErrCode() + "\nErrorMessage : " + result;

            return result;
        }
    }

    /**
     * Returns device hardware info from the library for the given option selector.
     */
    @JavascriptInterface
    public String GetHWInfo(int option) {
        String result = XUtil.getHWInfo(mGlobalContext, option);
        return result;
    }

    /**
     * Collects hardware info and envelopes it to the supplied PEM certificate with option 1, so
     * only the holder of the matching key can read it.
     */
    @JavascriptInterface
    public String GetUserHWInfo(int option, String stringPEM) {
        String result = "";

        result = GetHWInfo(option);
        result = mSignEnvelopMgr.envelopeDataWithPEM(result, 1, stringPEM);
        return result;
    }

    /**
     * Registers a CA certificate under the given prefix; the leading 1 is fixed here, so script
     * cannot choose that argument.
     */
    @JavascriptInterface
    public int PutCACert(String argPrefix, String argCert) {
        int result = mCertMgr.putCACert(1, argPrefix, argCert);
        return result;
    }

    /**
     * Drops cached certificate data for the address. The multi-sign methods call it with flags 0
     * to end a batch.
     */
    @JavascriptInterface
    public int ClearCachedData(String argContext, int flags) {
        return mCertMgr.clearCachedData(argContext, flags);
    }

    /**
     * Checks whether a usable certificate exists, based on storage permission. It returns
     * "Granted-Pass", "Granted-Fail-External" (only found on an external SD card), "Granted-Fail"
     * or "Denied", and shows a toast for every outcome except a pass.
     */
    @JavascriptInterface
    public String HasCertificate(String stringSearchValue) {
        Log.d("KosafApp", "HasCertificate!!!!");
        // This first lookup with an empty search value is only logged; its result is replaced by
        // the filtered lookup in each granted branch.
        String result = mCertMgr.getCertTree(1401, 2, 25, 0, "", null);
        Log.d("KosafApp", "result :: " + result);

        // Android 13 (TIRAMISU) and later check READ_MEDIA_IMAGES; older versions check
        // WRITE_EXTERNAL_STORAGE, since storage permissions were split at that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (PermissionUtil.hasPermission(activity, android.Manifest.permission.READ_MEDIA_IMAGES)) {
                result = mCertMgr.getCertTree(1401, 2, 25, 0, stringSearchValue.trim(), null);
                // A null or empty certificate tree means no match for the trimmed search value in
                // store 1401, type 2.
                boolean bCertExist = result != null && !"".equals(result);
                if (bCertExist) return "Granted-Pass";
                // When nothing is found locally, certificates on an external SD card are detected
                // separately and reported as unusable.
                if (!bCertExist && KosafUtil.checkExternalSDCardCert(activity)) {
                    Toast.makeText(activity, "외부 SD카드에 저장된 인증서는 이용하실 수 없습니다.", Toast.LENGTH_SHORT).show();
                    return "Granted-Fail-External";
                }
                Toast.makeText(activity, "저장된 인증서가 없습니다.", Toast.LENGTH_SHORT).show();

            } else {
                // The permission request is only started here; the method returns "Denied" at
                // once, and the page has to call again after the user answers.
                PermissionUtil.requestPermission(activity, android.Manifest.permission.READ_MEDIA_IMAGES, 0);
                Toast.makeText(activity, "저장소 권한이 허용되지 않아 인증서 로그인을 이용하실 수 없습니다.", Toast.LENGTH_SHORT).show();
                return "Denied";
            }
        } else {
            if (PermissionUtil.hasPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                result = mCertMgr.getCertTree(1401, 2, 25, 0, stringSearchValue.trim(), null);
                boolean bCertExist = result != null && !"".equals(result);
                if (bCertExist) return "Granted-Pass";
                if (!bCertExist && KosafUtil.checkExternalSDCardCert(activity)) {
                    Toast.makeText(activity, "외부 SD카드에 저장된 인증서는 이용하실 수 없습니다.", Toast.LENGTH_SHORT).show();
                    return "Granted-Fail-External";
                }
                Toast.makeText(activity, "저장된 인증서가 없습니다.", Toast.LENGTH_SHORT).show();
            } else {
                PermissionUtil.requestPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
                Toast.makeText(activity, "저장소 권한이 허용되지 않아 인증서 로그인을 이용하실 수 없습니다.", Toast.LENGTH_SHORT).show();
                return "Denied";
            }
        }

        // Reached only on the granted path with no certificate and none on external storage.
        return "Granted-Fail";
    }

    /**
     * Returns true when store 1401 lists any type-2 certificate; the lookup always uses an empty
     * search value.
     */
    @JavascriptInterface
    public boolean HasCertificate2(String pFilter) {
        mCoreUtil.resetError();

        String certDirectory = mCertMgr.getCertTree(1401, 2, 25, 0, "", null);
        return certDirectory != null && !"".equals(certDirectory);
    }

    /**
     * Deletes from the static default media, which the most recently built instance decided.
     */
    @JavascriptInterface
    public int DeleteCertificate(String argName, String argSerialNumber) {
        return mCertMgr.deleteCertificate(mDefaultMediaID, 2, argName, argSerialNumber);
    }

    @JavascriptInterface
    public int DeleteCertificateWithSubjectDN(String argName) {
        return mCertMgr.deleteCertificateWithSubjectDN(mDefaultMediaID, 2, argName);
    }

    public String GetExternalPath() {
        String returnValue = "";

        returnValue = mCoreUtil.getExternalPath();
        if (returnValue == null || "".equals(returnValue))
            returnValue = Environment.getExternalStorageDirectory().getPath();
        else returnValue = mCoreUtil.getExternalPath();

        return returnValue;
    }

    /**
     * Sets the library's external path (an empty or null value falls back to the external storage
     * directory) and then refreshes media list 100 so certificates under the new path can be
     * listed.
     */
    @JavascriptInterface
    public void SetExternalPath(String path) {
        if (path == null || path.equals(""))
            path = Environment.getExternalStorageDirectory().getPath();

        mCoreUtil.setExternalPath(path);
        mCertMgr.getMediaList(100, 0, 1);
    }

    /**
     * Fetches certificate info by DN with an empty second argument and a trailing 0. info selects
     * the field and media_type the store.
     */
    @JavascriptInterface
    public String GetCertInfo(String strDN, int info, int media_type) {
        String result = "";

        result = mSignEnvelopMgr.getCertInfoEx(strDN, "", info, media_type, 0);
        return result;
    }

    /**
     * Uploads a local file through the secure channel. The checks run in order: required
     * arguments, the path must lie inside the app's files directory, then size caps of 512, 1024,
     * 4096 and 4096 characters. The request is then block-encrypted as a GET and the upload screen
     * started. It returns the screen's "result_key" on RESULT_OK, otherwise "".
     */
    @JavascriptInterface
    public String FileUpload(String argsFileContext, String argsURI, String argsQueryString, String argsHostName, int nPort, String argsLocalFile, String argsExtendData) {
        String stringResult = "";
        String stringEncryptedString;

        if (argsFileContext == null || argsFileContext.equals("")) {
            return stringResult;
        }
        if (argsURI == null || argsURI.equals("")) {
            return stringResult;
        }
        if (argsHostName == null || argsHostName.equals("")) {
            return stringResult;
        }
        if (argsLocalFile == null || argsLocalFile.equals("")) {
            return stringResult;
        }
        // The containment check runs before the length checks, so a non-empty path outside the
        // files directory is refused regardless of its length.
        if (!isInsideFilesDir(argsLocalFile)) {
            return stringResult;
        }
        if (argsFileContext.length() > 512) {
            return stringResult;
        }
        if (argsURI.length() > 1024) {
            return stringResult;
        }
        if (argsLocalFile.length() > 4096) {
            return stringResult;
        }
        // argsExtendData is only length-checked here and is not sent in the intent.
        if (argsExtendData.length() > 4096) {
            return stringResult;
        }

        // The encrypted request string is built before the screen starts, so an encryption failure
        // (null or empty) aborts with no upload attempted.
        stringEncryptedString = mBlockMgr.blockEncEx(mSessionID, argsFileContext, argsURI, argsQueryString, "GET", "");
        if (stringEncryptedString == null || stringEncryptedString.equals("")) {
            return stringResult;
        }

        Intent intent = new Intent(mGlobalContext, XecureSmartFileUpload.class);

        intent.putExtra("session_id_key", mSessionID);
        intent.putExtra("xaddr_key", argsFileContext);
        intent.putExtra("path_key", argsURI);
        intent.putExtra("query_string_key", argsQueryString);
        intent.putExtra("host_name_key", argsHostName);
        intent.putExtra("port_key", nPort);
        intent.putExtra("infile_path_key", argsLocalFile);
        intent.putExtra("en_c_string_key", stringEncryptedString);

        mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
        // Any other result code, including cancel, leaves the empty string as the return value.
        if (mBlockerActivityResult.getResultCode() == -1) {
            stringResult = mBlockerActivityResult.getData().getStringExtra("result_key");
        }

        return stringResult;
    }

    /**
     * Overload that also forwards argsCookie to the upload screen under "cookie_key"; the checks
     * and encryption are identical.
     */
    @JavascriptInterface
    public String FileUpload(String argsFileContext, String argsURI, String argsQueryString, String argsHostName, int nPort, String argsLocalFile, String argsCookie, String argsExtendData) {
        String stringResult = "";
        String stringEncryptedString;

        if (argsFileContext == null || argsFileContext.equals("")) {
            return stringResult;
        }
        if (argsURI == null || argsURI.equals("")) {
            return stringResult;
        }
        if (argsHostName == null || argsHostName.equals("")) {
            return stringResult;
        }
        if (argsLocalFile == null || argsLocalFile.equals("")) {
            return stringResult;
        }
        if (!isInsideFilesDir(argsLocalFile)) {
            return stringResult;
        }
        if (argsFileContext.length() > 512) {
            return stringResult;
        }
        if (argsURI.length() > 1024) {
            return stringResult;
        }
        if (argsLocalFile.length() > 4096) {
            return stringResult;
        }
        if (argsExtendData.length() > 4096) {
            return stringResult;
        }

        stringEncryptedString = mBlockMgr.blockEncEx(mSessionID, argsFileContext, argsURI, argsQueryString, "GET", "");
        if (stringEncryptedString == null || stringEncryptedString.equals("")) {
            return stringResult;
        }

        Intent intent = new Intent(mGlobalContext, XecureSmartFileUpload.class);

        intent.putExtra("session_id_key", mSessionID);
        intent.putExtra("xaddr_key", argsFileContext);
        intent.putExtra("path_key", argsURI);
        intent.putExtra("query_string_key", argsQueryString);
        intent.putExtra("host_name_key", argsHostName);
        intent.putExtra("port_key", nPort);
        intent.putExtra("infile_path_key", argsLocalFile);
        intent.putExtra("en_c_string_key", stringEncryptedString);
        intent.putExtra("cookie_key", argsCookie);
        mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
        if (mBlockerActivityResult.getResultCode() == -1) {
            stringResult = mBlockerActivityResult.getData().getStringExtra("result_key");
        }

        return stringResult;
    }

    /**
     * Password-envelopes a file: prompts for a password, then runs the file-envelope screen on the
     * given input and output paths. It returns that screen's "result_key", or -1 if either screen
     * does not end with RESULT_OK. The paths are not checked here.
     */
    @JavascriptInterface
    public int FileEnvelopWithPasswd(String argsInFile, String argsOutFile) {
        int result = -1;

        Intent envelop_input_password_window_intent = new Intent(mGlobalContext, EnvelopInputPassword.class);
        mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, envelop_input_password_window_intent);

        if (mBlockerActivityResult.getResultCode() == -1) {
            // The typed password string is converted with the platform default charset; the
            // envelope screen receives these bytes.
            byte[] password = mBlockerActivityResult.getData().getStringExtra("input_password_password_key").getBytes();
            Intent intent = new Intent(mGlobalContext, XecureSmartFileEnvelopWithPasswd.class);
            intent.putExtra("session_id_key", mSessionID);
            intent.putExtra("infile_path_key", argsInFile);
            intent.putExtra("outfile_path_key", argsOutFile);
            intent.putExtra("password_key", password);
            mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
            // The password array is wiped only after a successful envelope result; other outcomes
            // return without reaching this wipe.
            if (mBlockerActivityResult.getResultCode() == -1) {
                result = mBlockerActivityResult.getData().getIntExtra("result_key", -1);
                XUtil.resetByteArray(password);
            }
        }
        return result;
    }

    /**
     * Envelopes a file to the certificate bound to the session. Media and subject come from the
     * session manager, the picker uses media type 14, and the chosen media id and subject RDN are
     * passed to the envelope screen as one-entry lists. It returns -1 unless the screen ends with
     * RESULT_OK.
     */
    @JavascriptInterface
    public int FileEnvelopWithCert(String argContext, String argRDNs, String argsInFile, String argsOutFile, int nFlags, String argSN) {
        int result = -1;
        String mediaIDList = "";
        String subjectList = "";
        int media_id = (XecureConstants.EnvironmentConfig.mSDCardOnlyUse) ? 101 : 1401;

        // Replaces the configured default immediately, so only the session's media id is offered
        // to the picker.
        media_id = mSessionMgr.getSessionClientMedia(argContext);
        String signRDN = mSessionMgr.getSessionClientRDN(argContext);

        showCertSelectWindow("call_mode_envelop", mSessionID, argContext, media_id, 2, 14, signRDN, argSN, 0, "", 0);

        if (mBlockerActivityResult.getResultCode() == 0) {
            return result;
        }
        if (mBlockerActivityResult.getResultCode() == 2) {
            return result;
        }

        // The "list" extras each hold a single entry here: the media id as text and one subject
        // RDN.
        mediaIDList = String.valueOf(mBlockerActivityResult.getData().getIntExtra("media_id_key", -1));
        subjectList = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");

        Intent intent = new Intent(mGlobalContext, XecureSmartFileEnvelopWithCert.class);
        intent.putExtra("session_id_key", mSessionID);
        intent.putExtra("infile_path_key", argsInFile);
        intent.putExtra("outfile_path_key", argsOutFile);
        intent.putExtra("media_id_list_key", mediaIDList);
        intent.putExtra("subject_dn_list_key", subjectList);

        mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);

        if (mBlockerActivityResult.getResultCode() == -1) {
            result = mBlockerActivityResult.getData().getIntExtra("result_key", -1);
        }
        return result;
    }

    /**
     * Envelopes a file to a PEM certificate given either inline (argPEM) or as a file path
     * (argPath), without any picker. It returns the screen's "result_key", or -1.
     */
    @JavascriptInterface
    public int FileEnvelopWithPEM(String argsInFile, String argsOutFile, String argPEM, String argPath) {
        int result = -1;

        Intent intent = new Intent(mGlobalContext, XecureSmartFileEnvelopWithPEM.class);
        intent.putExtra("session_id_key", mSessionID);
        intent.putExtra("infile_path_key", argsInFile);
        intent.putExtra("outfile_path_key", argsOutFile);
        intent.putExtra("pem_data_key", argPEM);
        intent.putExtra("pem_file_key", argPath);

        mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);

        if (mBlockerActivityResult.getResultCode() == -1) {
            result = mBlockerActivityResult.getData().getIntExtra("result_key", -1);
        }
        return result;
    }

    /**
     * Decrypts an enveloped file in the app's files directory. The library reads the envelope
     * type, recipient serial and stored output name. Type 1 then goes through the certificate
     * picker and the certificate decrypt screen, and other types go through the password screen.
     * It returns -1 on any refusal or cancel.
     */
    @JavascriptInterface
    public int FileDeEnvelop(String argContext, String argRDNs, String argInFile, int nFlags, String argNull, int outFlags) {
        int result = -1;
        byte[] bytePassword = null;
        int envelopType[] = new int[1];
        String[] result_str_envelopSerialNumber = new String[1];
        String[] outFileName = new String[1];

        // only files inside the app's own files directory are accepted
        boolean isFilterFile = argInFile.startsWith(KosafApplication.getContext().getFilesDir() + "/");

        // Besides the prefix check, any path containing "..", even inside a file name such as
        // "a..b", is refused, which closes traversal out of the files directory.
        if (!isFilterFile
                || argInFile.contains("..")) {
            return -1;
        }

        else {
            // The output name comes from the envelope header, not from script; the one-element
            // arrays receive the type, serial and name.
            mFileEnvelope.getEnvelopedFileInfo(argInFile, envelopType, result_str_envelopSerialNumber, outFileName);
            File inFileObj = new File(argInFile);
            // The decrypted file is written beside the input: for ".../files/in.env" holding the
            // name "out.txt", the output is ".../files/out.txt".
            String outFilePath = inFileObj.getParent() + "/" + outFileName[0];

            // The certificate picker uses the static default media and filters by the envelope's
            // recipient serial, with flags 0x3.
            if (envelopType[0] == 1) {
                showCertSelectWindow("call_mode_decryption", mSessionID, argContext, mDefaultMediaID, 2, 20, argRDNs, result_str_envelopSerialNumber[0], 0x3, "", 0);
                if (mBlockerActivityResult.getResultCode() == 0) {
                    return result;
                }
                if (mBlockerActivityResult.getResultCode() == 2) {
                    return result;
                }

                // Only the password-bytes form is read, whatever the keypad setting.
                bytePassword = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
                int detachCertMediaID = mBlockerActivityResult.getData().getIntExtra("media_id_key", -1);
                String stringRDN = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");

                Intent intent = new Intent(mGlobalContext, XecureSmartFileDeenvelopWithCert.class);
                intent.putExtra("session_id_key", mSessionID);
                intent.putExtra("infile_path_key", argInFile);
                intent.putExtra("outfile_path_key", outFilePath);
                intent.putExtra("media_id_key", detachCertMediaID);
                intent.putExtra("subject_dn_key", stringRDN);
                intent.putExtra("password_key", bytePassword);

                mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);

                if (mBlockerActivityResult.getResultCode() == -1) {
                    result = mBlockerActivityResult.getData().getIntExtra("result_key", -1);
                }
            } else {
                // Non-certificate envelopes always prompt for a password; unlike DeEnvelopData,
                // there is no way to pass one from script.
                Intent envelop_input_password_window_intent = new Intent(mGlobalContext, EnvelopInputPassword.class);
                mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, envelop_input_password_window_intent);
                if (mBlockerActivityResult.getResultCode() != -1) {
                    return result;
                }
                bytePassword = mBlockerActivityResult.getData().getStringExtra("input_password_password_key").getBytes();

                Intent intent = new Intent(mGlobalContext, XecureSmartFileDeenvelopWithPasswd.class);
                intent.putExtra("session_id_key", mSessionID);
                intent.putExtra("infile_path_key", argInFile);
                intent.putExtra("outfile_path_key", outFilePath);
                intent.putExtra("password_key", bytePassword);

                mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
                if (mBlockerActivityResult.getResultCode() == -1) {
                    result = mBlockerActivityResult.getData().getIntExtra("result_key", -1);
                }
            }

            // Wipes the password on both branches before returning the screen's result.
            XUtil.resetByteArray(bytePassword);
            return result;
        }
    }

    /**
     * Signs a file and returns the "result_key" string from the file-sign screen, or "" on cancel.
     * The picker is skipped when a cached certificate applies, in which case the sign screen gets
     * an empty subject and a null password.
     */
    @JavascriptInterface
    public String FileSign(String argsFileContext, String argsSearch, String argsInfile, String argsOutfile, int nFlags, String argNull, String argSerial, int media_id, String argNull2, int outFlags) {
        String stringPEMFormat = "";
        String uuid = "";
        byte[] bytePassword = null;

        // The picker is opened in decryption mode, with the script's serial as the filter and
        // outFlags as the flags.
        if (isShowSelectCertWindow(mSessionID, argsFileContext)) {
            showCertSelectWindow("call_mode_decryption", mSessionID, argsFileContext, media_id, 2, 20, argsSearch, argSerial, outFlags, "", 0);
            if (mBlockerActivityResult.getResultCode() == 0) {
                return stringPEMFormat;
            }
            if (mBlockerActivityResult.getResultCode() == 2) {
                return stringPEMFormat;
            }

            media_id = mBlockerActivityResult.getData().getIntExtra("media_id_key", 1);
            uuid = mBlockerActivityResult.getData().getStringExtra("subject_rdn_key");
            bytePassword = mBlockerActivityResult.getData().getByteArrayExtra("password_key");
        }

        Intent intent = new Intent(mGlobalContext, XecureSmartFileSign.class);
        intent.putExtra("session_id_key", mSessionID);
        // nFlags goes to the sign screen as the sign option; argsOutfile is passed as an output
        // directory ("out_dir_key"), not a file name.
        intent.putExtra("sign_option_key", nFlags);
        intent.putExtra("xaddr_key", argsFileContext);
        intent.putExtra("infile_path_key", argsInfile);
        intent.putExtra("out_dir_key", argsOutfile);
        intent.putExtra("media_id_key", media_id);
        intent.putExtra("subject_dn_key", uuid);
        intent.putExtra("password_key", bytePassword);

        mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);
        if (mBlockerActivityResult.getResultCode() == -1) {
            stringPEMFormat = mBlockerActivityResult.getData().getStringExtra("result_key");
        }

        // Wipes the password bytes read from the picker; this is a no-op when the picker was
        // skipped and the array is null.
        XUtil.resetByteArray(bytePassword);

        return stringPEMFormat;
    }

    /**
     * Passes the issuer conversion entry straight to the certificate manager and returns its
     * status code.
     */
    @JavascriptInterface
    public int SetIssuerConvertTable(String argName, String argNull, String argRDN, int nEnvCounts) {
        return mCertMgr.setIssuerConvertTable(argName, argNull, argRDN, nEnvCounts);
    }

    /*****************************************
     * XUtil
     ****************************************/

    @JavascriptInterface
    public int LastErrCode() {
        // Reports the error state of the core utility. Only SignDataWithVID and HasCertificate2
        // reset it first, so after other calls it may still reflect an earlier failure.
        return mCoreUtil.lastErrCode();
    }

    @JavascriptInterface
    public String LastErrMsg() {
        return mCoreUtil.lastErrMsg();
    }

    @JavascriptInterface
    public int EndSession(String argContext) {
        // Ends the library session for the given address and returns its status.
        return mCoreUtil.endSession(argContext);
    }

    @JavascriptInterface
    public String GetAttribute(String argName) {
        // Attributes are stored per mSessionID, so a value set through one instance is not visible
        // through another.
        return mCoreUtil.getAttribute(mSessionID, argName);
    }

    @JavascriptInterface
    public void SetAttribute(String argName, String argValue) {
        // Used internally for "sec_option", "sec_context" and the keypad vendor. Script can set
        // the same names and so change whether isShowSelectCertWindow skips the picker.
        mCoreUtil.setAttribute(mSessionID, argName, argValue);
    }

    @JavascriptInterface
    public void SetHostName(String argContext) {
        // Records the host for this session in the library.
        mCoreUtil.setHostName(mSessionID, argContext);
    }

    @JavascriptInterface
    public String getVersion() {
        // Library version string, independent of any session.
        return XUtil.getVersion();
    }

    @JavascriptInterface
    public String getLanguage() {
        // Plain getter; these getter/setter pairs only hold strings in this object and are not
        // forwarded to the library.
        return mLanguage;
    }

    @JavascriptInterface
    public void setLanguage(String language) {
        mLanguage = language;
    }

    @JavascriptInterface
    public String getSecContext() {
        return mSecContext;
    }

    @JavascriptInterface
    public void setSecContext(String sec_context) {
        mSecContext = sec_context;
    }

    @JavascriptInterface
    public String getCertLocation() {
        return mCertLocation;
    }

    @JavascriptInterface
    public void setCertLocation(String cert_location) {
        mCertLocation = cert_location;
    }

    @JavascriptInterface
    public String getSecOption() {
        return mSecOption;
    }

    @JavascriptInterface
    public void setSecOption(String sec_option) {
        mSecOption = sec_option;
    }

    @JavascriptInterface
    public String getSecDesc() {
        return mSecDesc;
    }

    @JavascriptInterface
    public void setSecDesc(String sec_desc) {
        mSecDesc = sec_desc;
    }

    @JavascriptInterface
    public String getSecKeyStroke() {
        return mSecKeyStroke;
    }

    @JavascriptInterface
    public void setSecKeyStroke(String sec_keyStroke) {
        mSecKeyStroke = sec_keyStroke;
    }

    @JavascriptInterface
    public String getFuncLicense() {
        return mFuncLicense;
    }

    @JavascriptInterface
    public void setFuncLicense(String func_l) {
        mFuncLicense = func_l;
    }

    @JavascriptInterface
    public String getCSPProviders() {
        return mCSPProviders;
    }

    @JavascriptInterface
    public void setCSPProviders(String based_cspProvider) {
        mCSPProviders = based_cspProvider;
    }

    @JavascriptInterface
    public String getP11Providers() {
        return mP11Providers;
    }

    @JavascriptInterface
    public void setP11Providers(String p11_dll) {
        mP11Providers = p11_dll;
    }

    @JavascriptInterface
    public String getLimitPinNum() {
        return mLimitPinNum;
    }

    @JavascriptInterface
    public void setLimitPinNum(String limit_pin) {
        mLimitPinNum = limit_pin;
    }

    @JavascriptInterface
    public long getSessionID() {
        // Exposes the session id derived from this instance's hash code to script.
        return mSessionID;
    }

    /**
     * Downloads a file through the secure channel. It appends "&filename=" plus argsDownLoad to
     * the query, for example "id=7" and "a.pdf" give "id=7&filename=a.pdf", block-encrypts the
     * request as a GET and starts the download screen. It returns 0 on RESULT_OK and -1 otherwise,
     * ignoring any result string.
     */
    @JavascriptInterface
    public int FileDownload(String argsFileContext, String argsURI, String argsQueryString, String argsHostName, int nPort, String argsDownLoad, String argsLocalFile) {
        int result = -1;
        String stringQueryString = "";
        String stringEncryptedString = "";

        // The query is built even when argsQueryString is empty, producing a leading "&filename=".
        stringQueryString = argsQueryString + "&filename=" + argsDownLoad;

        // A null or empty encryption result stops the download before any screen is shown.
        stringEncryptedString = mBlockMgr.blockEncEx(mSessionID, argsFileContext, argsURI, stringQueryString, "GET", "");
        if (stringEncryptedString == null || stringEncryptedString.equals("")) {
            return result;
        }

        Intent intent = new Intent(mGlobalContext, XecureSmartFileDownload.class);
        intent.putExtra("session_id_key", mSessionID);
        intent.putExtra("xaddr_key", argsFileContext);
        intent.putExtra("path_key", argsURI);
        intent.putExtra("query_string_key", stringQueryString);
        intent.putExtra("host_name_key", argsHostName);
        intent.putExtra("port_key", nPort);
        // The remote name and the local destination path are sent under separate keys; the local
        // path is not checked here.
        intent.putExtra("target_file_path_key", argsDownLoad);
        intent.putExtra("download_file_path_key", argsLocalFile);
        intent.putExtra("en_c_string_key", stringEncryptedString);

        mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);

        if (mBlockerActivityResult.getResultCode() == -1) {
            result = 0;
        }
        return result;
    }

    /**
     * Overload that additionally passes argsCookie to the download screen; the query building and
     * the return values are the same.
     */
    @JavascriptInterface
    public int FileDownload(String argsFileContext, String argsURI, String argsQueryString, String argsHostName, int nPort, String argsDownLoad, String argsLocalFile, String argsCookie) {
        int result = -1;
        String stringQueryString = "";
        String stringEncryptedString = "";

        stringQueryString = argsQueryString + "&filename=" + argsDownLoad;

        stringEncryptedString = mBlockMgr.blockEncEx(mSessionID, argsFileContext, argsURI, stringQueryString, "GET", "");
        if (stringEncryptedString == null || stringEncryptedString.equals("")) {
            return result;
        }

        Intent intent = new Intent(mGlobalContext, XecureSmartFileDownload.class);
        intent.putExtra("session_id_key", mSessionID);
        intent.putExtra("xaddr_key", argsFileContext);
        intent.putExtra("path_key", argsURI);
        intent.putExtra("query_string_key", stringQueryString);
        intent.putExtra("host_name_key", argsHostName);
        intent.putExtra("port_key", nPort);
        intent.putExtra("target_file_path_key", argsDownLoad);
        intent.putExtra("download_file_path_key", argsLocalFile);
        intent.putExtra("en_c_string_key", stringEncryptedString);
        intent.putExtra("cookie_key", argsCookie);

        mBlockerActivityResult = BlockerActivityUtil.startBlockerActivity(mGlobalContext, intent);

        if (mBlockerActivityResult.getResultCode() == -1) {
            result = 0;
        }
        return result;
    }

    @JavascriptInterface
    public int ChangePasswordCertificate(String stringTemp) {
        // Always returns -1 and changes nothing.
        return -1;
    }

}
