package com.mo.kosaf.ui.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mo.kosaf.R;
import com.nortevia.xecure.crypto.BlockerRun;
import com.nortevia.xecure.crypto.CertMgr;
import com.nortevia.xecure.crypto.CertStore;
import com.nortevia.xecure.keypad.XecureSmartChangePasswordWithXK;
import com.nortevia.xecure.ui.XTopView;
import com.nortevia.xecure.util.BlockerActivityResult;
import com.nortevia.xecure.util.XUtil;
import com.nortevia.xecurekeypad.KeypadDriver;
import com.nortevia.xecurekeypad.XKEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CertificateListActivityTest {
    private static final String PASSWORD = "secret1234";

    /** The list as the bridge's showCertSelectWindow opens it. */
    private static BlockerRun<CertificateListActivity> openList(String callMode) {
        Intent intent = new Intent();
        intent.putExtra("media_id_key", 1401);
        intent.putExtra("search_value_key", "");
        intent.putExtra("search_serial_key", "");
        intent.putExtra("call_mode_key", callMode);
        intent.putExtra("sign_plain_text_data", "");
        intent.putExtra("sign_option", 0);
        return new BlockerRun<>(CertificateListActivity.class, intent);
    }

    private static ShadowActivity.IntentForResult pick(CertificateListActivity list, int position) {
        ListView view = list.getListView();
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        return shadowOf(list).getNextStartedActivityForResult();
    }

    private static String description(Activity screen) {
        return ((TextView) ((XTopView) screen.findViewById(R.id.top_view)).getChildAt(1)).getText().toString();
    }

    @Test
    public void signPicksCertificateAndReturnsItsCheckedPassword() throws Exception {
        String subject = CertStore.importSigner(PASSWORD);
        BlockerRun<CertificateListActivity> run = openList("call_mode_sign");
        assertEquals(1, run.activity.getListAdapter().getCount());

        ShadowActivity.IntentForResult started = pick(run.activity, 0);
        assertEquals(CertificateLoginPasswordActivity.class.getName(), started.intent.getComponent().getClassName());
        CertificateLoginPasswordActivity password = Robolectric.buildActivity(CertificateLoginPasswordActivity.class, started.intent).setup().get();
        new KeypadDriver(password, password.findViewById(R.id.password_edittext)).press(PASSWORD).done();
        password.findViewById(R.id.top_right_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        shadowOf(run.activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(password).getResultIntent());

        BlockerActivityResult result = run.result();
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals(subject, result.getData().getStringExtra("subject_rdn_key"));
        // What the bridge hands to the core opens the certificate's key there.
        assertEquals(0, CertMgr.getInstance().verifyPassword(1401, subject,
                result.getData().getByteArrayExtra("random_value_key"), result.getData().getStringExtra("e_ncrypted_data_key")));
    }

    @Test
    public void wrongPasswordIsRejectedAndFiveEndTheSelection() throws Exception {
        CertStore.importSigner(PASSWORD);
        BlockerRun<CertificateListActivity> run = openList("call_mode_sign");
        ShadowActivity.IntentForResult started = pick(run.activity, 0);
        CertificateLoginPasswordActivity password = Robolectric.buildActivity(CertificateLoginPasswordActivity.class, started.intent).setup().get();
        XKEditText field = password.findViewById(R.id.password_edittext);

        for (int i = 0; i < 5; i++) {
            assertFalse(password.isFinishing());
            new KeypadDriver(password, field).press("wrong1234").done();
            password.findViewById(R.id.top_right_button).performClick();
            assertEquals("incorrect password", description(password));
        }
        assertEquals(2, shadowOf(password).getResultCode());
        shadowOf(run.activity).receiveResult(started.intent, 2, null);
        assertEquals(2, run.result().getResultCode());
    }

    @Test
    public void expiredCertificateCannotBePicked() throws Exception {
        CertStore.putExpired("Old");
        BlockerRun<CertificateListActivity> run = openList("call_mode_sign");
        assertNull(pick(run.activity, 0));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        run.activity.findViewById(R.id.cancel_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, run.result().getResultCode());
    }

    @Test
    public void renewalChecksTheOldPasswordFirst() throws Exception {
        CertStore.importSigner(PASSWORD);
        BlockerRun<CertificateListActivity> run = openList("call_mode_renew");
        ShadowActivity.IntentForResult started = pick(run.activity, 0);
        assertEquals(XecureSmartChangePasswordWithXK.class.getName(), started.intent.getComponent().getClassName());
        XecureSmartChangePasswordWithXK change = Robolectric.buildActivity(XecureSmartChangePasswordWithXK.class, started.intent).setup().get();
        new KeypadDriver(change, change.findViewById(R.id.password_edittext)).press("wrong1234").done();
        new KeypadDriver(change, change.findViewById(R.id.new_password_edittext)).press("next12345").done();
        new KeypadDriver(change, change.findViewById(R.id.new_password_confirm_edittext)).press("next12345").done();
        change.findViewById(R.id.top_right_button).performClick();

        assertFalse(change.isFinishing());
        assertEquals("incorrect password", description(change));
    }

    @Test
    public void renewalReturnsTheOldAndNewPasswordsForTheCmpRenewal() throws Exception {
        CertStore.importSigner(PASSWORD);
        BlockerRun<CertificateListActivity> run = openList("call_mode_renew");
        ShadowActivity.IntentForResult started = pick(run.activity, 0);
        XecureSmartChangePasswordWithXK change = Robolectric.buildActivity(XecureSmartChangePasswordWithXK.class, started.intent).setup().get();
        new KeypadDriver(change, change.findViewById(R.id.password_edittext)).press(PASSWORD).done();
        new KeypadDriver(change, change.findViewById(R.id.new_password_edittext)).press("next1234!x").done();
        new KeypadDriver(change, change.findViewById(R.id.new_password_confirm_edittext)).press("next1234!x").done();
        change.findViewById(R.id.top_right_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        shadowOf(run.activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(change).getResultIntent());

        Intent data = run.result().getData();
        byte[] random = data.getByteArrayExtra("random_value_key");
        assertEquals(0, CertMgr.getInstance().verifyPassword(1401, CertStore.SIGNER, random, data.getStringExtra("e_ncrypted_data_key")));
        assertEquals(0, XUtil.checkPassword(data.getStringExtra("new_e_ncrypted_data_key"), random, 2));
    }
}
