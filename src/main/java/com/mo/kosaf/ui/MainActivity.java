/*
 * Hosts the app's single WebView screen and acts as the native half of a hybrid page: it loads the
 * server index page with a token, registers a JavaScript bridge object, and answers page requests
 * by running named page functions through goToUrlByJavaScript, with string arguments quoted by
 * toJsString. Results of other activities (the XKEditText keypad, gallery, camera, file picker and
 * two result_value screens) arrive in onActivityResult by request code. File uploads stream the
 * chosen content to the API server on an RxJava IO thread and report the server's reply to the
 * page. onCreate sets up device identifiers, the keypad field and, when ARS_AGREE is true, a
 * LauncherLinker SDK that starts at once if permissions are granted or later from
 * onRequestPermissionsResult. The WebView, drawer, timer handler and identifiers are static, so
 * the static helpers work only after onCreate has run.
 */
package com.mo.kosaf.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pririra.launcher.PririraConstants;
import com.pririra.launcher.LauncherLinker;
import com.pririra.launcher.LauncherListener;
import com.mo.kosaf.R;
import com.mo.kosaf.fragment.BioMetricsFragment;
import com.mo.kosaf.fragment.menu.MenuLeftContentFragment;
import com.mo.kosaf.handler.main.OffTimeHandler;
import com.mo.kosaf.handler.main.PermissionHandler;
import com.mo.kosaf.handler.main.WebHandler;
import com.mo.kosaf.properties.KosafConfig;
import com.mo.kosaf.task.SummonXecure;
import com.mo.kosaf.task.main.UploadFileTask;
import com.mo.kosaf.ui.dialog.CommonLoadingDialog;
import com.mo.kosaf.ui.dialog.InitialWebviewDialog;
import com.mo.kosaf.util.DialogUtil;
import com.mo.kosaf.util.KosafUtil;
import com.mo.kosaf.web.KosafJavaScript;
import com.mo.kosaf.web.KosafWebChromeClient;
import com.mo.kosaf.web.KosafWebConnector;
import com.mo.kosaf.web.KosafWebViewClient;
import com.belnelor.security.inapp.IxSecureManagerHelper;
import com.nortevia.xecurekeypad.XKEditText;
import com.nortevia.xecurekeypad.XKKeypadCustomInterface;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Implements BioMetricsFragment.SecretAuthorize through success() and fail(), and LauncherListener
 * through recvLauncherResult().
 */
public class MainActivity extends BaseActivity implements BioMetricsFragment.SecretAuthorize, LauncherListener {

    /**
     * Static so goToUrl and the other static helpers can reach the views without an instance;
     * initMenu and initWebView assign them in onCreate, and they are null before then.
     */
    public static DrawerLayout mDrawerLayout = null;
    public static WebView mWebView;

    /**
     * Holds the value last read from the installation file; GetDevicesUUID returns it and onCreate
     * copies it into uuid.
     */
    private static String sID = null;
    /**
     * Name of the file under the app's files directory that stores the generated installation
     * identifier.
     */
    private static final String INSTALLATION = "INSTALLATION";
    private static String uuid = null;
    /**
     * Settings.Secure.ANDROID_ID as read in onCreate, returned by getAndroidId.
     */
    private static String androidId = null;

    public InitialWebviewDialog initialWebviewDialog;
    public CommonLoadingDialog commonLoadingDialog;

    public SharedPreferences kosafPreferences;

    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Set by the gallery and camera branches of onActivityResult, from the picked image's data
     * path or the temp file path; fileName is then taken from its last segment.
     */
    public Uri filePathUri;

    /**
     * Temp file for a camera capture; it is read when the capture succeeds and deleted when the
     * capture is cancelled.
     */
    public File cameraTempFile;
    public String fileExt;
    public String fileName;
    public String filePath;

    public KosafWebConnector webConnector;

    /**
     * Permission request codes; onRequestPermissionsResult appends two zeros to a code to get the
     * matching *_PERMISSION_OK message, e.g. 1 becomes 100.
     */
    public static final int CAMERA_REQUEST = 1;
    public static final int CERT_IMPORT_REQUEST = 2;
    public static final int CERT_LIST_REQUEST = 3;

    /**
     * Cleared at the start of every onActivityResult.
     */
    public boolean isBusy;
    /**
     * Set to gallery, camera or file by the onActivityResult branch that starts an upload.
     */
    public String uploadMode;
    /**
     * These three become path segments of the upload URL built in uploadFile; left empty, they
     * produce empty segments between slashes.
     */
    public String uploadImageType = "";
    public String uploadImagePath = "";
    public String uploadImageCustNo = "";

    private final int REQUEST_DRAW_OVERLAY = 2000;

    public int introLoadingFlag = 0;

    /**
     * Created with this activity at field initialization; onCreate also registers this activity as
     * its callback, so success() and fail() receive the outcome.
     */
    public BioMetricsFragment bioMetricsFragment = new BioMetricsFragment(this);
    private KosafJavaScript mKosafJavaScript = null;
    /**
     * Filled from aXKEditText when request 50000 returns OK. Only the password text is checked for
     * emptiness; the other three values are passed to the page callback.
     */
    String mUserPw = null;
    String aE2ESessionID = null;
    String aE2EToken = null;
    String aPackedIndex = null;

    public XKEditText aXKEditText;

    /**
     * Name of the page function that the back key calls; it is public, so other code can point the
     * back key at a different function.
     */
    public String strBackKeyCallBack = "nativeBackPressed";

    /**
     * Messages sent to permissionHandler when every permission in a request is granted; each one
     * equals its request code times 100.
     */
    public static final int CAMERA_PERMISSION_OK = 100;
    public static final int CERT_IMPORT_PERMISSION_OK = 200;
    public static final int CERT_LIST_PERMISSION_OK = 300;

    /**
     * success() uses this flag to choose between replaying the stored key and registering
     * fingerprint login; both callbacks reset it to false.
     */
    public boolean isSimpleLogin = false;

    public long backPressedTime = 0;

    /**
     * Holds upload subscriptions so that onDestroy can dispose of them before the activity goes
     * away.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Static and replaced on each onCreate. The lifecycle and timer methods send it numeric
     * message codes, and only some of those sends depend on getIsRunning().
     */
    private static OffTimeHandler offTimeHandler;

    private final WebHandler webHandler = new WebHandler(this);
    private final PermissionHandler permissionHandler = new PermissionHandler(this);

    private final static int REQUEST_PHONE_STATE = 1;
    /**
     * Code used by checkPermission and showPermissionMessage; under the append-two-zeros rule in
     * onRequestPermissionsResult, its grant message becomes 100000.
     */
    private final static int REQUEST_READ_PHONE_STATE = 1000;
    /**
     * Order matters: the timer handler, the layout and the preferences must exist before
     * initWebView, initMenu, initIVR and initKeypad, which look up views by id and read the
     * ARS_AGREE preference.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        offTimeHandler = new OffTimeHandler(MainActivity.this);

        setContentView(R.layout.activity_main);

        DialogUtil.introStart(MainActivity.this);

        isSimpleLogin = false;

        kosafPreferences = getSharedPreferences("KOSAF_APP_PREFERENCES", Activity.MODE_PRIVATE);

        bioMetricsFragment.setCallback(this);

        // Takes the shared KosafJavaScript instance here, but initWebView later replaces this
        // field with a new instance bound to this activity, and that new one is registered on the
        // WebView.
        mKosafJavaScript = KosafJavaScript.getInstance();
        webConnector = new KosafWebConnector(webHandler);

        Log.d("XSFM:Web", "Auth-ID  :: " + KosafConfig.sid);

        // Reads or creates the persistent installation identifier; a failure to read or write it
        // throws and stops onCreate.
        uuid = GetDevicesUUID(this);
        Log.d("UUID=", uuid);

        androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        new SummonXecure(MainActivity.this).execute();

        initWebView();
        initMenu();
        initIVR();
        initKeypad();

    }

    /**
     * Returns the identifier kept in the INSTALLATION file. On first run it creates the file with
     * a random UUID, so the same value comes back on every later launch until the app's files are
     * cleared. Any IOException is rethrown unchecked.
     */
    private String GetDevicesUUID(Context mContext) {
        final File installation = new File(mContext.getFilesDir(), INSTALLATION);
        try {
            if (!installation.exists())
                writeInstallationFile(installation);

            sID = readInstallationFile(installation);

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return sID;
    }


    /**
     * Reads the whole file into one array sized by its length and decodes it with the platform
     * default charset; for a file written by writeInstallationFile, that is the 36-character UUID
     * text.
     */
    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    /**
     * Writes a fresh random UUID in its hyphenated 8-4-4-4-12 hex form with no trailing newline,
     * so the reader gets back exactly that text.
     */
    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Marks the app as active in shared preferences each time the screen becomes visible.
        kosafPreferences.edit().putString("is_active", "true").apply();

        KosafUtil.getAdid(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Forwards the lifecycle call to the WebView by reflection; any failure, including
        // mWebView still being null, is printed and ignored.
        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onResume", (Class[]) null)
                    .invoke(mWebView, (Object[]) null);
        } catch(Exception e) {
            e.printStackTrace();
        }

        // The handler is only notified while its timer is running; OffTimeHandler defines what the
        // code means.
        if (offTimeHandler.getIsRunning()) offTimeHandler.sendEmptyMessage(8708);

        // Shows a long toast when KosafUtil reports the network unreachable; nothing else is
        // blocked.
        if (!KosafUtil.isAccessible(MainActivity.this)) {
            Toast.makeText(MainActivity.this, getString(R.string.txt_disconnected_internet), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(mWebView, (Object[]) null);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("XSFM", "Main Stopped");

        if (offTimeHandler.getIsRunning()) offTimeHandler.sendEmptyMessage(8707);

    }

    @Override
    protected void onDestroy() {
        Log.d("XSFM", "Main Destroyed");

        // Disposing of the subscriptions stops pending upload callbacks, so they do not touch the
        // dialogs or the WebView after this activity is destroyed.
        if (!compositeDisposable.isDisposed())
            compositeDisposable.dispose();

        // Closes the loading dialog only when the activity is really finishing, not when it is
        // recreated for a configuration change.
        if (isFinishing()) DialogUtil.loadingEnd(MainActivity.this);

        // Resets the static flags so the next MainActivity starts as a first run; initWebView
        // reads initToken and sets it back to false.
        KosafConfig.firstRunFlag = true;
        KosafConfig.initToken = true;

        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();

        // Stops IxSecureManagerHelper for this activity after the normal finish.
        IxSecureManagerHelper.getInstance().stop(MainActivity.this);
    }

    /**
     * Does not call super, so the back key never closes the activity directly. Instead it calls
     * the page function named by strBackKeyCallBack with the web view id, e.g.
     * nativeBackPressed('<id>'), and the page decides what happens.
     */
    @Override
    public void onBackPressed() {
        KosafConfig.instance();

        goToUrlByJavaScript(strBackKeyCallBack + "('" + KosafConfig.WEB_VIEW_ID + "')");
    }

    /**
     * Dispatches returning activities by request code and reports each result to the page through
     * KosafConfig.WEB_VIEW_SCRIPT_CALLBACK. The upload branches set uploadMode and hand off to
     * UploadFileTask or uploadFile. Request codes not listed here are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        KosafConfig.instance();
        isBusy = false;

        // Defaults used by the result_value branches; _status stays error unless the 8213 parse
        // succeeds.
        String _param = "";
        String _status = "error";
        String _msg = "";

        switch (requestCode) {
            // Keypad result: an empty password only shows a toast and returns without calling the
            // page back.
            case 50000:
                if (resultCode == RESULT_OK) {

                    mUserPw = aXKEditText.getText().toString();
                    aE2ESessionID = aXKEditText.getE2ESessionID();
                    aE2EToken = aXKEditText.getE2EToken();
                    aPackedIndex = aXKEditText.getDataE2E();

                    if (mUserPw.equals("")) {
                        Toast.makeText(MainActivity.this, getString(R.string.txt_no_input), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    goToUrlByJavaScript(KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "(" + toJsString(aE2ESessionID) + ", " + toJsString(aE2EToken) + ", " + toJsString(aPackedIndex) + ")");

                } else if (resultCode == 200000) {

                    // A result code of 200000 shows the no-index toast; any other non-OK code does
                    // nothing.
                    Toast.makeText(this, getString(R.string.txt_no_index), Toast.LENGTH_SHORT).show();
                }
                break;

            case 8209:
                if (resultCode == RESULT_OK) {

                    uploadMode = "gallery";
                    Uri originUri = data.getData();

                    try {
                        Log.d("XSFM", "Mode    :: " + uploadMode);

                        // The bitmap itself is discarded; loading it makes an unreadable image
                        // throw IOException, which skips the upload in the catch below.
                        MediaStore.Images.Media.getBitmap(getContentResolver(), originUri);

                        String[] filePathColumn = { MediaStore.Images.Media.DATA };

                        // Looks up the picked image's row and uses its MediaStore DATA column as a
                        // file path. A missing column throws IllegalArgumentException, which is
                        // caught, and an empty cursor starts no upload.
                        Cursor cursor = null;
                        if (originUri != null) {
                            cursor = getContentResolver().query(Uri.parse(originUri.toString()), null, null, null, null);
                        }

                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    filePathUri = Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow(filePathColumn[0])));
                                    fileName = filePathUri.getLastPathSegment();

                                    // Runs only after filePathUri and fileName have been set for
                                    // this pick.
                                    new UploadFileTask(MainActivity.this).execute();
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                    } catch (IOException | NullPointerException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 8210:    //카메라 촬영 성공
                if (resultCode == RESULT_OK) {

                    uploadMode = "camera";
                    Log.d("XSFM", "Mode    :: " + uploadMode);

                    try {

                        // Broadcasts a media scan for the captured file before the upload, so the
                        // photo appears in the device gallery.
                        gallerySync();

                        // The temp file's absolute path becomes filePathUri, so fileName is the
                        // file's own name, e.g. /x/y/IMG.jpg gives IMG.jpg.
                        filePathUri = Uri.parse(cameraTempFile.getAbsolutePath());
                        fileName = filePathUri.getLastPathSegment();

                        new UploadFileTask(MainActivity.this).execute();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {  //카메라 촬영 취소

                    // The field is cleared only when deletion succeeds; if the file survives, the
                    // reference is kept.
                    if (cameraTempFile != null) {
                        Toast.makeText(MainActivity.this, "취소되었습니다.", Toast.LENGTH_SHORT).show();

                        if (cameraTempFile.exists()) {
                            if (cameraTempFile.delete()) {
                                Log.d("XSFM", cameraTempFile.getAbsolutePath() + " 삭제 성공");
                                cameraTempFile = null;
                            }
                        }
                    }
                }
                break;

            case 8211: //파일 선택기를 통해 파일 선택
                if (resultCode == RESULT_OK) {

                    uploadMode = "file";
                    Uri originUri = data.getData();

                    // uploadFile performs the size checks and the upload itself.
                    uploadFile(originUri);
                }
                break;

            // Passes the returned result_value to the page, or an empty string when the result is
            // cancelled or carries no data. If the extra is absent, toJsString turns null into the
            // text "null".
            case 8212:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        _param = data.getStringExtra("result_value");
                        goToUrlByJavaScript(KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "(" + toJsString(_param) + ")");
                    } else {
                        _param = "";
                        goToUrlByJavaScript(KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "('" + _param + "')");
                    }
                } else {
                    _param = "";
                    goToUrlByJavaScript(KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "('" + _param + "')");
                }
                break;

            case 8213:  //OnePass 인증
                // Expects result_value to be JSON with a param object holding status,
                // npssUserKeyVal, intfToken and optionally msg; any missing field stays empty.
                if (resultCode == RESULT_OK && data != null) {
                    _param = data.getStringExtra("result_value");
                    String _npssUserKeyVal = "";
                    String _intfToken = "";
                    try {
                        JSONObject objResult = new JSONObject(_param.trim());
                        JSONObject jobject = objResult.getJSONObject("param");

                        // 처리 도중 오류가 나면 상태는 "error"로 남는다
                        String status = "error";
                        if(jobject.has("status"))
                            status = jobject.getString("status");
                        if(jobject.has("npssUserKeyVal"))
                            _npssUserKeyVal = jobject.getString("npssUserKeyVal");
                        if(jobject.has("intfToken"))
                            _intfToken = jobject.getString("intfToken");

                        // A fail or error status, or an empty key or token, counts as failure, and
                        // msg falls back to the fixed Code 2004 text. The status is still passed
                        // on unchanged, so status success with an empty intfToken sends success
                        // together with the fallback message.
                        if ("fail".equals(status) || "error".equals(status) || "".equals(_npssUserKeyVal) || "".equals(_intfToken)) {
                            if (jobject.has("msg"))
                                _msg = jobject.getString("msg");
                            else
                                _msg = "처리중 오류가 발생 했습니다.(Code : 2004)";

                        }else{
                            Log.d("OnePass Login", "npssUserKeyVal : " + _npssUserKeyVal);
                        }

                        _status = status;
                    } catch (Exception e) {
                        // Invalid JSON or a missing param object leaves _status as error and sends
                        // a generic message.
                        _msg = "처리중 오류가 발생했습니다.";
                    }

                    // Four quoted arguments: status, key, token and message.
                    String _retStr = toJsString(_status) + ", " + toJsString(_npssUserKeyVal) + ", " + toJsString(_intfToken) + ", " + toJsString(_msg);

                    goToUrlByJavaScript(KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "(" + _retStr + ")");
                    break;
                }

                // Reached only when the result is not OK or has no data; the page then receives
                // one empty string instead of four arguments.
                goToUrlByJavaScript(KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "('" + _param + "')");
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Appends two zeros to the request code: CAMERA_REQUEST 1 becomes 100, CERT_IMPORT_REQUEST
        // 2 becomes 200, and REQUEST_READ_PHONE_STATE 1000 becomes 100000.
        int request_code = Integer.parseInt(String.valueOf(requestCode) + "00");

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array, which Android delivers when a request is interrupted, skips
        // both the grant message and the denial dialogs.
        if (grantResults.length > 0) {
            boolean flag = true;

            // A single denied permission is enough to treat the whole request as denied.
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    flag = false;
                    break;
                }
            }

            if (flag) {
                permissionHandler.sendEmptyMessage(request_code);

            } else {
                // Only camera and certificate requests get a denial dialog; a denied request with
                // code 1000 shows nothing.
                switch (requestCode) {
                    case CAMERA_REQUEST:
                        DialogUtil.showOkDialog(MainActivity.this,
                                "",
                                getString(R.string.txt_camera_permission_request),
                                true,
                                (dialog, which) -> dialog.cancel()
                        );
                        break;

                    case CERT_IMPORT_REQUEST:
                    case CERT_LIST_REQUEST:
                        DialogUtil.showOkDialog(MainActivity.this,
                                "",
                                getString(R.string.txt_cert_permission_request),
                                true,
                                (dialog, which) -> dialog.cancel()
                        );
                        break;
                }
            }
        }

        // Request Phone State 작업 부분
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // This check does not depend on the request code: the SDK starts when this result
            // grants both phone permissions and ARS_AGREE is true. A result that carries only one
            // of them, as from showPermissionMessage's single-permission requests, does not start
            // it.
            boolean hasPhoneStatePermission = false;
            boolean hasPhoneNumbersPermission = false;


            for (int i=0; i<permissions.length; i++) {
                String per = permissions[i];

                if (per.equals(Manifest.permission.READ_PHONE_STATE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    hasPhoneStatePermission = true;
                }

                if (per.equals(Manifest.permission.READ_PHONE_NUMBERS) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    hasPhoneNumbersPermission = true;
                }

            }

            if (hasPhoneNumbersPermission && hasPhoneStatePermission
                    && Boolean.parseBoolean(kosafPreferences.getString("ARS_AGREE", "false"))
            ) {
                LauncherLinker mLinker = new LauncherLinker(getApplicationContext(), this);
                mLinker.initPririraSDK("kosaf", PririraConstants.PRIRIRA_PRODUCTION_SERVER);
            }
        }

        else {
            boolean hasPhoneStatePermission = false;

            // Below R, only READ_PHONE_STATE is needed; the preference is checked both in the loop
            // and after it, with the same outcome.
            for (int i=0; i<permissions.length; i++) {
                String per = permissions[i];

                if (per.equals(Manifest.permission.READ_PHONE_STATE) && grantResults[i] == PackageManager.PERMISSION_GRANTED
                        && Boolean.parseBoolean(kosafPreferences.getString("ARS_AGREE", "false"))
                ) {
                    hasPhoneStatePermission = true;
                }

            }

            if (hasPhoneStatePermission && Boolean.parseBoolean(kosafPreferences.getString("ARS_AGREE", "false"))) {
                LauncherLinker mLinker = new LauncherLinker(getApplicationContext(), this);
                mLinker.initPririraSDK("kosaf", PririraConstants.PRIRIRA_PRODUCTION_SERVER);
            }
        }

    }

    /**
     * Handles VIEW intents delivered to the running activity; the URI's scheme prefix decides
     * which page function runs.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.e("XSFM", "on NEW INTENT !!");

        if (intent == null) {
            return;
        }

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();

            if (uri != null) {
                Log.e("XSFM", "URI   :: " + uri.toString());

                // A result query parameter of success or cancel maps to its own function; any
                // other value, or no parameter at all, calls doNoteProcess.
                if (String.valueOf(uri).startsWith("kosaf-isp")) {

                    String result = uri.getQueryParameter("result");

                    if ("success".equals(result)) {
                        goToUrlByJavaScript("doPostProcess();");

                    } else if ("cancel".equals(result)) {
                        goToUrlByJavaScript("doCancelProcess();");

                    } else {
                        goToUrlByJavaScript("doNoteProcess();");
                    }

                } else if (String.valueOf(uri).startsWith("kosaf-transfer")) {

                } else if (String.valueOf(uri).startsWith("kosaf-paypin")) {
                    // kosaf-paypin always continues with doPostProcess; kosaf-transfer and
                    // kosaf-paynow URIs match their branches but make no call.
                    goToUrlByJavaScript("doPostProcess();");

                } else if (String.valueOf(uri).startsWith("kosaf-paynow")) {

                }
            }
        }
    }

    /**
     * Does not call super, so a user interaction runs neither this class's code nor any base-class
     * handling.
     */
    @Override
    public void onUserInteraction() {
    }

    @Override
    public void success() {
        KosafConfig.instance();

        // A missing SIMPLE_LOGIN_TYPE is treated as an empty string, so the equals call below
        // never runs on null.
        String simpleLoginType = kosafPreferences.getString("SIMPLE_LOGIN_TYPE", null);
        if(simpleLoginType == null) simpleLoginType = "";

        // During a simple login with stored type F, the stored SIMPLE_LOGIN_KEY goes back to the
        // page. In every other case the success counts as enrollment: it switches the stored login
        // type to fingerprint and reports 'true'.
        if(isSimpleLogin && simpleLoginType.equals("F")){
            goToUrlByJavaScript(KosafConfig.WEB_VIEW_SCRIPT_CALLBACK +  "(" + toJsString(kosafPreferences.getString("SIMPLE_LOGIN_KEY", "")) + ")");
        }else{
            // Each apply commits the edits made so far on the same editor, so all three values end
            // up stored.
            SharedPreferences.Editor editor = kosafPreferences.edit();
            editor.putString("SIMPLE_LOGIN_TYPE", "F").apply();
            editor.putString("SIMPLE_PASSWORD_FINGER_YN", "Y").apply();
            editor.putString("SIMPLE_PASSWORD_PIN_YN", "N").apply();
            goToUrlByJavaScript(KosafConfig.WEB_VIEW_SCRIPT_CALLBACK +  "('true')");
        }

        isSimpleLogin = false;
    }

    @Override
    public void fail() {
        KosafConfig.instance();
        // Reports 'false' to the page; resetting isSimpleLogin afterwards makes the next prompt
        // start fresh.
        goToUrlByJavaScript(KosafConfig.WEB_VIEW_SCRIPT_CALLBACK +  "('false')");

        isSimpleLogin = false;
    }

    @Override
    public void recvLauncherResult(int resultCode, String resultMsg) {
        // PririRa 결과 수신 Listener

        Log.d("XSFM:PririRa", "Result   :: " + resultCode);
        // The launcher result is only logged; nothing reaches the page.
        Log.d("XSFM:PririRa", "Message  :: " + resultMsg);

    }

    private void sendCheckSessionTime() {
        // Formats the current Asia/Seoul time as a 14-digit yyyyMMddHHmmss string, whatever the
        // device time zone, and passes it to the page's checkSessionTime.
        String dateTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul")).getTime());
        String JS = String.format("checkSessionTime('%s');", dateTime);

        Log.d("XSFM", JS);

        goToMenuByJavaScript(JS);
    }

    public MenuLeftContentFragment getMenuFragment() {
        // Returns the drawer's menu fragment, or null when no fragment with that id is attached.
        return (MenuLeftContentFragment) getSupportFragmentManager().findFragmentById(R.id.menu_fragment);
    }

    private void gallerySync() {
        // Asks the media scanner to index cameraTempFile; expects cameraTempFile to be set
        // already.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = cameraTempFile;
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Checks the picked content's size on the main thread, then posts its bytes from an IO thread
     * to the fileupload2 endpoint and returns the server's file fields to the page. Failures end
     * in an OK dialog instead of a page callback.
     */
    private void uploadFile(Uri originUri) {
        KosafConfig.instance();

        // 파일 이름과 크기 확인 (최대 10MB)
        try (Cursor cursor = getContentResolver().query(originUri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {

                // DISPLAY_NAME supplies fileName, which the upload later splits into a base name
                // and an extension.
                fileName = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));

                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                // A provider that reports no size blocks the upload, since the 10 MB limit cannot
                // then be checked.
                String size = !cursor.isNull(sizeIndex) ? cursor.getString(sizeIndex) : null;

                if (size == null) {
                    DialogUtil.showOkDialog(MainActivity.this,
                            "",
                            "파일 크기를 가져오지 못하여 파일 전송을 할 수 없습니다.",
                            true,
                            (dialog, which) -> dialog.cancel()
                    );
                    return;
                }

                // 10485760 bytes is 10 × 1024 × 1024; a file of exactly that size is still
                // accepted, because the test is strictly greater than.
                if (Long.parseLong(size) > 10485760L) {
                    DialogUtil.showOkDialog(MainActivity.this,
                            "",
                            String.format("허용된 파일 사이즈(%s)를 초과하였습니다.", KosafUtil.formatFileSize(MainActivity.this, 10485760L)),
                            true,
                            (dialog, which) -> dialog.cancel()
                    );
                    return;
                }
            }

        } catch (Exception e) {

            // Query or parse failures, such as a non-numeric size, stop here before the loading
            // dialog opens.
            e.printStackTrace();

            DialogUtil.showOkDialog(MainActivity.this,
                    "",
                    "파일 정보를 가져오지 못하여 파일 전송을 할 수 없습니다.",
                    true,
                    (dialog, which) -> dialog.cancel()
            );
            return;
        }

        // Both the success handler and the error handler close the loading dialog opened here.
        DialogUtil.loadingStart(this, 1);

        // The callable returns the raw response text, or null after any exception, and a null
        // result ends in the error handler below.
        Disposable disposable = Observable.fromCallable(() -> {
                    InputStream inputStream = null;
                    HttpURLConnection connection = null;
                    String result = null;

                    // 첨부파일 업로드 작업
                    try {
                        inputStream = getContentResolver().openInputStream(originUri);

                        Log.d("XSFM", "content URI  :: " + originUri.toString());

                        // For example, report_1.pdf gives report_1 and pdf, README gives README
                        // and an empty extension, and .pdf gives an empty base name and pdf.
                        int lastIdx = fileName.lastIndexOf(".");    //파일 이름에서 확장자 잘라내기
                        String fileNm = lastIdx >= 0 ? fileName.substring(0, lastIdx) : fileName;
                        String encFileEx = lastIdx >= 0 ? fileName.substring(lastIdx + 1) : "";

                        String SDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());

                        // A base name with any other character, such as a space or non-Latin
                        // letters, is replaced by the local 14-digit timestamp; an empty base name
                        // has nothing to match and stays empty.
                        Pattern pattern = Pattern.compile("[^A-Za-z0-9_]");
                        Matcher matcher = pattern.matcher(fileNm);
                        boolean check = matcher.find();   //영문, 숫자, _ 이외의 문자가 있으면 true

                        if (check) {
                            fileNm = SDate;
                        }

                        // The name now holds only letters, digits and underscores, which
                        // URLEncoder leaves as they are.
                        String encFileName = URLEncoder.encode(new String(fileNm.getBytes(StandardCharsets.UTF_8)), "UTF-8");

                        Log.e("XSFM", "fileName     :: " + fileName);
                        Log.e("XSFM", "fileNm       :: " + fileNm);
                        Log.e("XSFM", "encFileName  :: " + encFileName);
                        Log.e("XSFM", "fileDate     :: " + SDate);
                        Log.e("XSFM", "encFileEx    :: " + encFileEx);

                        // Five path segments follow fileupload2, in this order: type, path,
                        // customer number, encoded name and extension.
                        String serverURL = KosafConfig.API_SERVER + "/bicns/native/fileupload2/" + uploadImageType + "/" + uploadImagePath + "/" + uploadImageCustNo + "/" + encFileName + "/" + encFileEx;

                        URL url = new URL(serverURL);

                        connection = (HttpURLConnection) url.openConnection();

                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        connection.setUseCaches(false);
                        connection.setRequestMethod("POST");

                        connection.setRequestProperty("Connection", "Keep-Alive");
                        // The body is the raw file bytes, not a multipart form.
                        connection.setRequestProperty("Content-Type", "application/octet-stream");

                        DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

                        int bufferSize = 1024;

                        byte[] buffer = new byte[bufferSize];
                        // Copies in 1024-byte chunks until read returns -1; a null stream sends an
                        // empty body.
                        int bytesRead = inputStream != null ? inputStream.read(buffer, 0, bufferSize) : 0;

                        while (bytesRead > 0) {
                            outputStream.write(buffer, 0, bytesRead);
                            bytesRead = inputStream.read(buffer, 0, bufferSize);
                        }

                        if(inputStream != null) inputStream.close();

                        outputStream.flush();

                        // Reading the response waits for the server's reply; each byte is appended
                        // as one char, and the whole text becomes the result.
                        InputStream in = connection.getInputStream();
                        StringBuilder response = new StringBuilder();

                        int ch;
                        while ((ch = in.read()) != -1) {
                            response.append((char) ch);
                        }

                        result = response.toString();

                        in.close();
                        outputStream.close();

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closes the stream in case an exception skipped the earlier close, and
                        // always disconnects.
                        if (inputStream != null) {
                            try { inputStream.close(); } catch (IOException ignored) { }
                        }
                        if (connection != null) connection.disconnect();
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( res -> {
                            // The reply is parsed in three layers: an outer object whose body
                            // string is JSON, whose response string is in turn JSON holding the
                            // file fields. A missing layer becomes an empty string, which fails to
                            // parse and leads to the failure dialog.
                            try {
                                JSONObject objResult = new JSONObject(res.trim());

                                String body = objResult.has("body") ? objResult.getString("body") : "";
                                JSONObject objBody = new JSONObject(body);

                                String response = objBody.has("response") ? objBody.getString("response") : "";
                                JSONObject objResponse = new JSONObject(response);

                                // The server's fileName replaces the local one when present, and
                                // it is sent to the page together with the original name, size and
                                // save path.
                                if (objResponse.has("fileName")) fileName = objResponse.getString("fileName");
                                String oriFileName = objResponse.has("oriFileName") ? objResponse.getString("oriFileName") : "";
                                String fileSize = objResponse.has("fileSize") ? objResponse.getString("fileSize") : "";
                                String fileSavePathNm = objResponse.has("fileSavePathNm") ? objResponse.getString("fileSavePathNm") : "";

                                goToUrlByJavaScript(KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "(" + toJsString(fileName) + ", " + toJsString(oriFileName) + ", " + toJsString(fileSize) + ", " + toJsString(fileSavePathNm) + ")");

                                DialogUtil.loadingEnd(MainActivity.this);

                            } catch (Exception e) {
                                e.printStackTrace();
                                DialogUtil.loadingEnd(MainActivity.this);
                                DialogUtil.showOkDialog(MainActivity.this,
                                        "",
                                        "파일 전송을 실패하였습니다.",
                                        true,
                                        (dialog, which) -> dialog.cancel()
                                );
                            }
                        },
                        throwable -> {
                            // 업로드 결과가 없으면 (null) 전송 실패로 처리
                            throwable.printStackTrace();
                            DialogUtil.loadingEnd(MainActivity.this);
                            DialogUtil.showOkDialog(MainActivity.this,
                                    "",
                                    "파일 전송을 실패하였습니다.",
                                    true,
                                    (dialog, which) -> dialog.cancel()
                            );
                        }
                );

        compositeDisposable.add(disposable);
    }

    /**
     * Opens a URL that the WebView hands over in another app. Returns true when a launch or a
     * market search was started, and false when the URL cannot be parsed or no activity accepts
     * it.
     */
    public boolean callApp(String url) {
        Intent intent;

        try {
            // URI_INTENT_SCHEME parses intent: URLs including their package and extras; clearing
            // the selector means only the parsed intent itself is resolved.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.setSelector(null);
            Log.e("XSFM", "intent getScheme     :: " + intent.getScheme() );
            Log.e("XSFM", "intent getDataString :: " + intent.getDataString() );

        } catch (URISyntaxException ex) {
            Log.e("XSFM", "Browser Bad URI [" + url + "]    :: " + ex.getMessage());
            return false;
        };

        try {
            // For an intent URL that no installed app resolves, a market search by the URL's
            // package opens instead. The method returns true in that case even when the URL names
            // no package and nothing opens.
            if (url.startsWith("intent")) { // APP 으로 어떻게 갈것인가 작업을 하는 부분
                if (getPackageManager().resolveActivity(intent, 0) == null) {
                    // 결과값이 없다? 그렇다면 앱이 설치 되어 있지 않기 때문에 설치하는 루틴을 수행합니다.

                    if("com.kbcard.cxh.appcard".equals(intent.getPackage())) { //KB국민카드 앱카드 예외처리
                        // This one package name is retried under a second package before the
                        // market fallback; if the second one resolves, it is launched like any
                        // other resolved app.
                        intent.setPackage("com.kbcard.kbkookmincard");

                        if(getPackageManager().resolveActivity(intent, 0) == null){
                            String packagename = intent.getPackage();
                            if (packagename != null){
                                Uri uri = Uri.parse("market://search?q=pname:" + packagename);
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            }
                            return true;
                        }else{
                            // Adding BROWSABLE and dropping the component limits the launch to
                            // activities that accept browsable intents.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                        }

                    }else{
                        String packagename = intent.getPackage();
                        if (packagename != null){
                            Uri uri = Uri.parse("market://search?q=pname:" + packagename);
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                        return true;
                    }

                }else{
                    // 결과가 있을경우 실제 어플로 이동을 시키면 됩니다.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                }

                try {
                    // A request code of -1 asks for no result; the boolean that
                    // startActivityIfNeeded returns is ignored, and the method returns true.
                    startActivityIfNeeded(intent, -1);
                    return true;

                } catch (ActivityNotFoundException e){
                    return false;

                }

            }else{ // intent 스킴이 아닌 URL 은 그대로 호출
                // Any other URL, e.g. tel: or https:, opens through ACTION_VIEW; when no app
                // handles it, the ActivityNotFoundException is caught below and false is returned.
                Uri uri = Uri.parse(url);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                return true;
            }

        } catch (ActivityNotFoundException e) {
            Log.e("XSFM", "Error    :: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    private void initKeypad() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sends a mask character for each change that adds text and an empty value for
                // each change that removes text. For example, typing one key gives before 0 and
                // count 1 and inserts '*'; a same-length replacement sends nothing.
                if (before < count) {
                    goToUrlByJavaScript("insertSecKeyPadVal('*')");
                }

                if (before > count) {
                    goToUrlByJavaScript("insertSecKeyPadVal('')");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };

        // Builds the field in code and configures it once, with a qwerty keypad of length 10 and
        // the E2E URL set; the page can reconfigure it later through inputPassword.
        aXKEditText = new XKEditText(this);
        aXKEditText.setXKViewType(1);
        aXKEditText.setLayoutIdentifier(R.id.drawer_layout);
        aXKEditText.addTextChangedListener(textWatcher);
        aXKEditText.setTopViewOnOff(false);
        aXKEditText.setSubTitle(getString(R.string.password));
        aXKEditText.setEditHint("");

        inputPassword("qwerty", 10, true);
    }

    /**
     * Reconfigures the keypad field on the UI thread, so callers on other threads can use it. A
     * maxLen of zero or less means 256; only the inputType number, in any letter case, selects
     * type 0, and everything else, null included, selects 1.
     */
    public void inputPassword(String inputType, int maxLen, boolean e2eEnabled) {
        runOnUiThread(() -> {
            if (e2eEnabled) {
                KosafConfig.instance();
                aXKEditText.setE2EURL(KosafConfig.KEYPAD_E2E_URL);
            }

            if (maxLen > 0) { //비밀번호 입력 자릿수
                aXKEditText.setXKKeypadMaxLength(maxLen);
            } else {
                aXKEditText.setXKKeypadMaxLength(256);
            }

            // 0: 숫자 키패드, 1: 쿼티 키패드
            if (inputType != null && inputType.equalsIgnoreCase("number")) {
                aXKEditText.setXKKeypadType(0);
            } else {
                aXKEditText.setXKKeypadType(1);
            }

            // The timeout dialog interface is installed whenever the field holds a non-empty E2E
            // URL, including one set by an earlier call with e2eEnabled true.
            if (aXKEditText.getE2EURL() != null && !aXKEditText.getE2EURL().equals("")) {
                XKKeypadCustomInterface customInterface = context -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(getString(R.string.keypad_session_timeout));
                    // Pressing OK cancels the keypad input.
                    builder.setPositiveButton(getString(R.string.txt_ok), (dialog, id) -> aXKEditText.inputCancel());

                    // The dialog is skipped when the keypad's activity is already finishing.
                    if (!((Activity) context).isFinishing()) {
                        builder.create().show();
                    }
                };

                aXKEditText.setXKKeypadCustomInterface(customInterface);
            }
        });
    }

    /**
     * Starts the SDK at launch only when ARS_AGREE is true and checkPermission finds everything
     * granted. Otherwise checkPermission requests the missing permissions, and
     * onRequestPermissionsResult starts the SDK once they are granted. Setup errors are only
     * logged.
     */
    private void initIVR() {
        // ARS 가입 합의 여부 확인
        if(Boolean.parseBoolean(kosafPreferences.getString("ARS_AGREE", "false"))) {
            try {
                // 권한이 있으면 PririRa 초기화
                if (checkPermission()) {
                    LauncherLinker mLinker = new LauncherLinker(getApplicationContext(), this);
                    mLinker.initPririraSDK("kosaf", PririraConstants.PRIRIRA_PRODUCTION_SERVER);
                }

            } catch (Exception e) {
                Log.e("XSFM:PririRa", "LauncherLineError    :: " + e.getMessage());
            }
        }
    }

    /**
     * Returns true only when every permission needed on this Android version is granted:
     * READ_PHONE_STATE below R, plus READ_PHONE_NUMBERS from R, plus POST_NOTIFICATIONS from
     * TIRAMISU. When something is missing, it shows rationale dialogs where Android asks for them,
     * requests the set with code 1000 and returns false.
     */
    private boolean checkPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_DENIED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                // Several rationale dialogs can open at once, one for each permission that needs a
                // rationale.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    showPermissionMessage("READ_PHONE_STATE");
                }

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_NUMBERS)) {
                    showPermissionMessage("READ_PHONE_NUMBERS");
                }

                // If POST_NOTIFICATIONS needs a rationale, no batch request is made; the dialog's
                // button then requests that permission alone.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    showPermissionMessage("POST_NOTIFICATIONS");
                    return false;
                } else {
                    ActivityCompat.requestPermissions(this, new String[] {
                            Manifest.permission.POST_NOTIFICATIONS,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_PHONE_NUMBERS,
                    }, REQUEST_READ_PHONE_STATE);
                    return false;
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    showPermissionMessage("READ_PHONE_STATE");
                }

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_NUMBERS)) {
                    showPermissionMessage("READ_PHONE_NUMBERS");
                }

                ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_PHONE_NUMBERS,
                }, REQUEST_READ_PHONE_STATE);
                return false;
            }
        }

        else {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    showPermissionMessage("READ_PHONE_STATE");
                }
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE }, REQUEST_READ_PHONE_STATE);
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the same title and message for every permission and, when OK is tapped, requests only
     * the named permission with code 1000. READ_PHONE_NUMBERS has no branch, so its dialog
     * requests nothing.
     */
    private void showPermissionMessage(String PermissionName) {
        new android.app.AlertDialog.Builder(this)
                .setTitle("Read phone state")
                .setMessage("this app requires the permission to read phone state to continue")
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(PermissionName.equalsIgnoreCase("READ_PHONE_STATE")) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
                        }else if(PermissionName.equalsIgnoreCase("POST_NOTIFICATIONS")){
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_READ_PHONE_STATE);
                        }else if(PermissionName.equalsIgnoreCase("READ_EXTERNAL_STORAGE")){
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_PHONE_STATE);
                        }else if(PermissionName.equalsIgnoreCase("WRITE_EXTERNAL_STORAGE")){
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_READ_PHONE_STATE);
                        }
                    }
                }).create().show();
    }

    /**
     * Must run before any static goTo helper, since it assigns mWebView.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        KosafConfig.instance();

        // WebViewClient 초기화 및 로딩 -----------------------------------------------------------------------------------------
        KosafWebViewClient mKosafWebViewClient = new KosafWebViewClient(this);
        KosafWebChromeClient mKosafWebChromeClient = new KosafWebChromeClient(this);
        // This new instance, bound to the activity, is the object that pages reach as
        // CallKosafApp.
        mKosafJavaScript = new KosafJavaScript(this);

        // 웹뷰 초기화
        mWebView = findViewById(R.id.webview);

        WebSettings settings = mWebView.getSettings();

        settings.setJavaScriptEnabled(true);
        // With multiple windows and script-opened windows allowed, window creation is handed to
        // KosafWebChromeClient.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setSupportMultipleWindows(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        // An https page may not load http resources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Cached content is used even when stale, with the network as fallback; the clearCache
        // calls empty the cache on each start.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        mWebView.addJavascriptInterface(mKosafJavaScript, "CallKosafApp");
        mWebView.clearCache(true);

        if (KosafConfig.WEB_DEBUGGING_ENABLE) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Fixes text zoom at 100%, so the system font size does not rescale the page.
        mWebView.getSettings().setTextZoom(100);
        mWebView.setWebChromeClient(mKosafWebChromeClient);
        mWebView.setWebViewClient(mKosafWebViewClient);

        mWebView.clearCache(true);

        if (KosafConfig.WEB_DEBUGGING_ENABLE) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // 렌더러 프로세스 우선순위 설정
        mWebView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        // The token is always appended. initToken is only cleared here, and onDestroy sets it back
        // to true.
        String tokenParam = "t=" + KosafConfig.stoken;
        if (KosafConfig.initToken) {
            KosafConfig.initToken = false;
        }
        // Loads, for example, <API_SERVER>/index.do?t=<stoken>.
        mWebView.loadUrl(KosafConfig.API_SERVER + "/index.do?" + tokenParam);
    }

    /**
     * Each opening of the drawer refreshes the menu fragment; syncState is posted so that it runs
     * after the layout pass.
     */
    private void initMenu() {

        mDrawerLayout = findViewById(R.id.drawer_layout);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

            @SuppressLint({"NewApi", "UseRequireInsteadOfGet"})
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getMenuFragment().onRefresh();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);

        mDrawerLayout.post(() -> mDrawerToggle.syncState());
    }

    // 메뉴 화면으로 전환 시 사용
    public void goToMenu(String url) {
        // Calls the page's mo_goToMenu with the url as a quoted string.
        mWebView.loadUrl("javascript:mo_goToMenu(" + toJsString(url) + ")");
    }

    private static String toJsString(String value) {
        return JSONObject.quote(String.valueOf(value))
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    // 파라미터 없이 URL 호출하는 경우 사용
    public static void goToUrl(String url) {
        // Loads the URL as it is; like the other static helpers, it needs mWebView from
        // initWebView.
        mWebView.loadUrl(url);
    }

    // 파라미터 같이 URL 호출하는 경우 사용
    public static void goToUrl(String url, String param) {
        // Posts param as the request body, encoded with the platform default charset.
        mWebView.postUrl(url, param.getBytes());
    }

    // 메뉴 화면에서 요청 후 결과 전송 시 사용
    public void goToMenuByJavaScript(String jscript) {
        // Same as goToUrlByJavaScript, because menu scripts and main-page scripts go to the same
        // WebView.
        goToUrlByJavaScript(jscript);
    }

    // 메인 메뉴 화면에서 요청 후 결과 전송 시 사용
    public static void goToUrlByJavaScript(String jscript) {
        // Runs the script in the current page; callers must quote string values themselves, which
        // the callbacks in this class do with toJsString.
        mWebView.loadUrl("javascript:" + jscript);
    }

    public void closeMenuDrawer() {
        // Closes the start-side drawer without animation.
        mDrawerLayout.closeDrawer(Gravity.START, false);
    }

    public static String getAndroidId() {
        return androidId;
    }

    public static String getUUID() {
        return uuid;
    }

    /**
     * Start and stop always message the handler, while refresh does so only when the timer reports
     * running; OffTimeHandler interprets the codes.
     */
    public void startTimer() {
        offTimeHandler.sendEmptyMessage(8704);
    }
    public void refreshTimer() {
        if (offTimeHandler.getIsRunning()) offTimeHandler.sendEmptyMessage(8705);
    }
    public void stopTimer() {
        offTimeHandler.sendEmptyMessage(8706);
    }
}
