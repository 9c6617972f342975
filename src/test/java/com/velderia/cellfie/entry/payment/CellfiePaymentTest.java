package com.velderia.cellfie.entry.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import com.velderia.cellfie.entry.TestHosts;
import com.velderia.cellfie.entry.callback.CellfieEntryCallback;
import com.velderia.cellfie.entry.data.ReturnData;
import com.velderia.cellfie.entry.data.encryptedprefer.EncryptedPrefer;
import com.velderia.cellfie.entry.deviceManagement.CheckIntegrity;
import com.velderia.cellfiegw.credit.Payments;
import com.velderia.cellfiegw.proxy.HostMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class CellfiePaymentTest {
    private Context context;

    /** Records each callback with the response code it reports. */
    static class Recorder implements CellfieEntryCallback {
        final List<String> calls = new ArrayList<>();
        final ReturnData data;
        final CountDownLatch done = new CountDownLatch(1);

        Recorder(ReturnData data) { this.data = data; }
        @Override public void success() { calls.add("success:" + code()); done.countDown(); }
        @Override public void fail() { calls.add("fail:" + code()); done.countDown(); }
        @Override public void execute() { calls.add("execute:" + code()); }
        private int code() { return data == null ? 0 : data.getOutResponseCode(); }
    }

    @Before
    public void setUp() {
        TestHosts.installKeyStore();
        EncryptedPrefer.instance = null;
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Payments.acquirer = Payments.DECLINED;
        Security.removeProvider("AndroidKeyStore");
    }

    private void downloadKeys() throws Exception {
        Recorder recorder = new Recorder(null);
        new CheckIntegrity(context).updateKey("DEVICE-AUTH-KEY", "DEVICE-AUTH-VALUE", false, recorder);
        assertTrue(recorder.done.await(20, TimeUnit.SECONDS));
        assertEquals("[success:0]", recorder.calls.toString());
    }

    @Test
    public void integrityFailsWithoutKeysAndWhenTamperedAndPassesAfterTheKeyDownload() throws Exception {
        CheckIntegrity integrity = new CheckIntegrity(context);
        assertEquals(602, integrity.checkIntegrity());

        Recorder refused = new Recorder(null);
        integrity.updateKey("", "", false, refused);
        assertTrue(refused.done.await(20, TimeUnit.SECONDS));
        assertEquals("[fail:0]", refused.calls.toString());
        assertEquals(602, integrity.checkIntegrity());

        downloadKeys();
        assertEquals(200, integrity.checkIntegrity());

        integrity.prefs.save("KEK_KEY_HASH", "00");
        assertEquals(114, integrity.checkIntegrity());
    }

    @Test
    public void readerRefusesOtherEntryModesAndMissingKeys() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReturnData returnData = new ReturnData();
        Recorder recorder = new Recorder(returnData);
        new PayOn().nfcReader(activity, activity, "CAT-01", "STORE-01", "Store", 1, 3, 1000, returnData, "", "", 0,
                false, 909, 91, 0, 0, recorder);
        new PayOn().nfcReader(activity, activity, "CAT-01", "STORE-01", "Store", 1, 7, 1000, returnData, "", "", 0,
                false, 909, 91, 0, 0, recorder);
        assertEquals("[fail:100, fail:602]", recorder.calls.toString());
    }

    private Recorder tapCard() throws Exception {
        downloadKeys();
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        shadowOf(adapter).setEnabled(true);
        ReturnData returnData = new ReturnData();
        Recorder recorder = new Recorder(returnData);
        new PayOn().nfcReader(activity, activity, "CAT-01", "STORE-01", "Store", 1, 7, 1000, returnData, "", "", 0,
                false, 909, 91, 0, 0, recorder);
        shadowOf(adapter).dispatchTagDiscovered(TestHosts.mifareCard(new byte[]{1, 2, 3, 4}));
        return recorder;
    }

    @Test
    public void cardTapIsDeclinedByTheGatewayByDefault() throws Exception {
        Recorder recorder = tapCard();
        assertEquals("[execute:201, execute:202, execute:203, fail:100, execute:201]", recorder.calls.toString());
        assertEquals("declined", recorder.data.getOutResultMessage());
    }

    @Test
    public void cardTapIsApprovedWhenTheAcquirerApproves() throws Exception {
        Payments.acquirer = (in, out) -> {
            try {
                byte[] key = in.getInTranid().substring(4).getBytes(StandardCharsets.UTF_8);
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
                String body = Base64.getEncoder().encodeToString(cipher.doFinal("1234567890".getBytes(StandardCharsets.UTF_8)));
                Mac mac = Mac.getInstance("HmacMD5");
                mac.init(new SecretKeySpec(key, "AES"));
                out.payOnNum = (body + "." + Base64.getEncoder().encodeToString(mac.doFinal(body.getBytes()))).toCharArray();
                out.resultCode = HostMessage.C200;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        Recorder recorder = tapCard();
        assertEquals("[execute:201, execute:202, execute:203, success:200]", recorder.calls.toString());
        assertEquals(Base64.getEncoder().encodeToString("1234567890".getBytes(StandardCharsets.UTF_8)),
                String.valueOf(recorder.data.charData));
    }

    @Test
    public void aPaymentNumberThatFailsItsCheckIsNotReportedAsApproved() throws Exception {
        Payments.acquirer = (in, out) -> {
            out.payOnNum = "AAAA.BBBB".toCharArray();
            out.resultCode = HostMessage.C200;
        };
        Recorder recorder = tapCard();
        assertEquals(100, recorder.data.getOutResponseCode());
    }
}
