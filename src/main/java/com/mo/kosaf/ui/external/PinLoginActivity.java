/*
 * Runs a six-digit PIN screen for a web page host: six dot images mirror what is typed on a secure
 * keypad (XKEditText), and a complete entry, with its E2E session data, is handed to a setting,
 * login or check task chosen by the REQUEST_LOGIN_TYPE extra. onCreate reads the stored fail
 * count, sets the labels for the request type, may start the lockout countdown and its display
 * thread, and only then builds the keypad in initKeypad. The keypad's result comes back through
 * onActivityResult, while cancel paths report 'false' to the page through
 * MainActivity.goToUrlByJavaScript. Lockout state lives in KosafConfig's shared
 * PASSWORD_FAIL_BOOL, PASSWORD_FAIL_TIME and TIMER, so it outlives any one instance of this
 * screen.
 */
package com.mo.kosaf.ui.external;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mo.kosaf.R;
import com.mo.kosaf.handler.pin.LoginHandler;
import com.mo.kosaf.properties.KosafConfig;
import com.mo.kosaf.task.pin.PasswordCheckTask;
import com.mo.kosaf.task.pin.PasswordLoginTask;
import com.mo.kosaf.task.pin.PasswordSettingTask;
import com.mo.kosaf.ui.BaseActivity;
import com.mo.kosaf.ui.MainActivity;
import com.nortevia.xecurekeypad.XKConstants;
import com.nortevia.xecurekeypad.XKEditText;
import com.nortevia.xecurekeypad.XKKeypadCustomInterface;

import java.util.Timer;
import java.util.TimerTask;

public class PinLoginActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Opened in onCreate; this class reads it only for PASSWORD_FAIL_COUNT.
     */
    public SharedPreferences kosafPreferences;


    /**
     * Dot i shows as filled while the entered text is longer than i characters.
     */
    public ImageView[] imgPassword;
    public LinearLayout llPasswordView;
    public TextView txtPasswordFail, txtPasswordFail1, txtPasswordDescription;
    public TextView txtPasswordFailCnt1;
    public TextView txtPasswordFailCnt2;

    private ImageButton imgbtnCancel;
    public Button btnIdLogin;


    /**
     * These three E2E values are copied from the keypad on RESULT_OK, before any task starts.
     */
    public String aE2ESessionID = null;
    public String aE2EToken = null;
    public String aPackedIndex = null;
    public String requestLoginType;

    public XKEditText aXKEditText;

    /**
     * Starts at the stored fail count for LOGIN_PASSWORD and goes back to 0 when a lockout ends.
     */
    public int iPasswordCnt;
    private TimerTask failTask = null;
    /**
     * True while the keypad is open: it stops the dots from opening it twice and makes
     * btn_id_login do nothing; every onActivityResult clears it.
     */
    public boolean bKeypadClickable = false;
    /**
     * Receives message 0 once a second from passwordFailThread during a lockout.
     */
    private final LoginHandler pinLoginHandler = new LoginHandler(PinLoginActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        kosafPreferences = getSharedPreferences("KOSAF_APP_PREFERENCES", MODE_PRIVATE);

        // Defaults to 0 when no failure has been stored, which leaves the fail text hidden.
        int passwordFailCount = kosafPreferences.getInt("PASSWORD_FAIL_COUNT", 0);


        // requestWindowFeature has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_pin_number);

        txtPasswordDescription = findViewById(R.id.txt_password_description);
        txtPasswordDescription.setVisibility(View.VISIBLE);
        txtPasswordDescription.setText("인증 비밀번호를 입력하세요.");

        llPasswordView = findViewById(R.id.ll_password_view);

        imgPassword = new ImageView[6];
        imgPassword[0] = findViewById(R.id.img_password1);
        imgPassword[1] = findViewById(R.id.img_password2);
        imgPassword[2] = findViewById(R.id.img_password3);
        imgPassword[3] = findViewById(R.id.img_password4);
        imgPassword[4] = findViewById(R.id.img_password5);
        imgPassword[5] = findViewById(R.id.img_password6);
        // Tapping any of the six dots opens the keypad.
        for (int i = 0; i < 6; i++)
            imgPassword[i].setOnClickListener(this);

        txtPasswordFailCnt1 = findViewById(R.id.txt_password_fail_count1);
        txtPasswordFailCnt1.setVisibility(View.INVISIBLE);
        txtPasswordFailCnt2 = findViewById(R.id.txt_password_fail_count2);
        txtPasswordFailCnt2.setVisibility(View.INVISIBLE);

        btnIdLogin = findViewById(R.id.btn_id_login);
        btnIdLogin.setOnClickListener(this);

        imgbtnCancel = findViewById(R.id.cancel_button);
        imgbtnCancel.setOnClickListener(this);

        Intent intent = getIntent();
        // A switch on a null String throws NullPointerException, so the extra has to be present;
        // CHECK_PASSWORD has no case below and keeps the default labels.
        requestLoginType = intent.getStringExtra("REQUEST_LOGIN_TYPE");


        txtPasswordFail = findViewById(R.id.txt_password_fail);
        txtPasswordFail1 = findViewById(R.id.txt_password_fail1);

        switch (requestLoginType) {
            case "SETTING_PASSWORD":
                txtPasswordDescription.setText("새로운 인증 비밀번호를 입력하세요.");
                btnIdLogin.setText("나중에 하기");
                btnIdLogin.setVisibility(View.VISIBLE);
                iPasswordCnt = 0;
                txtPasswordFail.setVisibility(View.GONE);
                txtPasswordFail1.setVisibility(View.GONE);
                break;

            case "CHANGE_PASSWORD":
                txtPasswordDescription.setText("기존 인증 비밀번호를 입력하세요.");
                btnIdLogin.setText("나중에 하기");
                btnIdLogin.setVisibility(View.VISIBLE);
                iPasswordCnt = 0;
                txtPasswordFail.setText("");
                txtPasswordFail.setVisibility(View.GONE);
                txtPasswordFail1.setVisibility(View.GONE);
                break;

            case "LOGIN_PASSWORD":
                txtPasswordDescription.setText("인증 비밀번호를 입력하세요.");
                btnIdLogin.setText("로그인 페이지 이동");
                btnIdLogin.setVisibility(View.VISIBLE);
                iPasswordCnt = 0;

                try {
                    if (passwordFailCount > 0) {
                        iPasswordCnt = passwordFailCount;

                        // For example, a stored count of 3 shows "(3/5)".
                        txtPasswordFail.setText("인증 비밀번호가 일치하지 않습니다. (" + passwordFailCount + "" + "/5)");
                        txtPasswordFail.setVisibility(View.VISIBLE);
                        txtPasswordFail1.setVisibility(View.VISIBLE);

                        // The count reached the lock: PASSWORD_FAIL_TIME counts down once a second
                        // to PasswordFailReset, while passwordFailThread shows what is left.
                        if (passwordFailCount > 4 && KosafConfig.PASSWORD_FAIL_BOOL) {
                            // There is only one shared Timer: if a countdown is already running,
                            // reopening the screen starts only another display thread and does not
                            // restart the count.
                            if (KosafConfig.TIMER == null) {
                                failTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Each tick takes one off PASSWORD_FAIL_TIME; after a
                                        // reset it is 300, so the next lockout lasts about 300
                                        // ticks, roughly five minutes.
                                        if (--KosafConfig.PASSWORD_FAIL_TIME <= 0)
                                            PasswordFailReset();
                                    }
                                };
                                KosafConfig.TIMER = new Timer();
                                // First tick after one second, then one each second on the Timer's
                                // own thread, which is why PasswordFailReset posts its view
                                // changes with runOnUiThread.
                                KosafConfig.TIMER.schedule(failTask, 1000, 1000);
                            }
                            new passwordFailThread().start();
                        }
                    } else {
                        txtPasswordFail.setText("");
                        txtPasswordFail.setVisibility(View.GONE);
                        txtPasswordFail1.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // If anything here throws, the screen acts as if no failures were stored.
                    iPasswordCnt = 0;
                }
                break;
        }


        // Runs last because the keypad's TextWatcher uses imgPassword and the auto-open decision
        // uses requestLoginType.
        initKeypad();

    }


    @Override
    public void onClick(View v) {
        KosafConfig config = KosafConfig.instance();

        switch (v.getId()) {
            case R.id.img_password1:
            case R.id.img_password2:
            case R.id.img_password3:
            case R.id.img_password4:
            case R.id.img_password5:
            case R.id.img_password6:
                // Both branches open the keypad only when it is not already open; CHECK_PASSWORD
                // also hides the fail text first.
                if (requestLoginType.equals("CHECK_PASSWORD") && !bKeypadClickable) {
                    txtPasswordFail.setVisibility(View.GONE);
                    aXKEditText.performClick();
                    bKeypadClickable = true;
               } else {
                    if (!bKeypadClickable) {
                        aXKEditText.performClick();
                        bKeypadClickable = true;
                    }
                }
                break;
            case R.id.btn_id_login:
                // Ignored while the keypad is open; otherwise setting, change and check report
                // 'false' to the page callback, LOGIN_PASSWORD sends the page to its login page,
                // and the screen closes.
                if (!bKeypadClickable) {
                    switch (requestLoginType) {
                        case "SETTING_PASSWORD":
                        case "CHANGE_PASSWORD":
                        case "CHECK_PASSWORD":
                            MainActivity.goToUrlByJavaScript(KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "('false')");
                            break;
                        case "LOGIN_PASSWORD":
                            MainActivity.goToUrlByJavaScript("mo_goToLoginPg()");
                            break;
                    }
                    finish();
                }
                break;
            case R.id.cancel_button:
                // The cancel button reports 'false' whatever the request type or keypad state.
                MainActivity.goToUrlByJavaScript(KosafConfig.WEB_VIEW_SCRIPT_CALLBACK + "('false')");
                finish();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cleared before the result is checked, so tapping a dot can reopen the keypad after any
        // outcome.
        bKeypadClickable = false;
        if (requestCode == XKConstants.XKKeypadRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                String strPinPadResult = aXKEditText.getText().toString();

                aE2ESessionID = aXKEditText.getE2ESessionID();
                aE2EToken = aXKEditText.getE2EToken();
                aPackedIndex = aXKEditText.getDataE2E();

                // Only a full six-character entry starts a task; shorter input leaves the screen
                // waiting for another tap.
                if (strPinPadResult.length() == 6) {
                    switch (requestLoginType) {
                        case "SETTING_PASSWORD":
                            new PasswordSettingTask(this).execute( );
                            break;
                        case "LOGIN_PASSWORD":
                            new PasswordLoginTask(this).execute( );
                            break;
                        case "CHANGE_PASSWORD":
                        case "CHECK_PASSWORD":
                            // CHANGE_PASSWORD and CHECK_PASSWORD both first verify the existing
                            // PIN with the same task.
                            new PasswordCheckTask(PinLoginActivity.this).execute( );
                            break;
                    }
                }

            } else if (resultCode == 200000) {
                // Result code 200000 only shows this delay toast; the dots stay as they were.
                Toast.makeText(this, "서버 통신이 지연되고 있습니다. 잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initKeypad() {
        KosafConfig config = KosafConfig.instance();

        TextWatcher aTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence msg, int size, int arg2, int arg3) {

                // Redrawn on each change, so deletions also clear dots: a length of 3 fills dots
                // 0–2 and empties 3–5.
                for (int i = 0; i < 6; i++) {
                    if (msg.toString().length() > i) {
                        imgPassword[i].setImageResource(R.drawable.pin_password_selected);
                    } else {
                        imgPassword[i].setImageResource(R.drawable.pin_password_unselected);
                    }
                }

                if (msg.toString().length() == 6) {
                    // Fires exactly when the sixth digit arrives, matching the length check in
                    // onActivityResult.
                    aXKEditText.inputAutoComplete();

                }
            }

            @Override
            public void beforeTextChanged(CharSequence msg, int size, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable msg) {
            }

        };


        aXKEditText = new XKEditText(this);
        aXKEditText.setXKViewType(0);

        // Ties the keypad to this screen's root layout.
        aXKEditText.setLayoutIdentifier(R.id.pin_login_root_layout);


        aXKEditText.addTextChangedListener(aTextWatcher);

        aXKEditText.setTopViewOnOff(false);

        // Numeric keypad, at most six digits, with the E2E URL set so the session values can be
        // read later.
        inputPassword("number", 6, true);


        // With no lockout the keypad opens at once; during a lockout only LOGIN_PASSWORD opens it,
        // and there bKeypadClickable is left false.
        if (!config.PASSWORD_FAIL_BOOL) {
            aXKEditText.performClick();
            bKeypadClickable = true;
        } else {
            if ("LOGIN_PASSWORD".equals(requestLoginType))
                aXKEditText.performClick();
        }
    }

    private void inputPassword(String type, int maxLen, boolean e2eType) {
        KosafConfig config = KosafConfig.instance();
        if (e2eType) {
            aXKEditText.setE2EURL(config.KEYPAD_E2E_URL);
        }

        // A maxLen of zero or less falls back to 256.
        if (maxLen > 0) {
            aXKEditText.setXKKeypadMaxLength(maxLen);
        } else {
            aXKEditText.setXKKeypadMaxLength(256);

        }

        // 0: number keypad, 1: alphabet keypad
        if (type != null) {
            // A null type or anything other than "number" gives the alphabet keypad.
            if (type.equalsIgnoreCase("number")) {
                aXKEditText.setXKKeypadType(0);
            } else {
                aXKEditText.setXKKeypadType(1);
            }
        } else {
            aXKEditText.setXKKeypadType(1);
        }

        // The session-timeout dialog is registered only when an E2E URL is set; its OK button
        // cancels the pending input.
        if ((aXKEditText.getE2EURL() != null) && (!aXKEditText.getE2EURL().equals(""))) {
            XKKeypadCustomInterface xkkci = context -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(getString(R.string.keypad_session_timeout));

                builder.setPositiveButton(getString(R.string.txt_ok), (dialog, which) -> aXKEditText.inputCancel());

                // Nothing is shown if the host activity is already finishing; otherwise the dialog
                // is posted to the UI thread.
                if (!((Activity) context).isFinishing()) {
                    runOnUiThread(() -> builder.create().show());
                }
            };

            aXKEditText.setXKKeypadCustomInterface(xkkci);
        }
    }

    /**
     * Raises the shared lock flag, tells the page to remove its simple info and reports 'false',
     * then closes; the countdown starts in a later onCreate that finds a stored count above 4
     * along with this flag.
     */
    public void passwordFailCount() {
        KosafConfig config = KosafConfig.instance();

        config.PASSWORD_FAIL_BOOL = true;

        MainActivity.goToUrlByJavaScript("mobile.removeSimpleInfo('')");
        MainActivity.goToUrlByJavaScript(config.WEB_VIEW_SCRIPT_CALLBACK + "('false')");

        this.finish();
    }

    /**
     * Loops for as long as PASSWORD_FAIL_BOOL stays true and never clears it itself: failTask's
     * PasswordFailReset (or the page's pinLockCancel) ends it and brings the entry view back.
     */
    public class passwordFailThread extends Thread {

        @Override
        public void run() {
            // Hides the dots and shows the total-failure text for as long as the lockout lasts.
            runOnUiThread(() -> {
                txtPasswordDescription.setText(R.string.pin_totalFail);
                txtPasswordFail.setVisibility(View.GONE);
                llPasswordView.setVisibility(View.INVISIBLE);
            });

            KosafConfig config = KosafConfig.instance();
            // Polls the shared flag once a second and pings pinLoginHandler on each pass.
            while (config.PASSWORD_FAIL_BOOL) {
                pinLoginHandler.sendEmptyMessage(0);

                try {
                    sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!config.PASSWORD_FAIL_BOOL) {
                // Unlike PasswordFailReset, this restores the entry view for every request type.
                runOnUiThread(() -> {
                    txtPasswordDescription.setText("인증 비밀번호를 입력하세요.");
                    txtPasswordFail.setVisibility(View.GONE);
                    llPasswordView.setVisibility(View.VISIBLE);
                    txtPasswordFailCnt1.setVisibility(View.INVISIBLE);
                    txtPasswordFailCnt2.setVisibility(View.INVISIBLE);
                    iPasswordCnt = 0;

                    for (int i = 0; i < 6; i++)
                        imgPassword[i].setBackgroundResource(R.drawable.pin_password_unselected);
                });
            }
        }
    }

    /**
     * Called from failTask on the Timer thread when PASSWORD_FAIL_TIME reaches zero.
     */
    private void PasswordFailReset() {
        KosafConfig config = KosafConfig.instance();

        if (config.TIMER != null) {
            // Cancelling stops further ticks, so the countdown cannot go below zero and fire
            // again.
            config.TIMER.cancel();
        }

        // Clearing the flag is what ends passwordFailThread's loop, within about a second.
        config.PASSWORD_FAIL_BOOL = false;
        // Resets the countdown and drops the Timer, so the next lockout starts a fresh 300-tick
        // count.
        config.PASSWORD_FAIL_TIME = 300;
        config.TIMER = null;
        failTask = null;

        runOnUiThread(() -> {
            // Only LOGIN_PASSWORD gets its entry view restored here; other types rely on
            // passwordFailThread.
            if (requestLoginType.equals("LOGIN_PASSWORD")) {
                txtPasswordDescription.setText("인증 비밀번호를 입력하세요.");
                txtPasswordFail.setVisibility(View.GONE);
                llPasswordView.setVisibility(View.VISIBLE);
                txtPasswordFailCnt1.setVisibility(View.INVISIBLE);
                txtPasswordFailCnt2.setVisibility(View.INVISIBLE);
                iPasswordCnt = 0;

                for (int i = 0; i < 6; i++)
                    imgPassword[i].setBackgroundResource(R.drawable.pin_password_unselected);
            }
        });

    }
}
