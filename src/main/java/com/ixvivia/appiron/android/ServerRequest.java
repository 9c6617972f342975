/*
 * Sends one HTTP request to a stored URL and returns the response body as a string. create records
 * the URL, a timeout and optional trust managers. sendRequest URL-encodes the parameter, formats
 * it into the request body and opens the connection with one timeout for both connecting and
 * reading. It applies custom TLS only for HTTPS with trust managers set, writes the body, and
 * reads the reply only on status 200. The reader, stream and connection are released in finally.
 */
package com.ixvivia.appiron.android;

import internal.AppIronHostnameVerifier;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Class used for performing server requests.
 */
public class ServerRequest {
    private static final String EMPTY_HEADER = "";
    public static final String EMPTY_PARAM = "";

    /**
     * Uses the same alternating XOR as AppIronResult.decodeString but with keys 0x2A and 0x07, so
     * the last character takes 0x07.
     */
    public static String decodeString(String encryptedString) {
        char secretKey1 = 0x2A;
        char secretKey2 = 0x07;

        char[] charEncryptedString = encryptedString.toCharArray();
        char[] charDecryptedString = new char[charEncryptedString.length];
        for (int i = charEncryptedString.length - 1; i >= 0; i--) {
            charDecryptedString[i] = (char) (charEncryptedString[i] ^ secretKey2);
            if (--i < 0) break;
            charDecryptedString[i] = (char) (charEncryptedString[i] ^ secretKey1);
        }
        return new String(charDecryptedString);
    }

    private String url;
    private int timeoutMillis;
    private TrustManager[] trustManagers;

    public static ServerRequest create(String url, int timeoutMillis, TrustManager[] trustManagers) {
        return new ServerRequest(url, timeoutMillis, trustManagers);
    }

    private HostnameVerifier createHostnameVerifier() {
        return new AppIronHostnameVerifier();
    }

    /**
     * Stores the trust manager array reference as given, without copying it.
     */
    private ServerRequest(String url, int timeoutMillis, TrustManager[] trustManagers) {
        this.url = url;
        this.timeoutMillis = timeoutMillis;
        this.trustManagers = trustManagers;
    }

    public String sendRequest(String param) throws IOException {
        // If the charset name is unsupported, URLEncoder throws UnsupportedEncodingException, an
        // IOException, which propagates to the caller.
        final String encodeParam = URLEncoder.encode(param, AppIronResult.decodeString(EMPTY_PARAM));
        final Object[] params = new Object[]{EMPTY_PARAM, encodeParam};
        final String postParam = String.format(AppIronResult.decodeString(EMPTY_HEADER), params);

        URL server;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            Log.i(EMPTY_PARAM, AppIronResult.decodeString(EMPTY_HEADER) + url + AppIronResult.decodeString(EMPTY_PARAM) + timeoutMillis + AppIronResult.decodeString(EMPTY_PARAM));
            server = new URL(url);

            connection = (HttpURLConnection) server.openConnection();
            // The same value bounds both connecting and each read, so a slow server can take up to
            // timeoutMillis in each phase.
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestMethod(AppIronResult.decodeString(EMPTY_HEADER));
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty(AppIronResult.decodeString(EMPTY_HEADER), AppIronResult.decodeString(EMPTY_HEADER));
            connection.setRequestProperty(AppIronResult.decodeString(EMPTY_HEADER), AppIronResult.decodeString(EMPTY_HEADER));

            // Use the custom trust managers and hostname verifier when trust managers are set
            if (connection instanceof HttpsURLConnection && trustManagers != null) {
                final SSLContext sslcontext = SSLContext.getInstance(AppIronResult.decodeString(EMPTY_HEADER));
                // Null key managers and a null random source leave those to the provider defaults,
                // so only the given trust managers change.
                sslcontext.init(null, trustManagers, null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslcontext.getSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(createHostnameVerifier());
            }

            // getOutputStream already opens the connection, so the later connect() call has no
            // further effect.
            OutputStream outputStream = connection.getOutputStream();
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, AppIronResult.decodeString(EMPTY_PARAM)));
            bufferedWriter.write(postParam);
            bufferedWriter.flush();
            bufferedWriter.close();
            outputStream.close();
            connection.connect();

            // Blocks until the response headers arrive or the read timeout expires.
            final int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                inputStream = connection.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, AppIronResult.decodeString(EMPTY_PARAM)));
                String line;
                StringBuffer stringBuffer = new StringBuffer();
                // readLine drops line terminators, so a multi-line body comes back joined with no
                // newlines.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                }
                return stringBuffer.toString();
            } else {
                // A non-200 status is logged and then raised as an IOException carrying the status
                // code and response message.
                Log.e(EMPTY_PARAM, AppIronResult.decodeString(EMPTY_HEADER) + responseCode);
                Log.e(EMPTY_PARAM, connection.getResponseMessage());
                throw new IOException(AppIronResult.decodeString(EMPTY_HEADER) + responseCode + AppIronResult.decodeString(EMPTY_PARAM) + connection.getResponseMessage() + AppIronResult.decodeString(EMPTY_PARAM));
            }
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            // SSL setup failures are only printed, and the method then falls through to return
            // null after cleanup.
            e.printStackTrace();
        } finally {
            // The finally block runs on return, on throw and on the null fall-through, closing
            // whatever was opened.
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
