package com.mo.kosaf.ui.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.mo.kosaf.R;
import com.mo.kosaf.server.AppServer;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.CertStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Import as certImport opens it (after the storage permission): the screen shows the code that the
 * cert-share server gave, the PC side sends the certificate under it, and the import stores it
 * so that its password opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportCertificateActivityTest {
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity screen, int id) {
        CharSequence text = ((TextView) screen.findViewById(id)).getText();
        return text == null ? "" : text.toString();
    }

    @Test
    public void importStoresTheCertificateSentUnderTheShownCode() throws Exception {
        AppServer server = AppServer.shared();
        assertEquals(0, CertStore.count());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ImportCertificateActivity screen = Robolectric.buildActivity(ImportCertificateActivity.class).setup().get();
        until(() -> text(screen, R.id.GetAuthenticationcode_Import3).length() == 4);
        String code = text(screen, R.id.GetAuthenticationcode_Import1) + text(screen, R.id.GetAuthenticationcode_Import2)
                + text(screen, R.id.GetAuthenticationcode_Import3);

        HttpURLConnection pc = (HttpURLConnection) new URL(server.url() + "/xcs/certificate?code=" + code).openConnection();
        pc.setRequestMethod("POST");
        pc.setDoOutput(true);
        String sent = CertStore.signerDer() + "\n" + CertStore.signerKeyFile() + "\n\n\n";
        pc.getOutputStream().write(sent.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, pc.getResponseCode());

        screen.findViewById(R.id.btn_import_certification).performClick();
        // The progress dialog gives way to the result's alert.
        until(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(1, CertStore.count());
        assertEquals(0, CertMgr.getInstance().verifyPassword(1401, 14, CertStore.SIGNER, CertStore.SIGNER_SHARED_PASSWORD.getBytes()));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(32, shadowOf(screen).getResultIntent().getIntExtra("xecure_smart_result_key", 0));
    }
}
