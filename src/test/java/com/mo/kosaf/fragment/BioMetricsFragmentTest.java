package com.mo.kosaf.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.mo.kosaf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BioMetricsFragmentTest {
    private final List<String> results = new ArrayList<>();
    private FragmentActivity host;

    private void showPrompt(boolean canAuthenticate) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShadowBiometricManager manager = org.robolectric.shadow.api.Shadow.extract(host.getSystemService(BiometricManager.class));
        manager.setCanAuthenticate(canAuthenticate);
        BioMetricsFragment fragment = new BioMetricsFragment(host);
        fragment.setCallback(new BioMetricsFragment.SecretAuthorize() {
            @Override
            public void success() {
                results.add("success");
            }

            @Override
            public void fail() {
                results.add("fail");
            }
        });
        fragment.show(host.getSupportFragmentManager(), "my_fragment");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recognisedBiometricReportsSuccess() {
        showPrompt(true);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("success"), results);
        assertEquals(host.getString(R.string.txt_bio_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rejectedThenCancelledPromptReportsFailures() {
        showPrompt(true);
        ShadowBiometricPrompt.failCurrentSessionOnce();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("fail", "fail"), results);
        assertEquals(host.getString(R.string.txt_bio_cancel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceWithoutBiometricsReportsFailure() {
        showPrompt(false);
        assertEquals(List.of("fail"), results);
    }
}
