package com.nortevia.xecure.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mo.kosaf.R;
import com.nortevia.xecure.util.BlockerActivityResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The file screens as the bridge's FileEnvelop*, FileDeEnvelop, FileSign, FileUpload and FileDownload open
 * them: each runs its call in the core and hands the core's answer back. The stand-in core has no
 * file crypto (error 10000100) and no file server, so each reports its failure.
 */
@RunWith(RobolectricTestRunner.class)
public class FileScreensTest {
    private static final int NOT_SUPPORTED = 10000100;

    private static <A extends Activity> BlockerActivityResult run(Class<A> screen, Intent intent, int message) throws Exception {
        intent.putExtra("session_id_key", 7L);
        intent.putExtra("infile_path_key", "/data/in.txt");
        intent.putExtra("outfile_path_key", "/data/out.txt");
        BlockerRun<A> run = new BlockerRun<>(screen, intent);
        assertEquals(run.activity.getString(message), ((TextView) run.activity.findViewById(R.id.file_progress_msg)).getText().toString());
        return run.result();
    }

    @Test
    public void envelopeWithPasswordReportsTheCoreResult() throws Exception {
        BlockerActivityResult result = run(XecureSmartFileEnvelopWithPasswd.class,
                new Intent().putExtra("password_key", "password1".getBytes()), R.string.file_envelope_progress);
        assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
        assertEquals(NOT_SUPPORTED, result.getData().getIntExtra("result_key", 0));
    }

    @Test
    public void envelopeForCertificatesAndPemReportTheCoreResult() throws Exception {
        BlockerActivityResult cert = run(XecureSmartFileEnvelopWithCert.class, new Intent()
                .putExtra("media_id_list_key", "1401").putExtra("subject_dn_list_key", CertStore.SIGNER), R.string.file_envelope_progress);
        assertEquals(NOT_SUPPORTED, cert.getData().getIntExtra("result_key", 0));
        BlockerActivityResult pem = run(XecureSmartFileEnvelopWithPEM.class, new Intent()
                .putExtra("pem_data_key", "-----BEGIN CERTIFICATE-----").putExtra("pem_file_key", ""), R.string.file_envelope_progress);
        assertEquals(NOT_SUPPORTED, pem.getData().getIntExtra("result_key", 0));
    }

    @Test
    public void deEnvelopeWithCertificateReportsTheCoreResult() throws Exception {
        BlockerActivityResult result = run(XecureSmartFileDeenvelopWithCert.class, new Intent().putExtra("media_id_key", 1401)
                .putExtra("subject_dn_key", CertStore.SIGNER).putExtra("password_key", "secret1234".getBytes()), R.string.file_deenvelope_progress);
        assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
        assertEquals(NOT_SUPPORTED, result.getData().getIntExtra("result_key", 0));
    }

    @Test
    public void signGivesNoSignatureWhenTheCoreFails() throws Exception {
        BlockerActivityResult result = run(XecureSmartFileSign.class, new Intent().putExtra("sign_option_key", 0)
                .putExtra("xaddr_key", "x").putExtra("out_dir_key", "/data").putExtra("media_id_key", 1401)
                .putExtra("subject_dn_key", CertStore.SIGNER).putExtra("password_key", "secret1234".getBytes()), R.string.file_sign_progress);
        assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
        assertNull(result.getData().getStringExtra("result_key"));
    }

    @Test
    public void uploadWithoutServerReportsFailure() throws Exception {
        BlockerActivityResult result = run(XecureSmartFileUpload.class, new Intent().putExtra("xaddr_key", "x")
                .putExtra("host_name_key", "127.0.0.1").putExtra("port_key", 1).putExtra("en_c_string_key", "enc"), R.string.file_upload_progress);
        assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
        assertEquals("", result.getData().getStringExtra("result_key"));
    }

    @Test
    public void downloadWithoutServerIsCancelled() throws Exception {
        BlockerActivityResult result = run(XecureSmartFileDownload.class, new Intent().putExtra("xaddr_key", "x")
                .putExtra("host_name_key", "127.0.0.1").putExtra("port_key", 1).putExtra("en_c_string_key", "enc"), R.string.file_download_progress);
        assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
    }
}
