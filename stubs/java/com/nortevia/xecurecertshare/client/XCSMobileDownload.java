package com.nortevia.xecurecertshare.client;

import com.nortevia.xecurecertshare.util.XCSError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the certificate-share SDK's download client. It asks the share server for a
 * 12-digit code (GET <server>/xcs/code) and later for the certificate sent under that code
 * (GET <server>/xcs/certificate?code=...: four Base64 lines, certificate, key, KM certificate,
 * KM key; an empty line for an absent part, 404 while nothing was sent).
 */
public class XCSMobileDownload {
    static final int ERROR_CONNECT = 450409;
    static final int ERROR_NOT_SENT = 432009;

    private final String mServerUrl;
    private String mCode;

    public XCSMobileDownload(String serverUrl) {
        mServerUrl = serverUrl;
    }

    public String getAuthenticateCode() {
        String body = get("/xcs/code");
        mCode = body == null ? null : body.trim();
        return mCode;
    }

    public XCSCertificate getCertificate() {
        String body = mCode == null ? null : get("/xcs/certificate?code=" + mCode);
        if (body == null) {
            return null;
        }
        String[] lines = body.split("\n", -1);
        byte[][] parts = new byte[4][];
        for (int i = 0; i < 4; i++) {
            parts[i] = i < lines.length && !lines[i].trim().isEmpty() ? Base64.getDecoder().decode(lines[i].trim()) : new byte[1];
        }
        return new XCSCertificate(parts);
    }

    public void releaseObject() {
        mCode = null;
    }

    private String get(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mServerUrl + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                XCSError.set(ERROR_NOT_SENT, "certificate not sent yet");
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                XCSError.set(0, "");
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } catch (IOException e) {
            XCSError.set(ERROR_CONNECT, e.toString());
            return null;
        }
    }
}
