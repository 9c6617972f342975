package com.mo.kosaf.ui.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.mo.kosaf.R;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.CertStore;
import com.nortevia.xecure.keypad.XecureSmartChangePasswordWithXK;
import com.nortevia.xecurekeypad.KeypadDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CertificateManageActivityTest {
    private static final String NEW_PASSWORD = "next1234!x";

    @Test
    public void deleteRemovesTheSelectedCertificate() throws Exception {
        CertStore.importSigner("secret1234");
        CertificateManageActivity manage = Robolectric.buildActivity(CertificateManageActivity.class).setup().get();
        ListView list = manage.getListView();
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        manage.findViewById(R.id.btn_cert_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, CertStore.count());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void withoutCertificatesTheButtonOpensTheImport() {
        assertEquals(0, CertStore.count());
        CertificateManageActivity manage = Robolectric.buildActivity(CertificateManageActivity.class).setup().get();
        Button button = manage.findViewById(R.id.btn_cert_delete);
        assertEquals(manage.getString(R.string.txt_import_title), button.getText().toString());
        button.performClick();
        assertEquals(ImportCertificateActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
        assertTrue(manage.isFinishing());
    }

    @Test
    public void changePasswordFromTheManageScreen() throws Exception {
        CertStore.importSigner("secret1234");
        CertificateManageActivity manage = Robolectric.buildActivity(CertificateManageActivity.class).setup().get();
        ListView list = manage.getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        manage.findViewById(R.id.btn_cert_change_pw).performClick();
        ShadowActivity.IntentForResult started = shadowOf(manage).getNextStartedActivityForResult();
        XecureSmartChangePasswordWithXK change = Robolectric.buildActivity(XecureSmartChangePasswordWithXK.class, started.intent).setup().get();
        new KeypadDriver(change, change.findViewById(R.id.password_edittext)).press("secret1234").done();
        new KeypadDriver(change, change.findViewById(R.id.new_password_edittext)).press(NEW_PASSWORD).done();
        new KeypadDriver(change, change.findViewById(R.id.new_password_confirm_edittext)).press(NEW_PASSWORD).done();
        change.findViewById(R.id.top_right_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        shadowOf(manage).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(change).getResultIntent());
        assertEquals(manage.getString(R.string.xecure_smart_cert_mgr_change_password_success),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, CertMgr.getInstance().verifyPassword(1401, 14, CertStore.SIGNER, NEW_PASSWORD.getBytes()));
    }
}
