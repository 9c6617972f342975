/*
 * Runs a two-step certificate import: the screen first fetches a 12-character authentication code
 * from a certificate-share server and shows it in three groups, and the import button then
 * downloads the matching certificate and key pair(s) and stores them through CertMgr. onStart
 * checks storage permissions and starts getAuthenticationCode. That method uses
 * connectServerThread to create the shared XCSMobileDownload off the UI thread, polls
 * mConnectServerResultFlag, and hands the code to setAuthCode and printScreenAuthCode.
 * importCertificate reuses that same XCSMobileDownload, so the code step has to have connected
 * first. Every outcome goes through ShowAlertDialog, whose OK button calls moveBackScreenIntent to
 * stop workers, release objects and return a result to the caller.
 */
package com.mo.kosaf.ui.external;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.mo.kosaf.R;
import com.mo.kosaf.properties.KosafConfig;
import com.mo.kosaf.properties.XecureConstants;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.util.XSLog;
import com.nortevia.xecurecertshare.client.XCSCertificate;
import com.nortevia.xecurecertshare.client.XCSMobileDownload;
import com.nortevia.xecurecertshare.util.XCSError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ImportCertificateActivity extends Activity {

    private AlertDialog tmpDialog;
    private TextView mAuthenticationCodeView = null;
    private ProgressDialog mProgressDialog = null;
    // 화면 UI의 변경처리를 위한 핸들러
    private Handler mViewControlHandler = null;

    private String mAuthenticationCode = null;

    /**
     * Set to 1 by the connect thread once mXCSMobileDownload exists; the code thread polls it to
     * know when it may call getAuthenticateCode.
     */
    private int mConnectServerResultFlag = 0;
    /**
     * Last outcome category, one of the three constants below, passed on to ShowAlertDialog.
     */
    private int mResultFlag;

    public static final int mImportCertificateID = 7310;
    /**
     * moveBackScreenIntent maps these categories to the result extra; 0 is reserved there for a
     * plain cancel.
     */
    private final int mGetAuthenticateCodeFail = 1;
    private final int mImportCertificateFail = 2;
    private final int mImportCertificateSuccess = 3;

    /**
     * Only a code of exactly this length is shown; 12 characters split into three groups of 4.
     */
    private final int mAuthenticationCodeLength = 12;

    private String mAlertMessage = "";
    private String mProgressDialogMessage = "";
    private String mErrorMessage = "";

    private Thread mImportAuthenticationCodeThread = null;
    private Thread mImportCertificateThread = null;
    private Thread mConnectServerThread = null;
    /**
     * Storage medium id handed to importCert; it is reassigned from mSDCardOnlyUse before every
     * import.
     */
    private int mMediaID = 1401;

    /**
     * DER bytes of the signing certificate and key, and of the KM pair below; an array of length 1
     * or less is treated as absent.
     */
    private byte[] mCertificateDER = null;
    private byte[] mKeyDER = null;
    private byte[] mKMCertificateDER = null;
    private byte[] mKMKeyDER = null;

    private XCSMobileDownload mXCSMobileDownload = null;
    private XCSCertificate mXCSCertificate = null;
    private int mObjectRemoveFlag = 0;

    /**
     * The three 4-character groups filled by setAuthCode and shown by printScreenAuthCode.
     */
    private String mAuthenticationCode1 = null;
    private String mAuthenticationCode2 = null;
    private String mAuthenticationCode3 = null;
    /**
     * ShowAlertDialog and the code thread read the last error code and message from this.
     */
    private XCSError mError = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.certificate_import);

        // Created before anything else because every alert path reads its last error code.
        mError = new XCSError();

        Button mImportCertificateButton = (Button) findViewById(R.id.btn_import_certification);
        // Each press starts a new import worker thread.
        mImportCertificateButton.setOnClickListener(view -> {
            importCertificate();
        });

        Button mCancelButton = (Button) findViewById(R.id.btn_cancel);
        // Both cancel buttons and the back key end with RESULT_CANCELED and no extras.
        mCancelButton.setOnClickListener(view -> moveBackScreenIntent(0));

        ImageButton cancelButton = (ImageButton) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(view -> moveBackScreenIntent(0));
    }

    @Override
    public void onBackPressed() {
        moveBackScreenIntent(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        boolean permissionAccepted = true;
        ArrayList<String> mRequestPermissionNameList = new ArrayList<>();

        // API 33 and above needs only READ_MEDIA_IMAGES; older versions need both external-storage
        // permissions.
        String[] mAndroidPermissionList = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU /* 33 */ ?
                new String[] {
                        Manifest.permission.READ_MEDIA_IMAGES
                } : new String[] {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
        
        for (String str : mAndroidPermissionList) {
            if (ContextCompat.checkSelfPermission(this, str) == PackageManager.PERMISSION_DENIED) {
                mRequestPermissionNameList.add(str);
                permissionAccepted = false;
            }
        }
        // Permissions are not requested here: if any is denied, a toast is shown and the activity
        // finishes without calling setResult, so the caller gets RESULT_CANCELED. onStart runs on
        // every return to the foreground, so a new code is fetched each time.
        if (permissionAccepted == false) {
            Toast.makeText(this, "인증서 가져오기를 위해서 저장소 권한이 활성화되어야 합니다.", Toast.LENGTH_LONG).show();
            finish();
        } else {
            getAuthenticationCode();
        }
    }

    /*
    ########################################################
    # Name			:    ShowProgressDialog
    # Param			:    message
    # Description	:    작업 진행 상황을 보여주는 Progress Dialog를 생성.
    #                message는 Progress Dialog의 메시지
    ########################################################
    */
    private void ShowProgressDialog(String message) {
        // Bound to the looper of the calling thread, which is the UI thread on the onStart path.
        // ShowAlertDialog and printScreenAuthCode post through this handler, and only this method
        // creates it.
        mViewControlHandler = new Handler();

        // Progress Dialog가 생성되지 않았을 경우
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, "", message, true, false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
    }

    /*
    ########################################################
    # Name			:    connectServerThread
    # Param			:
    # Description	:    서버와의 연결을 시도
    ########################################################
    */
    private void connectServerThread() {
        KosafConfig.instance();
        // Building XCSMobileDownload is done on a worker thread. The flag is set afterwards, so
        // any reader that sees 1 can use mXCSMobileDownload.
        mConnectServerThread = new Thread(() -> {
            if (mXCSMobileDownload == null) {
                mXCSMobileDownload = new XCSMobileDownload(KosafConfig.CERTIFICATION_URL);
            }
            mConnectServerResultFlag = 1;
        });
        mConnectServerThread.start();
    }

    /*
    ########################################################
    # Name			:    moveBackScreenIntent
    # Param			:    resultFlag  - 결과구분자
    # Description	:    프로그램 완료 처리
    ########################################################
    */
    private void moveBackScreenIntent(int resultFlag) {
        // Interrupts any worker still running. A sleeping code thread then throws
        // InterruptedException, which its catch handles.
        if (mImportAuthenticationCodeThread != null && mImportAuthenticationCodeThread.isAlive()) {
            mImportAuthenticationCodeThread.interrupt();
        }
        if (mImportCertificateThread != null && mImportCertificateThread.isAlive()) {
            mImportCertificateThread.interrupt();
        }
        if (mConnectServerThread != null && mConnectServerThread.isAlive()) {
            mConnectServerThread.interrupt();
        }
        // Native-side objects are released and the DER arrays are dropped, so the key material is
        // not kept by this activity after it finishes.
        if (mXCSMobileDownload != null) {
            mXCSMobileDownload.releaseObject();
        }
        if (mXCSCertificate != null) {
            mXCSCertificate.releaseObject();
        }
        mXCSMobileDownload = null;
        mXCSCertificate = null;
        mCertificateDER = null;
        mKeyDER = null;
        mKMCertificateDER = null;
        mKMKeyDER = null;

        Intent intent = new Intent();

        // 0 gives RESULT_CANCELED with no intent. Categories 1, 2 and 3 give RESULT_OK with
        // xecure_smart_result_key set to 34, 33 and 32. Any other value gives RESULT_OK with no
        // extra.
        if (resultFlag == 0) {
            setResult(RESULT_CANCELED);
        } else {
            if (resultFlag == mGetAuthenticateCodeFail)
                intent.putExtra("xecure_smart_result_key", 34);
            else if (resultFlag == mImportCertificateFail)
                intent.putExtra("xecure_smart_result_key", 33);
            else if (resultFlag == mImportCertificateSuccess)
                intent.putExtra("xecure_smart_result_key", 32);

            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /*
    ########################################################
    # Name			:    ShowAlertDialog
    # Param			:    message
    #                resultFlag  - 결과구분자
    # Description	:    결과 메시지를 보여주는 Alert Dialog를 생성
    #                message는 메시지창에 보여줄 메시지
    ########################################################
    */
    private void ShowAlertDialog(String message, int resultFlag) {
        // Progress Dialog 해제
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;

        // Two known server error codes replace the caller's message with fixed texts. Any other
        // code keeps the message as given.
        mAlertMessage = message;
        try {
            switch (mError.getLastErrorCode()) {
                case 450409:
                    mAlertMessage = "서버에 연결할 수 없습니다. 잠시 후 다시 시도해주세요.";
                    break;
                case 432009:
                    mAlertMessage = "인증서 내보내기가 정상적으로 처리되지 않았습니다. PC를 확인해주세요.";
                    break;
            }
        } catch (Exception e) {
            XSLog.e(e.toString());
        }
        // Failure messages get an extra line holding the numeric error code. For example, code
        // 450409 shows the connection text followed by "[에러코드: 450409]".
        if (resultFlag != mImportCertificateSuccess) {
            mAlertMessage += "\n";
            mAlertMessage += "[에러코드: " + mError.getLastErrorCode() + "]";

            XSLog.d("Code      :: " + mError.getLastErrorCode());
            XSLog.d("Message   :: " + mError.getLastErrorMessage());
        }

        Log.d("XecureCertShare", "Errmsg      :: " + mAlertMessage);

        // Posted to the handler because callers are worker threads. The isFinishing check keeps a
        // dialog from being shown on an activity that is already closing. The OK button is the
        // only way out and returns resultFlag to the caller.
        mViewControlHandler.post(() -> {
            try {
                AlertDialog alertDialogShow = new AlertDialog.Builder(ImportCertificateActivity.this)
                        .setCancelable(false)
                        .setMessage(mAlertMessage)
                        .setPositiveButton("확인", (dialog, which) -> moveBackScreenIntent(resultFlag))
                        .create();

                if(!isFinishing()) {
                    runOnUiThread(alertDialogShow::show);
                }
            } catch (NullPointerException e) {
                XSLog.e("Exception in alert dialog progress.");
            }
        });
    }

    /*
    ########################################################
    # Name		:    setAuthCode
    # Param		:    authCode -	인증번호
    # Description	:    출력을 위해서 4자리 단위로 나누어 저장
    ########################################################
    */
    private void setAuthCode(String authCode) {
        // Builds groups of 4 characters. For example, "ABCD1234EFGH" becomes "ABCD", "1234" and
        // "EFGH". Characters beyond a 4th group, or a trailing partial group, are not stored.
        String	s2 = "";
        int newLine = 0;
        for (int i = 1; i <= authCode.length(); ++i) {
            char ch = authCode.charAt(i - 1);
            s2 += ch;
            if ( i % 4 == 0 && i !=0 ) {
                if ( newLine == 0 ) mAuthenticationCode1 = s2;
                if ( newLine == 1 ) mAuthenticationCode2 = s2;
                if ( newLine == 2 ) mAuthenticationCode3 = s2;
                ++newLine;
                s2 = "";
            }
        }
    }

    /*
    ########################################################
    # Name		:    printScreenAuthCode
    # Param		:
    # Description	:    setAuthCode()를 통해서 나눈 인증번호를 화면에 출력
    ########################################################
    */
    private void printScreenAuthCode() {

        // Runs on the handler's thread because the caller is the code worker thread and views must
        // be touched on the UI thread.
        mViewControlHandler.post(() -> {
            try {
                mAuthenticationCodeView = (TextView) findViewById(R.id.GetAuthenticationcode_Import1);
                mAuthenticationCodeView.setText(mAuthenticationCode1);
                mAuthenticationCodeView = (TextView) findViewById(R.id.GetAuthenticationcode_Import2);
                mAuthenticationCodeView.setText(mAuthenticationCode2);
                mAuthenticationCodeView = (TextView) findViewById(R.id.GetAuthenticationcode_Import3);
                mAuthenticationCodeView.setText(mAuthenticationCode3);
            } catch (NullPointerException e) {
                Log.e("XecureCertShare", "Fail to print screen authentication code.");
            }
        });
    }

    /*
    ########################################################
    # Name			:    getAuthenticationCode
    # Param			:
    # Description	:    서버와 연결하고 인증번호를 가져오는 모듈로 연결
    ########################################################
    */
    private void getAuthenticationCode() {
        mProgressDialogMessage = "인증번호를 가져오는 중입니다.";
        ShowProgressDialog("인증번호를 가져오는 중입니다.");

        mImportAuthenticationCodeThread = new Thread(() -> {
            try {
                // The connect worker is started, and this thread gives it 500 ms before the first
                // check of the flag.
                connectServerThread();
                Thread.sleep(500);

                if (mConnectServerResultFlag != 1) {
                    int sleepCount = 0;
                    // Trace when the server never comes up: the flag is checked at about 0.5, 1.5,
                    // 2.5 and 3.5 s. After the fourth 1 s sleep sleepCount is 3, so the failure
                    // alert appears at about 4.5 s.
                    for (int i = 0; i <= 3; i++) {
                        if (mConnectServerResultFlag == 1) {
                            mAuthenticationCode = mXCSMobileDownload.getAuthenticateCode();
                            break;
                        } else {
                            if (sleepCount <= 3) {
                                Thread.sleep(1000);
                            }
                            if (sleepCount == 3) {
                                mErrorMessage = "인증번호 가져오기에 실패하였습니다.";
                                mResultFlag = mGetAuthenticateCodeFail;
                                ShowAlertDialog("인증번호 가져오기에 실패하였습니다.", mResultFlag);
                                sleepCount = 0;
                                return;
                            }
                        }
                        sleepCount++;
                    }
                } else {
                    mAuthenticationCode = mXCSMobileDownload.getAuthenticateCode();
                    Log.d("XecureCertShare", "Connection    :: " + mError.getLastErrorCode() + "  :: " + mError.getLastErrorMessage());
                }
            } catch (Throwable e) {
                mErrorMessage = "인증번호 가져오기에 실패하였습니다.";
                mResultFlag = mGetAuthenticateCodeFail;
                ShowAlertDialog("인증번호 가져오기에 실패하였습니다.", mResultFlag);
                return;
            }

            // Clears the progress dialog before either showing the code or raising the failure
            // alert.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            if (tmpDialog != null) {
                tmpDialog.dismiss();
            }

            if (mAuthenticationCode == null) {
                mErrorMessage = "인증번호 가져오기에 실패하였습니다.";
                mResultFlag = mGetAuthenticateCodeFail;
                ShowAlertDialog("인증번호 가져오기에 실패하였습니다.", mResultFlag);
            } else {
                // Only a code of exactly 12 characters is split and displayed; a null or shorter
                // or longer code ends in the same failure alert.
                if (mAuthenticationCode.length() == mAuthenticationCodeLength) {
                    setAuthCode(mAuthenticationCode);
                    printScreenAuthCode();
                } else {
                    mErrorMessage = "인증번호 가져오기에 실패하였습니다.";
                    mResultFlag = mGetAuthenticateCodeFail;
                    ShowAlertDialog("인증번호 가져오기에 실패하였습니다.", mResultFlag);
                }
            }
        });
        mImportAuthenticationCodeThread.start();
    }

    /*
    ########################################################
    # Name			:    importCertificate
    # Param			:
    # Description	:    인증서를 가져오는 모듈로 연결
    ########################################################
    */
    private void importCertificate() {
        mProgressDialogMessage = "인증서를 가져오는 중입니다.";
        // Unlike the code dialog, this one can be cancelled with the back key. It is assigned
        // directly, so ShowAlertDialog later dismisses this dialog.
        mProgressDialog = ProgressDialog.show(this, "", "인증서를 가져오는 중입니다.", true, true);

        mImportCertificateThread = new Thread(new Runnable() {

            @Override
            public void run() {

                Log.d("XecureCertShare", "IMPORT CHECKED");
                try {
                    // Depends on mXCSMobileDownload from the code step. If that is still null, the
                    // resulting exception reaches the outer catch and is reported as an import
                    // failure.
                    mXCSCertificate = mXCSMobileDownload.getCertificate();

                    if (mXCSCertificate == null) {
                        printImportError("가져올 인증서가 없습니다. 잠시 후 다시 시도해주십시오.");
                        return;
                    }
                    mCertificateDER = mXCSCertificate.getCertificateDER();
                    mKeyDER = mXCSCertificate.getKeyDER();
                    mKMCertificateDER = mXCSCertificate.getKMCertificateDER();
                    mKMKeyDER = mXCSCertificate.getKMKeyDER();

                    // Stops only when neither pair is usable. A pair is usable when both its
                    // certificate and its key are longer than 1 byte. For example, a full signing
                    // pair with empty KM arrays passes, and only the signing files are written.
                    if (((mCertificateDER.length <= 1) || (mKeyDER.length <= 1)) &&
                            ((mKMCertificateDER.length <= 1) || (mKMKeyDER.length <= 1))) {
                        printImportError("인증서 파일 추출에 실패하였습니다. 잠시 후 다시 시도해주십시오.");
                        return;
                    }

                    mObjectRemoveFlag = 1;

                    FileOutputStream fosCert = null;
                    FileOutputStream fosKey = null;
                    FileOutputStream fosKMCert = null;
                    FileOutputStream fosKMKey = null;

                    // Four temp files are always created, one per DER blob, in the default temp
                    // directory.
                    File certDEROutFile = File.createTempFile("TempSignCert", ".der");
                    File keyDEROutFile = File.createTempFile("TempSignPri", ".key");
                    File kmCertDEROutFile = File.createTempFile("TempKmSignCert", ".der");
                    File kmKeyDEROutFile = File.createTempFile("TempKmSignPri", ".key");

                    try {
                        if (!certDEROutFile.exists() || !keyDEROutFile.exists()) {
                            Log.d("XecureSmart", this.getClass().getName() + "::" + "Make directory");
                            if (!(certDEROutFile.mkdir() | keyDEROutFile.mkdir() | kmCertDEROutFile.mkdir() | kmKeyDEROutFile.mkdir())) {
                                printImportError("저장 디렉토리를 생성하지 못하여 인증서 가져오기에 실패하였습니다.");
                            }
                        }
                        // Each pair is written only when it is usable, so an unusable pair leaves
                        // its temp files empty.
                        if ((mCertificateDER.length > 1) && (mKeyDER.length > 1)) {
                            fosCert = new FileOutputStream(certDEROutFile);
                            fosKey = new FileOutputStream(keyDEROutFile);

                            fosCert.write(mCertificateDER);
                            fosKey.write(mKeyDER);
                        }
                        if ((mKMCertificateDER.length > 1) && (mKMKeyDER.length > 1)) {
                            fosKMCert = new FileOutputStream(kmCertDEROutFile);
                            fosKMKey = new FileOutputStream(kmKeyDEROutFile);

                            fosKMCert.write(mKMCertificateDER);
                            fosKMKey.write(mKMKeyDER);
                        }

                        int nRet = 0;

                        // The config switch chooses which medium id importCert stores the
                        // certificate into.
                        if (XecureConstants.EnvironmentConfig.mSDCardOnlyUse == true) {
                            mMediaID = 101;
                        } else {
                            mMediaID = 1401;
                        }

                        // When the KM pair is present, both pairs are handed to importCert; a KM
                        // pair without a signing pair is not imported and reported as a failure.
                        // Otherwise only the signing pair is passed and the KM paths are null.
                        if (mKMCertificateDER.length > 1 && mKMKeyDER.length > 1) {
                            if (mCertificateDER.length <= 1 || mKeyDER.length <= 1) {
                                nRet = -1;
                            } else {
                                nRet = CertMgr.getInstance().importCert(mMediaID, null, null, null, certDEROutFile.getPath(), keyDEROutFile.getPath(), kmCertDEROutFile.getPath(), kmKeyDEROutFile.getPath());
                            }
                        } else {
                            nRet = CertMgr.getInstance().importCert(mMediaID, null, null, null, certDEROutFile.getPath(), keyDEROutFile.getPath(), null, null);
                        }

                        // The temp files are deleted as soon as importCert returns, so the DER
                        // files exist on disk only for the import call.
                        certDEROutFile.delete();
                        keyDEROutFile.delete();
                        kmCertDEROutFile.delete();
                        kmKeyDEROutFile.delete();

                        // Only 0 counts as success. Any other value, including the -1 set for a KM
                        // pair without a signing pair, shows the failure alert.
                        if (nRet != 0) {
                            printAlertMessage(mImportCertificateFail);
                        } else {
                            printAlertMessage(mImportCertificateSuccess);
                        }
                    } catch (FileNotFoundException fnfE) {
                        printImportError("가져온 인증서를 찾을 수 없습니다. 잠시 후 다시 시도해주십시오.");
                    } finally {
                        // 닫기 실패는 바깥 catch에서 가져오기 실패로 처리
                        if (fosCert != null) {
                            fosCert.close();
                        }
                        if (fosKey != null) {
                            fosKey.close();
                        }
                        if (fosKMCert != null) {
                            fosKMCert.close();
                        }
                        if (fosKMKey != null) {
                            fosKMKey.close();
                        }
                    }
                } catch (Throwable e) {
                    printAlertMessage(mImportCertificateFail);
                }
            }
        });
        mImportCertificateThread.start();
    }

    /*
    ########################################################
    # Name			:    printAlertMessage
    # Param			:    result -	성공/실패 신호
    # Description	:    인증서 가져오기 성공/실패 여부를 alert Message를 통해서
    #                보여줌
    ########################################################
    */
    private void printAlertMessage(int result) {
        String message;
        // Any value other than mImportCertificateFail gets the success text.
        if (result == mImportCertificateFail)
            message = "인증서 가져오기에 실패하였습니다. 잠시 후 다시 시도해주십시오.";
        else
            message = "인증서 가져오기에 성공하였습니다.";

        ShowAlertDialog(message, result);
    }

    /*
    ########################################################
    # Name			:    printImportError
    # Param			:    message - 에러메시지
    # Description	:    import과정에 에러 메시지 출력
    ########################################################
    */
    private void printImportError(String message) {
        // Always reports under the import-failure category, so OK returns result extra 33.
        ShowAlertDialog(message, mImportCertificateFail);
    }
}
