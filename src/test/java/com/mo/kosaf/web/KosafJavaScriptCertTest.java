package com.mo.kosaf.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.mo.kosaf.R;
import com.mo.kosaf.ui.MainActivity;
import com.mo.kosaf.ui.external.CertificateListActivity;
import com.mo.kosaf.ui.external.CertificateLoginPasswordActivity;
import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.crypto.CertStore;
import com.nortevia.xecure.crypto.SignEnvelopMgr;
import com.nortevia.xecurekeypad.KeypadDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The bridge's certificate calls, each on a worker thread as the WebView's bridge thread runs
 * them, through the screens they open to the native core stand-in (libXWClientSM_jni), whose
 * certificates are record files in files/cert/1401.
 */
@RunWith(RobolectricTestRunner.class)
public class KosafJavaScriptCertTest {
    private static final String SUBJECT = "cn=홍길동()0001,ou=personal,o=yessign,c=kr";
    private static final String ISSUER = "cn=yessignCA,o=yessign,c=kr";
    private static final String PASSWORD = "pass1234!";
    private static final int ERR_PASSWORD = 10000011, ERR_CRYPTO = 10000040, ERR_VERIFY = 10000041, ERR_NO_SERVER = 10000101;

    private MainActivity activity;
    private KosafJavaScript page;

    @Before
    public void start() {
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = (KosafJavaScript) shadowOf(MainActivity.mWebView).getJavascriptInterface("CallKosafApp");
        idle();
        // the core keeps the files folder of the first app of this JVM: point it at this test's
        CoreWrapper.init(activity.getFileStreamPath("").getPath(), activity.getFileStreamPath("res").getPath(), "");
        File[] left = new File(activity.getFilesDir(), "cert/1401").listFiles();
        for (File file : left == null ? new File[0] : left) {
            file.delete();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A certificate's record as the stand-in keeps it (no key: enough for the store's queries). */
    private void putCertificate(String serial, String subject, String validTo) throws Exception {
        File dir = new File(activity.getFilesDir(), "cert/1401");
        dir.mkdirs();
        Files.write(new File(dir, serial + ".cert").toPath(), String.join("$", subject, ISSUER, serial,
                "2024-01-01 00:00:00", validTo, "1.2.410.200005.1.1.1", "").getBytes(StandardCharsets.UTF_8));
    }

    /** Runs a bridge call on its own thread, as the WebView does. */
    private static <T> FutureTask<T> call(Callable<T> body) {
        FutureTask<T> task = new FutureTask<>(body);
        new Thread(task).start();
        return task;
    }

    /** The next activity the bridge thread started. */
    private Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the bridge started nothing");
    }

    /** Opens the certificate list the bridge started and picks the row at position. */
    private ActivityController<CertificateListActivity> pick(int position) throws InterruptedException {
        Intent started = nextStarted();
        assertEquals(CertificateListActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<CertificateListActivity> list = Robolectric.buildActivity(CertificateListActivity.class, started).setup();
        ListView rows = list.get().getListView();
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        return list;
    }

    /** Types password on the certificate password screen the list opened and presses OK. */
    private CertificateLoginPasswordActivity enterPassword(ActivityController<CertificateListActivity> list, String password) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(list.get()).getNextStartedActivityForResult();
        CertificateLoginPasswordActivity window = Robolectric.buildActivity(CertificateLoginPasswordActivity.class, started.intent).setup().get();
        new KeypadDriver(window, window.findViewById(R.id.password_edittext)).press(password).done();
        window.findViewById(R.id.top_right_button).performClick();
        if (window.isFinishing()) {
            shadowOf(list.get()).receiveResult(started.intent, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
        }
        return window;
    }

    @Test
    public void signDataListsTheStoredCertificatesAndSignsWithTheOneSelected() throws Exception {
        CertStore.importOther();
        CertStore.importSigner(PASSWORD);
        FutureTask<String> signed = call(() -> page.SignDataCMS("https://xgate.example", "", "계약 동의 \uD83D\uDCDD", 0, "", 0));

        // the rows in serial order: the other certificate, then the signer
        ActivityController<CertificateListActivity> list = pick(1);
        ListView rows = list.get().getListView();
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(((TextView) rows.getAdapter().getView(1, null, rows)).getText().toString().startsWith("Signer"));
        enterPassword(list, PASSWORD);

        String signature = signed.get(5, TimeUnit.SECONDS);
        assertEquals(CertStore.SIGNER + "$계약 동의 \uD83D\uDCDD", page.VerifySignedData(signature, 0, ""));
        // a signature that was changed no longer verifies
        String changed = signature.substring(0, signature.length() - 2) + (signature.endsWith("00") ? "01" : "00");
        assertNull(page.VerifySignedData(changed, 0, ""));
        assertEquals(ERR_VERIFY, page.LastErrCode());
    }

    @Test
    public void signDataWithVidSerialSignsWithTheKeypadEncryptedPassword() throws Exception {
        CertStore.importSigner(PASSWORD);
        // option 0x08: the resident number comes from the page
        assertEquals(0, page.SetIDNum("8001011234567"));
        FutureTask<String> signed = call(() -> page.SignDataWithVID_Serial("https://xgate.example", "", "", 1401, "계약 동의", "", 0x08, "", 0));

        enterPassword(pick(0), PASSWORD);

        assertEquals(CertStore.SIGNER + "$계약 동의", page.VerifySignedData(signed.get(5, TimeUnit.SECONDS), 0, ""));
        // the VID information is the random value that the signer's key carries
        assertEquals("589578a73ed905cff29030094ea64fa173bc4eb1", page.GetVidInfo());
    }

    @Test
    public void aWrongPasswordKeepsThePasswordScreenAndCancellingAnswersThePageWithNothing() throws Exception {
        CertStore.importSigner(PASSWORD);
        FutureTask<String> signed = call(() -> page.SignDataCMS("https://xgate.example", "", "계약 동의", 0, "", 0));

        ActivityController<CertificateListActivity> list = pick(0);
        CertificateLoginPasswordActivity window = enterPassword(list, "wrong1234!");
        assertFalse(window.isFinishing());
        assertEquals(ERR_PASSWORD, page.LastErrCode());
        list.get().onBackPressed();

        assertEquals("", signed.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void anEnvelopeToACertificateOpensWithItsKeyAndPasswordAndNotWithTheOther() throws Exception {
        CertStore.importOther();
        CertStore.importSigner(PASSWORD);
        FutureTask<String> envelope = call(() -> page.EnvelopData("", "", "비밀 \uD83D\uDD12", 1, "", "", "", 0, "", 0));
        pick(1).get();
        String enveloped = envelope.get(5, TimeUnit.SECONDS);

        // the list offers the envelope's certificate only, then asks for its password
        FutureTask<String> opened = call(() -> page.DeEnvelopData("", "", enveloped, 1401, "", "", 0));
        ActivityController<CertificateListActivity> list = pick(0);
        assertEquals(1, list.get().getListView().getAdapter().getCount());
        enterPassword(list, PASSWORD);
        assertEquals("비밀 \uD83D\uDD12", opened.get(5, TimeUnit.SECONDS));

        assertNull(new SignEnvelopMgr().deEnvelopeDataWithCert(enveloped, 1401, CertStore.OTHER, CertStore.OTHER_PASSWORD.getBytes()));
        assertEquals(ERR_CRYPTO, page.LastErrCode());
    }

    @Test
    public void aPasswordEnvelopeOpensWithItsPasswordOnlyAndHashesTakeUtf8() throws Exception {
        String enveloped = page.EnvelopData("", "", "비밀 \uD83D\uDD12", 2, "pass-7788", "", "", 0, "", 0);
        assertNull(page.DeEnvelopData("", "", enveloped, 1401, "pass-7789", "", 0));
        assertEquals(ERR_CRYPTO, page.LastErrCode());
        assertEquals("비밀 \uD83D\uDD12", page.DeEnvelopData("", "", enveloped, 1401, "pass-7788", "", 0));

        // SHA-256 of the UTF-8 bytes f0 9f 98 80
        assertEquals("f0443a342c5ef54783a111b51ba56c938e474c32324d90c3a60c9c8e3a37e2d9", page.HashData("\uD83D\uDE00", 0));
    }

    @Test
    public void revokeAnswersWithTheCoreErrorWhenNoCaIsReachable() throws Exception {
        CertStore.importSigner(PASSWORD);
        FutureTask<String> revoked = call(() -> page.RevokeCertificate(4502, "ca.example", 0, 0, 0, 0));

        enterPassword(pick(0), PASSWORD);

        String answer = revoked.get(5, TimeUnit.SECONDS);
        assertEquals("ErrorCode : " + ERR_NO_SERVER + "\nErrorMessage : " + page.LastErrMsg(), answer);
    }

    @Test
    public void storeQueriesFindValidCertificatesOnlyAndDeleteRemovesThem() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("Granted-Fail", page.HasCertificate(""));
        putCertificate("09", "cn=만료()0009,ou=personal,o=yessign,c=kr", "2020-01-01 00:00:00");
        assertFalse(page.HasCertificate2(""));

        putCertificate("01", SUBJECT, "2099-01-01 00:00:00");
        assertEquals("Granted-Pass", page.HasCertificate("yessignCA"));
        assertEquals("Granted-Fail", page.HasCertificate("otherCA"));
        assertEquals("2099-01-01 00:00:00", page.GetCertInfo(SUBJECT, 6, 1401));

        assertEquals(10000010, page.DeleteCertificate("홍길동()0001", "99"));
        assertEquals(0, page.DeleteCertificate("홍길동()0001", "01"));
        assertFalse(page.HasCertificate2(""));
        assertNull(page.GetCertInfo(SUBJECT, 6, 1401));
    }

    @Test
    public void transportCallsFailWithoutAGatewayAndHashingIsLocal() throws Exception {
        assertNull(page.BlockEnc("https://xgate.example", "/a.do", "x=1", "GET"));
        assertEquals(ERR_NO_SERVER, page.LastErrCode());
        File file = new File(activity.getFilesDir(), "doc.txt");
        Files.write(file.toPath(), "문서".getBytes(StandardCharsets.UTF_8));
        assertEquals("", page.FileUpload("https://xgate.example", "/up.do", "", "files.example", 443, file.getPath(), ""));
        assertEquals(-1, page.FileDownload("https://xgate.example", "/down.do", "id=1", "files.example", 443, "doc.txt", file.getPath()));

        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", page.HashData("abc", 0));
        assertEquals(0, page.LastErrCode());
    }
}
