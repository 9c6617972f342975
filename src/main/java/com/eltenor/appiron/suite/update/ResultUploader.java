/*
 * Sends a JSON result string to a server URL as an HTTP POST, packaged as a Runnable. The
 * constructor parses the URL up front, so a malformed address fails at construction with a
 * RuntimeException instead of inside run. run writes the body, reads only the status code and logs
 * a warning for anything but 200. I/O failures are printed and not rethrown, so the caller gets no
 * result back.
 */
package com.eltenor.appiron.suite.update;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class ResultUploader implements Runnable {
    private URL serverUrl;
    private String resultJson;

    public ResultUploader(String serverUrl, String resultJson) {
        try {
            this.serverUrl = new URL(serverUrl);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
        this.resultJson = resultJson;
    }

    @Override
    public void run() {
        HttpURLConnection httpConn = null;
        try {
            httpConn = (HttpURLConnection) serverUrl.openConnection();
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);

            httpConn.setRequestProperty("Content-Type", "application/json");
            httpConn.setUseCaches(false);
            // The writer uses the platform default charset, and closing it completes the request
            // body before the status is read.
            BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(
                    httpConn.getOutputStream()));
            wr.write(resultJson);
            wr.flush();
            wr.close();

            // getResponseCode sends the request if it has not gone yet and waits for the reply;
            // the response body is never read.
            int httpResponseCode = httpConn.getResponseCode();
            if (httpResponseCode != HttpURLConnection.HTTP_OK) {
                Log.w("suite result uploader", "Update fail - " + serverUrl.toString());
                Log.w("suite result uploader", httpConn.getResponseCode() + httpConn.getResponseMessage());
                return;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpConn.disconnect();
        }
    }
}
