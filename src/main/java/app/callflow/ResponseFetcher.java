package app.callflow;

import com.pririra.network.dto.ResponseModelData;
import com.pririra.network.dto.ResponseModelPublicKeyData;
import com.pririra.network.dto.ResponseServiceDataJsonData;
import com.pririra.util.PririRaLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class ResponseFetcher {
    private String elapsedTime;
    private int responseCode = -1;
    private String resultCode = "";
    private static final String DECODED_TEXT = StringDecoder.decode("");
    public static final int CONNECT_TIMEOUT_MS = 3000;
    public static final int READ_TIMEOUT_MS = 3000;
    private String responseBody;
    public static final int STATE_ACTIVE = 1;
    private String status = "";
    private String errorMessage = "";

    public ResponseModelData requestData(String serviceName, String param, Constants2 environment2,
                                         String txUuid) {

        ResponseModelData result = null;

        if (serviceName == null || param == null) {
            return null;
        }

        if (serviceName.startsWith(StringDecoder.decode(""))) {
            return null;
        }

        PririRaLog.i(StringDecoder.decode(""),
                StringDecoder.decode("") + serviceName + StringDecoder.decode("") + txUuid
        );

        PririRaLog.setDebugMessage(
                StringDecoder.decode("") + serviceName
        );

        PririRaLog.d(StringDecoder.decode(""),
                StringDecoder.decode("") + param
        );

        PririRaLog.setDebugMessage(
                StringDecoder.decode("") + param
        );

        long startTime = System.currentTimeMillis();

        String response = post(serviceName, StringDecoder.decode("") + param);

        long endTime = System.currentTimeMillis();

        if (StringUtil.isEmpty(response)) {
            PririRaLog.i(StringDecoder.decode(""),
                    StringDecoder.decode("")
            );

            return null;
        }

        this.responseBody = response;

        float val = (float) ((endTime - startTime) / 1000.0);

        this.elapsedTime = Float.toString(val);

        byte[] bytes;

        try {
            bytes = response.getBytes(StringDecoder.decode(""));
        } catch (UnsupportedEncodingException e) {
            PririRaLog.setDebugMessage(
                    StringDecoder.decode("")
            );
            return null;
        }

        if (bytes == null) {
            PririRaLog.i(StringDecoder.decode(""),
                    StringDecoder.decode("")
            );
            return null;
        }

        String body = new String(bytes);

        PririRaLog.setDebugMessage(
                StringDecoder.decode("") + body
        );

        PririRaLog.d(StringDecoder.decode(""),
                StringDecoder.decode("") + new String(bytes)
        );

        ResponseServiceDataJsonData responseServiceDataJsonData = new ResponseServiceDataJsonData();

        if (environment2 == Constants2.LIVE) {
            result = responseServiceDataJsonData.parseJSONData(new String(bytes), txUuid);
        }

        this.resultCode = responseServiceDataJsonData.getResultCode();

        PririRaLog.setDebugMessage(
                StringDecoder.decode("") + this.resultCode
        );

        return result;

    }

    public String getElapsedTime() {
        if (this.elapsedTime == null) {
            return null;
        }

        return this.elapsedTime;
    }

    private String post(String url, String str) {

        HttpURLConnection httpURLConnection = null;

        if (StringUtil.isEmpty(url)) {
            return null;
        }

        if (StringUtil.isEmpty(str)) {
            return null;
        }

        InputStreamReader inputStreamReader = null;

        String url2;

        if (url.startsWith(StringDecoder.decode(""))) {
            url2 = url.trim();
        } else {
            url2 = StringDecoder.decode("") + url.trim();
        }

        PririRaLog.i(StringDecoder.decode(""),
                StringDecoder.decode("") + url2);

        this.status = StringDecoder.decode("");

        BufferedReader bufferedReader = null;

        try {
            httpURLConnection = (HttpURLConnection) new URL(url2).openConnection();
            if (httpURLConnection == null) {
                return null;
            }
        } catch (Exception e) {
            this.errorMessage = StringDecoder.decode("") + e.getMessage();
            PririRaLog.printStackTrace(e);
            return null;
        }

        try {
            httpURLConnection.setDefaultUseCaches(false);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            httpURLConnection.setReadTimeout(READ_TIMEOUT_MS);
            httpURLConnection.setRequestMethod(StringDecoder.decode(""));
        } catch (ProtocolException e2) {

            this.errorMessage = StringDecoder.decode("") + e2.getMessage();
            PririRaLog.printStackTrace(e2);

            return null;
        }

        this.status = StringDecoder.decode("");

        StringBuilder stringBuilder = new StringBuilder();

        try {
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(httpURLConnection.getOutputStream()));

            bufferedWriter.write(str);
            bufferedWriter.flush();
            bufferedWriter.close();

            this.responseCode = httpURLConnection.getResponseCode();

            this.status = StringDecoder.decode("");

            inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream(), StringDecoder.decode(""));

            bufferedReader = new BufferedReader(inputStreamReader);

            while (true) {

                String line = bufferedReader.readLine();

                if (line == null) {
                    this.status = StringDecoder.decode("");
                    try {

                        bufferedReader.close();
                        inputStreamReader.close();

                        httpURLConnection.disconnect();

                    } catch (Exception e) {

                        this.errorMessage = StringDecoder.decode("") + e.getMessage();
                        PririRaLog.d(StringDecoder.decode(""),
                                StringDecoder.decode(""));

                    }

                    return stringBuilder.toString();
                }

                stringBuilder.append(line);
            }
        } catch (SocketTimeoutException e) {

            this.status = StringDecoder.decode("");
            this.errorMessage = StringDecoder.decode("") + e.getMessage();

            PririRaLog.printStackTrace(e);

        } catch (Exception e) {

            this.errorMessage = StringDecoder.decode("") + e.getMessage();

            PririRaLog.printStackTrace(e);

        } finally {

            try {
                if (bufferedReader != null) {
                    bufferedReader.close();

                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                httpURLConnection.disconnect();

            } catch (Exception e) {

                this.errorMessage = StringDecoder.decode("") + e.getMessage();
                PririRaLog.d(StringDecoder.decode(""),
                        StringDecoder.decode(""));
            }

        }

        return null;
    }

    public String getStatus() {
        return this.status;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getResponseBody() {
        if (this.responseBody == null) {
            return null;
        }

        return this.responseBody;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public ResponseModelPublicKeyData requestPublicKey(String str, String str2, Constants2 environment2) {
        ResponseModelPublicKeyData result = null;
        if (str == null) {
            return null;
        }
        if (str2 == null) {
            return null;
        }
        PririRaLog.i(StringDecoder.decode(""),
                StringDecoder.decode("") + str
        );

        PririRaLog.setDebugMessage(
                StringDecoder.decode("") + str
        );

        PririRaLog.d(StringDecoder.decode(""),
                StringDecoder.decode("") + str2
        );

        PririRaLog.setDebugMessage(
                StringDecoder.decode("") + str2
        );

        long startTime = System.currentTimeMillis();
        String response = postBytes(str, str2);
        long endTime = System.currentTimeMillis();

        if (response == null || response.length() == 0) {
            return null;
        }
        this.responseBody = response;
        float val = (float) ((endTime - startTime) / 1000.0);
        this.elapsedTime = Float.toString(val);
        PririRaLog.setDebugMessage(
                StringDecoder.decode("") + new String(this.responseBody)
        );
        PririRaLog.d(StringDecoder.decode(""),
                StringDecoder.decode("") + new String(this.responseBody)
        );
        ResponseServiceDataJsonData responseServiceDataJsonData = new ResponseServiceDataJsonData();

        if (environment2 == Constants2.LIVE) {
            result = responseServiceDataJsonData.parseJSOPublicKeyData(new String(this.responseBody));
        }
        this.resultCode = responseServiceDataJsonData.getResultCode();
        PririRaLog.setDebugMessage(
                StringDecoder.decode("") + this.resultCode
        );

        return result;
    }

    private String postBytes(String str, String str2) {
        byte[] bytes;
        if (StringUtil.isEmpty(str)) {
            return null;
        }
        if (StringUtil.isEmpty(str2)) {
            return null;
        }
        try {
            bytes = str2.getBytes(StringDecoder.decode(""));
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
            return null;
        }
        if (str.startsWith(StringDecoder.decode(""))) {
            str = str.trim();
        } else {
            str = StringDecoder.decode("") + str.trim();
        }
        PririRaLog.i(StringDecoder.decode(""),
                StringDecoder.decode("") + str
        );
        HttpURLConnection httpURLConnection;

        try {
            httpURLConnection = (HttpURLConnection) new URL(str).openConnection();
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
            return null;
        }
        if (httpURLConnection == null) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;

        try {
            httpURLConnection.setDefaultUseCaches(false);
            httpURLConnection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setRequestMethod(StringDecoder.decode(""));
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty(StringDecoder.decode(""), StringDecoder.decode(""));
            httpURLConnection.setRequestProperty(StringDecoder.decode(""), StringDecoder.decode(""));
            httpURLConnection.setRequestProperty(StringDecoder.decode(""), String.valueOf(bytes.length));
            httpURLConnection.getOutputStream().write(str2.getBytes(StringDecoder.decode("")));
            bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), StringDecoder.decode("")));

            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                stringBuilder.append(readLine);
            }
            try {
                bufferedReader.close();
                httpURLConnection.disconnect();
            } catch (Exception e) {
                PririRaLog.d(StringDecoder.decode(""),
                        StringDecoder.decode(""));
            }
            return stringBuilder.toString();
        } catch (ProtocolException e2) {
            PririRaLog.printStackTrace(e2);
            return null;
        } catch (Exception e3) {
            PririRaLog.printStackTrace(e3);
            return null;
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                httpURLConnection.disconnect();
            } catch (Exception e4) {
                PririRaLog.d(StringDecoder.decode(""),
                        StringDecoder.decode("")
                );
            }
        }
    }
}
