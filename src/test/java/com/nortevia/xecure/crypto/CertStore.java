package com.nortevia.xecure.crypto;

import android.content.Context;

import com.nortevia.xecure.core.CoreWrapper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Puts certificates into the native stand-in's store (media 1401) in this test's files folder:
 * the signer certificate imported with a password, or an expired record.
 */
public class CertStore {
    public static final String SIGNER = "cn=Signer,ou=Test,c=KR";
    /** signer.der: a self-signed certificate, cn=Signer,ou=Test,c=KR, valid 2020 to 2119. */
    private static final String SIGNER_DER = "MIIB+zCCAWSgAwIBAgIJAIFHPkLbwzm4MA0GCSqGSIb3DQEBCwUAMC0xCzAJBgNVBAYTAktSMQ0wCwYDVQQLEwRUZXN0MQ8w"
            + "DQYDVQQDEwZTaWduZXIwIBcNMjAwMTAxMTc0OTA2WhgPMjExOTEyMDgxNzQ5MDZaMC0xCzAJBgNVBAYTAktSMQ0wCwYDVQQL"
            + "EwRUZXN0MQ8wDQYDVQQDEwZTaWduZXIwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAIuW6jk213Lt2q1xhFMrWPN1JT6s"
            + "HMO77+JRYneDkemWwtlqrZu2j57gUW+fUJG+H/BfNOrp8/+Nx0KOkRokyfgugaykIZu7YD1U7uNrWbdIqqe6sFO4RHiilTxs"
            + "EUaSYz2qOVqEopG7WIE2MgR9O8okP4JHan7yE2+PEMZSG8cNAgMBAAGjITAfMB0GA1UdDgQWBBRSwMSBX8hoapVbX67mznOL"
            + "kLPv0jANBgkqhkiG9w0BAQsFAAOBgQANgKrtcgmSOwHlwvM6zfOUm/olu5eT0M1GVhzV9wafW21Y2a5QM9bVc1xybpBwl8Xj"
            + "EiPEzCU36W+hBNF7ftY5Pm+YyTEsHvU02hmRfOFINHJknrlN96WAQyw1gHNpuOat3MWYqilR26dEipCZzLWfvKiFDKO9Luq5"
            + "bISwTu5pkA==";

    public static String signerDer() {
        return SIGNER_DER;
    }

    private static File store() {
        Context app = RuntimeEnvironment.getApplication();
        CoreWrapper.init(app.getFilesDir().getPath(), app.getFileStreamPath("res").getPath(), "");
        return new File(app.getFilesDir(), "cert/1401");
    }

    public static String importSigner(String password) throws IOException {
        store();
        File der = File.createTempFile("signer", ".der");
        Files.write(der.toPath(), Base64.getDecoder().decode(SIGNER_DER));
        if (CertMgr.getInstance().importCertificateWithDer(1401, null, der.getPath(), "", password, null, 0) != 0) {
            throw new IOException("import failed: " + CoreWrapper.lastErrMsg());
        }
        return SIGNER;
    }

    public static void putExpired(String cn) throws IOException {
        File dir = store();
        dir.mkdirs();
        String record = "cn=" + cn + ",c=KR$cn=TestCA,c=KR$01$2019-01-01 00:00:00$2020-01-01 00:00:00$1.2.3$\n";
        Files.write(new File(dir, cn + ".cert").toPath(), record.getBytes(StandardCharsets.UTF_8));
    }

    public static int count() {
        String[] names = store().list((dir, name) -> name.endsWith(".cert"));
        return names == null ? 0 : names.length;
    }
}
