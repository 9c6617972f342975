package com.nortevia.xecure.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mo.kosaf.R;
import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.keypad.RequestCertificateWithXK;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecurekeypad.KeypadDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Certificate issue over CMP as the bridge's RequestCertificateEx runs it: the new password on
 * the secure keypad, then CMPProgressDialog with the CA's address.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateIssueTest {
    @Test
    public void newPasswordWithoutSpecialCharacterIsRefused() throws Exception {
        BlockerRun<RequestCertificateWithXK> run = new BlockerRun<>(RequestCertificateWithXK.class,
                new Intent().putExtra(RequestCertificateWithXK.mMediaIDKey, 1401));
        Activity screen = run.activity;
        new KeypadDriver(screen, screen.findViewById(R.id.password_edittext)).press("abcd1234xy").done();
        new KeypadDriver(screen, screen.findViewById(R.id.password_confirm_edittext)).press("abcd1234xy").done();
        screen.findViewById(R.id.top_right_button).performClick();

        assertFalse(screen.isFinishing());
        TextView description = (TextView) ((XTopView) screen.findViewById(R.id.top_view)).getChildAt(1);
        assertEquals(screen.getString(R.string.newpassword_syntax_error), description.getText().toString());
    }

    @Test
    public void newPasswordIsReturnedWithTheMedia() throws Exception {
        BlockerRun<RequestCertificateWithXK> run = new BlockerRun<>(RequestCertificateWithXK.class,
                new Intent().putExtra(RequestCertificateWithXK.mMediaIDKey, 1401));
        Activity screen = run.activity;
        new KeypadDriver(screen, screen.findViewById(R.id.password_edittext)).press("next1234!x").done();
        new KeypadDriver(screen, screen.findViewById(R.id.password_confirm_edittext)).press("next1234!x").done();
        screen.findViewById(R.id.top_right_button).performClick();

        Intent data = run.result().getData();
        assertEquals(1401, data.getIntExtra(RequestCertificateWithXK.mMediaIDKey, 0));
        assertEquals(0, XUtil.checkPassword(data.getStringExtra(RequestCertificateWithXK.mEncryptedDataKey),
                data.getByteArrayExtra(RequestCertificateWithXK.mRandomValueKey), 2));
    }

    @Test
    public void requestReportsFailureWhenTheCaCannotBeReached() throws Exception {
        Intent intent = new Intent().putExtra("cmp_type_key", 0).putExtra("ca_port_key", 4502).putExtra("ca_addr_key", "127.0.0.1")
                .putExtra("media_id_key", 1401).putExtra("ref_num_key", "1234").putExtra("auth_code_key", "5678")
                .putExtra("ca_type_key", 0).putExtra("option_key", 0)
                .putExtra("random_value_key", new byte[20]).putExtra("e_ncrypted_data_key", "00");
        String server = System.getProperty("kosaf.server");
        // the core sends the CA's address to kosaf.server: a port where nothing listens
        System.setProperty("kosaf.server", "http://127.0.0.1:1");
        try {
            BlockerRun<CMPProgressDialog> run = new BlockerRun<>(CMPProgressDialog.class, intent);
            assertEquals(run.activity.getString(R.string.request_cert_progress_bar_message),
                    ((TextView) run.activity.findViewById(R.id.cmp_msg)).getText().toString());

            assertEquals(3, run.result().getResultCode());
            assertEquals(10000101, CoreWrapper.lastErrCode());
        } finally {
            System.setProperty("kosaf.server", server);
        }
    }
}
