package com.mo.kosaf.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.mo.kosaf.R;
import com.mo.kosaf.ui.MainActivity;
import com.mo.kosaf.ui.external.CertificateListActivity;
import com.mo.kosaf.ui.external.CertificateLoginPasswordActivity;
import com.mo.kosaf.server.AppServer;
import com.mo.kosaf.server.CaEndpoints;
import com.mo.kosaf.server.GatewayEndpoints;
import com.mo.kosaf.server.StartEndpoints;
import com.nortevia.xecure.core.CoreWrapper;
import com.nortevia.xecure.crypto.CMPProgressDialog;
import com.nortevia.xecure.crypto.CertStore;
import com.nortevia.xecure.crypto.SignEnvelopMgr;
import com.nortevia.xecure.crypto.XSFileDownload;
import com.nortevia.xecure.crypto.XSFileUpload;
import com.nortevia.xecure.crypto.XecureSmartFileDeenvelopWithCert;
import com.nortevia.xecure.crypto.XecureSmartFileDownload;
import com.nortevia.xecure.crypto.XecureSmartFileEnvelopWithCert;
import com.nortevia.xecure.crypto.XecureSmartFileSign;
import com.nortevia.xecure.crypto.XecureSmartFileUpload;
import com.nortevia.xecure.crypto.XecureSmartSessionList;
import com.nortevia.xecure.keypad.RequestCertificateWithXK;
import com.nortevia.xecure.keypad.XecureSmartChangePasswordWithXK;
import com.nortevia.xecurekeypad.KeypadDriver;
import com.nortevia.xecurekeypad.XKKeypadFullView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The bridge's certificate and transport calls, each on a worker thread as the WebView's bridge
 * thread runs them, through the screens they open to the native core stand-in (libXWClientSM_jni),
 * whose certificates are record files in files/cert/1401, and from there to the gateway and CA
 * stand-ins of AppServer, where kosaf.server sends the addresses the page gives.
 */
@RunWith(RobolectricTestRunner.class)
public class KosafJavaScriptCertTest {
    private static final String SUBJECT = "cn=홍길동()0001,ou=personal,o=yessign,c=kr";
    private static final String ISSUER = "cn=yessignCA,o=yessign,c=kr";
    private static final String PASSWORD = "pass1234!";
    private static final int ERR_ARG = 10000001, ERR_PASSWORD = 10000011, ERR_CRYPTO = 10000040, ERR_VERIFY = 10000041, ERR_NO_SERVER = 10000101;
    private static final String XGATE = "https://xgate.example", CA = "ca.example", CA_PASSWORD = "next1234!x";
    private static final String SUCCESS = "ErrorCode : 0\nErrorMessage : SUCCESS";

    private MainActivity activity;
    private KosafJavaScript page;
    private AppServer server;

    @Before
    public void start() throws Exception {
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
        server = AppServer.shared();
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

    /** The next activity the bridge thread started (the keypads and password screens the test opened are passed over). */
    private Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && !started.getComponent().getClassName().equals(XKKeypadFullView.class.getName())
                    && !started.getComponent().getClassName().equals(CertificateLoginPasswordActivity.class.getName())) {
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

    /** Opens the screen the bridge started. */
    private <A extends Activity> A open(Class<A> screen) throws InterruptedException {
        Intent started = nextStarted();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Lets the screens' work finish on the main thread until the bridge call has its answer. */
    private static <T> T answer(FutureTask<T> call) throws Exception {
        for (int i = 0; i < 1000 && !call.isDone(); i++) {
            idle();
            Thread.sleep(10);
        }
        return call.get(1, TimeUnit.SECONDS);
    }

    /** Types text on the keypad of each field of screen in turn, then presses OK. */
    private static void type(Activity screen, String[] texts, int... fields) throws Exception {
        for (int i = 0; i < fields.length; i++) {
            new KeypadDriver(screen, screen.findViewById(fields[i])).press(texts[i]).done();
        }
        screen.findViewById(R.id.top_right_button).performClick();
    }

    /** Issues a certificate as the page does: RequestCertificateEx, the new password, then the CMP screen. */
    private String issue(String ref, String code) throws Exception {
        FutureTask<String> issued = call(() -> page.RequestCertificateEx(4502, CA, ref, code, 0, 0, "", ""));
        type(open(RequestCertificateWithXK.class), new String[] {CA_PASSWORD, CA_PASSWORD}, R.id.password_edittext, R.id.password_confirm_edittext);
        open(CMPProgressDialog.class);
        return answer(issued);
    }

    /** What the page gets back for sending text to the gateway at path. */
    private String post(String path, String text) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return connection.getResponseCode() == 200 ? new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : null;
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
    public void callsThatPassOnNoPasswordUseTheOneThePasswordScreenChecked() throws Exception {
        CertStore.importOther();
        CertStore.importSigner(PASSWORD);
        FutureTask<String> signed = call(() -> page.SignDataCMS(XGATE, "", "첫 서명", 0, "", 0));
        enterPassword(pick(1), PASSWORD);
        String signature = signed.get(5, TimeUnit.SECONDS);

        // the other certificate adds its signature, and both verify
        FutureTask<String> added = call(() -> page.SignDataAdd(XGATE, "", signature, 0, "", 0));
        enterPassword(pick(0), CertStore.OTHER_PASSWORD);
        assertEquals(CertStore.OTHER + "$첫 서명", page.VerifySignedData(added.get(5, TimeUnit.SECONDS), 0, ""));

        File in = new File(activity.getFilesDir(), "contract.txt"), sealed = new File(activity.getFilesDir(), "sealed");
        Files.write(in.toPath(), "계약서".getBytes(StandardCharsets.UTF_8));
        FutureTask<String> fileSigned = call(() -> page.FileSign(XGATE, "", in.getPath(), activity.getFilesDir().getPath(), 0, "", "", 1401, "", 0));
        enterPassword(pick(1), PASSWORD);
        open(XecureSmartFileSign.class);
        StringBuilder hex = new StringBuilder();
        for (byte b : Files.readAllBytes(new File(answer(fileSigned)).toPath())) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(CertStore.SIGNER + "$계약서", page.VerifySignedData(hex.toString(), 0, ""));

        // FileEnvelopWithCert lists the gateway session's media
        page.BlockEnc(XGATE, "/", "", "GET");
        sealed.mkdirs();
        File enveloped = new File(sealed, "contract.env");
        FutureTask<Integer> envelope = call(() -> page.FileEnvelopWithCert(XGATE, "", in.getPath(), enveloped.getPath(), 0, ""));
        pick(1);
        open(XecureSmartFileEnvelopWithCert.class);
        assertEquals(0, (int) answer(envelope));
        FutureTask<Integer> opened = call(() -> page.FileDeEnvelop(XGATE, "", enveloped.getPath(), 0, "", 0));
        enterPassword(pick(0), PASSWORD);
        open(XecureSmartFileDeenvelopWithCert.class);
        assertEquals(0, (int) answer(opened));
        assertEquals("계약서", new String(Files.readAllBytes(new File(sealed, "contract.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void multiSignDataAsksForTheCertificateOnceUntilClearCachedData() throws Exception {
        CertStore.importOther();
        CertStore.importSigner(PASSWORD);
        FutureTask<String> signed = call(() -> page.MultiSignData(XGATE, "", "첫째 항목|둘째 항목", "|", 0, "", 0));
        enterPassword(pick(1), PASSWORD);
        String[] parts = answer(signed).split("\\|");
        assertEquals(CertStore.SIGNER + "$첫째 항목", page.VerifySignedData(parts[0], 0, ""));
        assertEquals(CertStore.SIGNER + "$둘째 항목", page.VerifySignedData(parts[1], 0, ""));

        // the batch ended with ClearCachedData: with its option on again, the next signature opens the list
        page.SetAttribute("sec_option", "512:hard");
        try {
            FutureTask<String> next = call(() -> page.SignDataCMS(XGATE, "", "셋째 항목", 0, "", 0));
            pick(1).get().onBackPressed();
            assertEquals("", next.get(5, TimeUnit.SECONDS));
        } finally {
            page.SetAttribute("sec_option", "0:hard:iccard");
        }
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
    public void aCertificateIssuedThroughTheCmpScreenIsListedAndSigns() throws Exception {
        String subject = "cn=홍길동()0001,ou=personal,o=Stand-in,c=KR";
        server.endpoints(CaEndpoints.class).enrol("ref-1", "code-1", subject);
        assertEquals(SUCCESS, issue("ref-1", "code-1"));

        FutureTask<String> signed = call(() -> page.SignDataCMS(XGATE, "", "계약 동의", 0, "", 0));
        ActivityController<CertificateListActivity> list = pick(0);
        ListView rows = list.get().getListView();
        assertTrue(((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString().startsWith("홍길동()0001"));
        enterPassword(list, CA_PASSWORD);
        assertEquals(subject + "$계약 동의", page.VerifySignedData(signed.get(5, TimeUnit.SECONDS), 0, ""));
    }

    @Test
    public void renewReplacesTheCertificateWithANewKeyUnderTheNewPassword() throws Exception {
        String subject = "cn=Renewer,ou=personal,c=KR", renewed = "renew5678!y";
        server.endpoints(CaEndpoints.class).enrol("ref-3", "code-3", subject);
        issue("ref-3", "code-3");
        String serial = page.GetCertInfo(subject, 2, 1401);

        FutureTask<String> renewal = call(() -> page.RenewCertificateEx(4502, CA, 0, 0, 0));
        ActivityController<CertificateListActivity> list = pick(0);
        ShadowActivity.IntentForResult started = shadowOf(list.get()).getNextStartedActivityForResult();
        XecureSmartChangePasswordWithXK window = Robolectric.buildActivity(XecureSmartChangePasswordWithXK.class, started.intent).setup().get();
        type(window, new String[] {CA_PASSWORD, renewed, renewed}, R.id.password_edittext, R.id.new_password_edittext, R.id.new_password_confirm_edittext);
        shadowOf(list.get()).receiveResult(started.intent, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
        open(CMPProgressDialog.class);

        assertEquals(SUCCESS, answer(renewal));
        String newSerial = page.GetCertInfo(subject, 2, 1401);
        assertFalse(serial.equals(newSerial));
        assertEquals(subject, server.endpoints(CaEndpoints.class).issued(newSerial).subject());
        assertEquals(1, new File(activity.getFilesDir(), "cert/1401").list((dir, name) -> name.endsWith(".cert")).length);
        assertEquals(0, CoreWrapper.verifyPassword(1401, 0, subject, renewed.getBytes()));
    }

    @Test
    public void revokeMarksTheCertificateRevokedAtTheCaAndInTheList() throws Exception {
        String subject = "cn=Revoked,ou=personal,c=KR";
        server.endpoints(CaEndpoints.class).enrol("ref-4", "code-4", subject);
        issue("ref-4", "code-4");
        assertEquals("0", page.GetCertInfo(subject, 0, 1401));
        // RevokeCertificate(cmpPort, caAddr, stepCount, reason, option, flags)
        FutureTask<String> revoked = call(() -> page.RevokeCertificate(4502, CA, 0, 1, 0, 0));

        enterPassword(pick(0), CA_PASSWORD);

        assertEquals(SUCCESS, revoked.get(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(1), server.endpoints(CaEndpoints.class).issued(page.GetCertInfo(subject, 2, 1401)).revoked());
        assertEquals("2", page.GetCertInfo(subject, 0, 1401));
    }

    @Test
    public void theCaRefusesToRevokeACertificateItDidNotIssue() throws Exception {
        CertStore.importSigner(PASSWORD);
        FutureTask<String> revoked = call(() -> page.RevokeCertificate(4502, CA, 0, 1, 0, 0));

        enterPassword(pick(0), PASSWORD);

        String answer = revoked.get(5, TimeUnit.SECONDS);
        assertEquals("ErrorCode : " + ERR_ARG + "\nErrorMessage : " + page.LastErrMsg(), answer);
        assertEquals("0", page.GetCertInfo(CertStore.SIGNER, 0, 1401));
    }

    @Test
    public void blockEncryptedDataIsReadByTheGatewayAndItsReplyOpensWithBlockDec() throws Exception {
        String request = "{\"param\":{\"token\":\"게이트웨이-token\"}}";
        String sealed = page.BlockEnc(XGATE, "/bicns/insertFcmToken", request, "POST");
        assertFalse(sealed.contains("token"));

        String reply = post("/xgate/request", sealed);
        assertTrue(server.endpoints(GatewayEndpoints.class).received().contains("POST /bicns/insertFcmToken\r\n\r\n" + request));
        List<String> tokens = server.endpoints(StartEndpoints.class).tokens();
        assertTrue(tokens.contains("게이트웨이-token"));
        assertEquals("{\"resultCode\":\"0000\",\"count\":" + tokens.size() + "}", page.BlockDec(XGATE, reply));

        assertNull(page.BlockDec(XGATE, reply.substring(0, reply.length() - 2) + (reply.endsWith("AA") ? "AB" : "AA")));
        assertEquals(ERR_CRYPTO, page.LastErrCode());
    }

    @Test
    public void theSessionIsListedGivesFileEnvelopWithCertItsMediaAndEndsWithEndSession() throws Exception {
        String xaddr = "https://session.example";
        String sealed = page.BlockEnc(xaddr, "/", "", "GET");
        XecureSmartSessionList sessions = Robolectric.buildActivity(XecureSmartSessionList.class).setup().get();
        ListView rows = sessions.getListView();
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("cn=Stand-in Gateway,o=Stand-in,c=KR", ((TextView) row.findViewById(R.id.dn_value)).getText().toString());
        assertEquals(activity.getString(R.string.anonymous_user), ((TextView) row.findViewById(R.id.user_value)).getText().toString());

        CertStore.importSigner(PASSWORD);
        File in = new File(activity.getFilesDir(), "in.txt"), out = new File(activity.getFilesDir(), "in.txt.env");
        Files.write(in.toPath(), "봉투".getBytes(StandardCharsets.UTF_8));
        FutureTask<Integer> enveloped = call(() -> page.FileEnvelopWithCert(xaddr, "", in.getPath(), out.getPath(), 0, ""));
        pick(0);
        open(XecureSmartFileEnvelopWithCert.class);
        assertEquals(0, (int) answer(enveloped));
        assertTrue(out.length() > 0);

        assertEquals(0, page.EndSession(xaddr));
        assertFalse(CoreWrapper.getSessionList().contains(xaddr));
        assertNull(post("/xgate/request", sealed));
    }

    @Test
    public void aFileUploadedThroughTheGatewayDownloadsBackWithItsProgress() throws Exception {
        byte[] content = new byte[200_000];
        new java.util.Random(7).nextBytes(content);
        File file = new File(activity.getFilesDir(), "doc.bin"), back = new File(activity.getFilesDir(), "back.bin");
        Files.write(file.toPath(), content);

        FutureTask<String> uploaded = call(() -> page.FileUpload(XGATE, "/up.do", "id=7", "files.example", 443, file.getPath(), ""));
        open(XecureSmartFileUpload.class);
        assertEquals("OK doc.bin " + content.length, answer(uploaded));
        assertEquals(100, new XSFileUpload(page.getSessionID()).getPercent());
        assertTrue(server.endpoints(GatewayEndpoints.class).received().contains("GET /up.do\r\n\r\nid=7"));

        FutureTask<Integer> downloaded = call(() -> page.FileDownload(XGATE, "/down.do", "id=7", "files.example", 443, "doc.bin", back.getPath()));
        open(XecureSmartFileDownload.class);
        assertEquals(0, (int) answer(downloaded));
        assertArrayEquals(content, Files.readAllBytes(back.toPath()));
        assertEquals("doc.bin", new XSFileDownload(page.getSessionID()).getFileName());
        assertEquals(100, new XSFileDownload(page.getSessionID()).getPercent());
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
        // a port where nothing listens
        System.setProperty("kosaf.server", "http://127.0.0.1:1");
        try {
            assertNull(page.BlockEnc("https://nogate.example", "/a.do", "x=1", "GET"));
            assertEquals(ERR_NO_SERVER, page.LastErrCode());
            File file = new File(activity.getFilesDir(), "doc.txt");
            Files.write(file.toPath(), "문서".getBytes(StandardCharsets.UTF_8));
            assertEquals("", page.FileUpload("https://nogate.example", "/up.do", "", "files.example", 443, file.getPath(), ""));
            assertEquals(-1, page.FileDownload("https://nogate.example", "/down.do", "id=1", "files.example", 443, "doc.txt", file.getPath()));
        } finally {
            System.setProperty("kosaf.server", server.url());
        }

        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", page.HashData("abc", 0));
        assertEquals(0, page.LastErrCode());
    }
}
