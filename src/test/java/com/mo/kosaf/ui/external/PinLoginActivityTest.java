package com.mo.kosaf.ui.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.mo.kosaf.R;
import com.mo.kosaf.StartHost;
import com.mo.kosaf.properties.KosafConfig;
import com.mo.kosaf.ui.MainActivity;
import com.mo.kosaf.web.KosafJavaScript;
import com.nortevia.xecurekeypad.KeypadDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinLoginActivityTest {
    private MainActivity main;
    private KosafJavaScript page;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        StartHost.INSTANCE.prepare();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = (KosafJavaScript) shadowOf(MainActivity.mWebView).getJavascriptInterface("CallKosafApp");
        shadowOf(Looper.getMainLooper()).idle();
        prefs = main.getSharedPreferences("KOSAF_APP_PREFERENCES", Context.MODE_PRIVATE);
    }

    private String page() {
        return shadowOf(MainActivity.mWebView).getLastLoadedUrl();
    }

    /** The PIN screen the page's bridge call opened. */
    private PinLoginActivity opened() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PinLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PinLoginActivity.class, intent).setup().get();
    }

    private String state(PinLoginActivity screen) {
        return screen.requestLoginType + " " + screen.iPasswordCnt + " " + screen.isFinishing() + " " + page();
    }

    /** Types the PIN on the secure keypad and waits until the screen has the server's answer. */
    private void enter(PinLoginActivity screen, String pin) throws InterruptedException {
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            // the keypad the screen opened by itself is opened again below
        }
        String before = state(screen);
        KeypadDriver keypad = new KeypadDriver(screen, screen.aXKEditText).press(pin);
        shadowOf(screen).receiveResult(keypad.started.intent, Activity.RESULT_OK, null);
        assertTrue(StartHost.INSTANCE.until(5000, () -> !state(screen).equals(before)));
    }

    private void register(String pin) throws InterruptedException {
        page.simpleType("{\"success\":\"pinCallback\",\"param\":{\"method\":\"P\"}}");
        PinLoginActivity screen = opened();
        enter(screen, pin);
        assertEquals("CHECK_PASSWORD", screen.requestLoginType);
        enter(screen, pin);
        assertTrue(screen.isFinishing());
        assertEquals("javascript:pinCallback('true')", page());
        assertEquals("P", prefs.getString("SIMPLE_LOGIN_TYPE", ""));
        page.simpleAdd("{\"success\":\"addCallback\",\"param\":{\"method\":\"P\",\"loginKey\":\"login-key-7\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:addCallback('true')", page());
    }

    private PinLoginActivity login() {
        page.simpleLogin("{\"success\":\"pinCallback\"}");
        return opened();
    }

    @Test
    public void registeredPinLogsIn() throws Exception {
        register("123456");
        PinLoginActivity login = login();
        enter(login, "123456");
        assertTrue(login.isFinishing());
        assertEquals("javascript:pinCallback('login-key-7')", page());
    }

    @Test
    public void wrongPinsCountAndLockTheLogin() throws Exception {
        register("246810");
        PinLoginActivity login = login();
        for (int fails = 1; fails <= 4; fails++) {
            enter(login, "000000");
            assertEquals(fails, prefs.getInt("PASSWORD_FAIL_COUNT", 0));
            assertEquals("인증 비밀번호가 일치하지 않습니다. (" + fails + "/5)", login.txtPasswordFail.getText().toString());
        }
        enter(login, "000000");
        assertTrue(login.isFinishing());
        assertTrue(KosafConfig.PASSWORD_FAIL_BOOL);
        assertEquals("javascript:pinCallback('false')", page());

        // The lock counts down from the code's own PASSWORD_FAIL_TIME, shortened here to 3 seconds.
        KosafConfig.PASSWORD_FAIL_TIME = 3;
        PinLoginActivity locked = login();
        assertTrue(StartHost.INSTANCE.until(1000, () -> "0분 03초 후".equals(locked.txtPasswordFailCnt1.getText().toString())));
        assertEquals(locked.getString(R.string.pin_totalFail), locked.txtPasswordDescription.getText().toString());
        assertEquals(View.INVISIBLE, locked.llPasswordView.getVisibility());
        assertTrue(StartHost.INSTANCE.until(5000, () -> "0분 01초 후".equals(locked.txtPasswordFailCnt1.getText().toString())));
        assertTrue(StartHost.INSTANCE.until(5000, () -> locked.llPasswordView.getVisibility() == View.VISIBLE));
        assertEquals("인증 비밀번호를 입력하세요.", locked.txtPasswordDescription.getText().toString());
        assertFalse(KosafConfig.PASSWORD_FAIL_BOOL);
        // The app's lock is over; the server's own 5-minute lock still refuses the right PIN.
        enter(locked, "246810");
        assertEquals(1, locked.iPasswordCnt);
        assertNotEquals("javascript:pinCallback('login-key-7')", page());
    }

    @Test
    public void changedPinReplacesTheOldOne() throws Exception {
        register("111111");
        String oldSecret = prefs.getString("ENC_SIMPLE_CURRENT_PASSWORD", "");
        page.changePin("{\"success\":\"pinCallback\"}");
        PinLoginActivity change = opened();
        enter(change, "111111");
        assertEquals("SETTING_PASSWORD", change.requestLoginType);
        enter(change, "222222");
        enter(change, "222222");
        assertTrue(change.isFinishing());
        assertEquals("javascript:pinCallback('true')", page());
        assertNotEquals(oldSecret, prefs.getString("ENC_SIMPLE_CURRENT_PASSWORD", ""));

        PinLoginActivity login = login();
        enter(login, "222222");
        assertEquals("javascript:pinCallback('login-key-7')", page());
    }
}
