package com.nortevia.xecure.crypto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mo.kosaf.R;
import com.nortevia.xecure.util.BlockerActivityResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The window XApplication.openVerifyErrorWindow opens over a server certificate that failed. */
@RunWith(RobolectricTestRunner.class)
public class VerifyErrorWindowTest {
    @Test
    public void showsTheCertificateAndReturnsTheUsersChoice() throws Exception {
        CertStore.importSigner("secret1234");
        String record = CertMgr.getInstance().getCertTree(1401, 2, 0, 0, "", null);
        BlockerRun<VerifyErrorWindow> run = new BlockerRun<>(VerifyErrorWindow.class,
                new Intent().putExtra("cert_info_key", record).putExtra("error_msg_key", "revoked"));
        VerifyErrorWindow window = run.activity;
        assertEquals(CertStore.SIGNER, ((TextView) window.findViewById(R.id.verify_error_window_cert_name_txtv)).getText().toString());
        assertEquals("revoked", ((TextView) window.findViewById(R.id.verify_error_window_err_msg_txtv)).getText().toString());

        window.findViewById(R.id.verify_error_window_see_server_btn).performClick();
        assertEquals(XecureSmartCertDetailInfo.class.getName(), shadowOf(window).getNextStartedActivity().getComponent().getClassName());

        window.findViewById(R.id.verify_error_window_continue_btn).performClick();
        BlockerActivityResult result = run.result();
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals(0, result.getData().getIntExtra("result_value_key", -1));
    }
}
