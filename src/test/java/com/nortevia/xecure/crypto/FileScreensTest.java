package com.nortevia.xecure.crypto;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mo.kosaf.R;
import com.nortevia.xecure.util.BlockerActivityResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The file screens as the bridge's FileEnvelop*, FileDeEnvelop, FileSign, FileUpload and FileDownload open
 * them: each runs its call in the core and hands the core's answer back. The core stand-in envelopes, opens and
 * signs files through libcrypto. The transfers go through the gateway stand-in (KosafJavaScriptCertTest); here their
 * request was sealed in no gateway session, so the core refuses it and the screens report the failure.
 */
@RunWith(RobolectricTestRunner.class)
public class FileScreensTest {
    private static final String TEXT = "계약서 본문 \uD83D\uDCC4";

    private static <A extends Activity> BlockerActivityResult run(Class<A> screen, Intent intent, int message) throws Exception {
        intent.putExtra("session_id_key", 7L);
        intent.putExtra("infile_path_key", intent.getStringExtra("infile_path_key") == null ? "/data/in.txt" : intent.getStringExtra("infile_path_key"));
        intent.putExtra("outfile_path_key", intent.getStringExtra("outfile_path_key") == null ? "/data/out.txt" : intent.getStringExtra("outfile_path_key"));
        BlockerRun<A> run = new BlockerRun<>(screen, intent);
        assertEquals(run.activity.getString(message), ((TextView) run.activity.findViewById(R.id.file_progress_msg)).getText().toString());
        return run.result();
    }

    private static File document() throws Exception {
        File in = new File(RuntimeEnvironment.getApplication().getFilesDir(), "contract.txt");
        Files.write(in.toPath(), TEXT.getBytes(StandardCharsets.UTF_8));
        return in;
    }

    private static Intent files(File in, File out) {
        return new Intent().putExtra("infile_path_key", in.getPath()).putExtra("outfile_path_key", out.getPath());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void aPasswordEnvelopeOpensBackToTheFileWithItsPasswordOnly() throws Exception {
        File in = document(), enveloped = new File(in.getParent(), "contract.env"), out = new File(in.getParent(), "opened.txt");
        BlockerActivityResult result = run(XecureSmartFileEnvelopWithPasswd.class,
                files(in, enveloped).putExtra("password_key", "password1".getBytes()), R.string.file_envelope_progress);
        assertEquals(Activity.RESULT_OK, result.getResultCode());

        int[] type = new int[1];
        String[] serial = new String[1], name = new String[1];
        assertEquals(0, new XSFileEnvelope(7).getEnvelopedFileInfo(enveloped.getPath(), type, serial, name));
        assertEquals(2, type[0]);
        assertEquals("contract.txt", name[0]);
        BlockerActivityResult wrong = run(XecureSmartFileDeenvelopWithPasswd.class,
                files(enveloped, out).putExtra("password_key", "password2".getBytes()), R.string.file_deenvelope_progress);
        assertEquals(Activity.RESULT_CANCELED, wrong.getResultCode());
        BlockerActivityResult opened = run(XecureSmartFileDeenvelopWithPasswd.class,
                files(enveloped, out).putExtra("password_key", "password1".getBytes()), R.string.file_deenvelope_progress);
        assertEquals(Activity.RESULT_OK, opened.getResultCode());
        assertEquals(TEXT, read(out));
    }

    @Test
    public void envelopesToACertificateOrPemOpenWithThatCertificatesKey() throws Exception {
        CertStore.importSigner("secret1234");
        File in = document(), toCert = new File(in.getParent(), "cert.env"), toPem = new File(in.getParent(), "pem.env");
        assertEquals(Activity.RESULT_OK, run(XecureSmartFileEnvelopWithCert.class, files(in, toCert)
                .putExtra("media_id_list_key", "1401").putExtra("subject_dn_list_key", CertStore.SIGNER), R.string.file_envelope_progress).getResultCode());
        String pem = "-----BEGIN CERTIFICATE-----\n" + CertStore.signerDer() + "\n-----END CERTIFICATE-----\n";
        assertEquals(Activity.RESULT_OK, run(XecureSmartFileEnvelopWithPEM.class, files(in, toPem)
                .putExtra("pem_data_key", pem).putExtra("pem_file_key", ""), R.string.file_envelope_progress).getResultCode());

        for (File enveloped : new File[] {toCert, toPem}) {
            File out = new File(in.getParent(), "opened-" + enveloped.getName());
            BlockerActivityResult result = run(XecureSmartFileDeenvelopWithCert.class, files(enveloped, out).putExtra("media_id_key", 1401)
                    .putExtra("subject_dn_key", CertStore.SIGNER).putExtra("password_key", "secret1234".getBytes()), R.string.file_deenvelope_progress);
            assertEquals(Activity.RESULT_OK, result.getResultCode());
            assertEquals(TEXT, read(out));
        }
    }

    @Test
    public void signWritesASignedFileThatVerifies() throws Exception {
        CertStore.importSigner("secret1234");
        File in = document();
        BlockerActivityResult result = run(XecureSmartFileSign.class, files(in, in).putExtra("sign_option_key", 0)
                .putExtra("xaddr_key", "x").putExtra("out_dir_key", in.getParent()).putExtra("media_id_key", 1401)
                .putExtra("subject_dn_key", CertStore.SIGNER).putExtra("password_key", "secret1234".getBytes()), R.string.file_sign_progress);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        StringBuilder hex = new StringBuilder();
        for (byte b : Files.readAllBytes(new File(result.getData().getStringExtra("result_key")).toPath())) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(CertStore.SIGNER + "$" + TEXT, new SignEnvelopMgr().verifySignedData(hex.toString(), 0, ""));
    }

    @Test
    public void uploadOfARequestFromNoSessionReportsFailure() throws Exception {
        BlockerActivityResult result = run(XecureSmartFileUpload.class, new Intent().putExtra("xaddr_key", "x")
                .putExtra("host_name_key", "127.0.0.1").putExtra("port_key", 1).putExtra("en_c_string_key", "enc"), R.string.file_upload_progress);
        assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
        assertEquals("", result.getData().getStringExtra("result_key"));
    }

    @Test
    public void downloadOfARequestFromNoSessionIsCancelled() throws Exception {
        BlockerActivityResult result = run(XecureSmartFileDownload.class, new Intent().putExtra("xaddr_key", "x")
                .putExtra("host_name_key", "127.0.0.1").putExtra("port_key", 1).putExtra("en_c_string_key", "enc"), R.string.file_download_progress);
        assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
    }
}
