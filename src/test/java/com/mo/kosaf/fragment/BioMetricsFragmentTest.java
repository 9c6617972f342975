package com.mo.kosaf.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;

import com.mo.kosaf.R;
import com.mo.kosaf.StartHost;
import com.mo.kosaf.ui.MainActivity;
import com.mo.kosaf.web.KosafJavaScript;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BioMetricsFragmentTest {
    private MainActivity main;
    private KosafJavaScript page;

    @Before
    public void setUp() {
        StartHost.INSTANCE.prepare();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = (KosafJavaScript) shadowOf(MainActivity.mWebView).getJavascriptInterface("CallKosafApp");
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String page() {
        return shadowOf(MainActivity.mWebView).getLastLoadedUrl();
    }

    private void deviceCanAuthenticate(boolean can) {
        ShadowBiometricManager manager = Shadow.extract(main.getSystemService(BiometricManager.class));
        manager.setCanAuthenticate(can);
    }

    @Test
    public void recognisedBiometricRegistersAndLogsIn() {
        deviceCanAuthenticate(true);
        page.simpleType("{\"success\":\"bioCallback\",\"param\":{\"method\":\"F\"}}");
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals("javascript:bioCallback('true')", page());
        assertEquals(main.getString(R.string.txt_bio_success), ShadowToast.getTextOfLatestToast());
        assertEquals("F", main.getSharedPreferences("KOSAF_APP_PREFERENCES", Context.MODE_PRIVATE).getString("SIMPLE_LOGIN_TYPE", ""));

        page.simpleAdd("{\"success\":\"addCallback\",\"param\":{\"method\":\"F\",\"loginKey\":\"bio-key-3\"}}");
        page.simpleLogin("{\"success\":\"bioCallback\"}");
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals("javascript:bioCallback(\"bio-key-3\")", page());
    }

    @Test
    public void rejectedThenCancelledPromptReportsFailure() {
        deviceCanAuthenticate(true);
        page.simpleType("{\"success\":\"bioCallback\",\"param\":{\"method\":\"F\"}}");
        idle();
        ShadowBiometricPrompt.failCurrentSessionOnce();
        idle();
        assertEquals("javascript:bioCallback('false')", page());
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled");
        idle();
        assertEquals("javascript:bioCallback('false')", page());
        assertEquals(main.getString(R.string.txt_bio_cancel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceWithoutBiometricsReportsFailure() {
        deviceCanAuthenticate(false);
        page.simpleType("{\"success\":\"bioCallback\",\"param\":{\"method\":\"F\"}}");
        idle();
        assertEquals("javascript:bioCallback('false')", page());
        assertEquals(main.getString(R.string.txt_bio_not_support), ShadowToast.getTextOfLatestToast());
    }
}
