package com.nortevia.xecure.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mo.kosaf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CopyCertificateTest {

    private static void copyWith(CopyCertificate screen, String password) {
        ((TextView) screen.findViewById(R.id.password_edittext)).setText(password);
        screen.findViewById(R.id.top_right_button).performClick();
        Intent pin = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PKCS11Password.class.getName(), pin.getComponent().getClassName());
        shadowOf(screen).receiveResult(pin, Activity.RESULT_OK, null);
    }

    @Test
    public void aCopyIsReportedOnlyOnceTheCoreHasSavedIt() throws Exception {
        CertStore.importSigner("secret1234");
        String[] cert = new String[8];
        Arrays.fill(cert, "");
        cert[7] = CertStore.SIGNER;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CopyCertificate.class)
                .putExtra(CopyCertificate.mSelectedCertDataKey, cert)
                .putExtra(CopyCertificate.mSrcMediaIDKey, 1401).putExtra(CopyCertificate.mDstMediaIDKey, 401);
        CopyCertificate screen = Robolectric.buildActivity(CopyCertificate.class, intent).setup().get();

        copyWith(screen, "wrong");
        assertFalse(screen.isFinishing());

        copyWith(screen, "secret1234");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
