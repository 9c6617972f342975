/*
 * Runs one update pass for the suite modules. It initialises the modules from the license, asks
 * the server for an update index, and downloads changed module files only when that index differs
 * from the one stored in shared preferences. The static factories choose the URL builder and take
 * the server address from the license text unless an explicit update URL is given. The AppIron
 * builder fetches the index with GET and any other builder with POST, using the body set through
 * setData. Every outcome reaches the listener as an int, with 0 for success or no change, and the
 * stored index advances only after downloadFile returns normally.
 */
package com.eltenor.appiron.suite.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.eltenor.appiron.suite.service.constant.SuiteFileType;
import com.eltenor.appiron.suite.service.exception.SuiteServiceException;
import com.eltenor.appiron.suite.service.module.SuiteFile;
import com.eltenor.appiron.suite.update.impl.UrlCombinerAppIron;
import com.eltenor.appiron.suite.update.impl.UrlCombinerCloud;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URISyntaxException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker implements Runnable {
    /**
     * Connect and read timeout in milliseconds; only processHttpGet applies it, and the timeout
     * factory and constructor replace the default.
     */
    private int timeoutValue = 5 * 1000;

    /**
     * Cloud checker: its index request is a POST, so without setData the POST carries no body.
     */
    public static UpdateChecker getCloudChecker(final Context context, final String license)
            throws SuiteServiceException {
        return new UpdateChecker(context, license, new UrlCombinerCloud(context,
                getServerUrlFromLicense(license)));
    }

    public static UpdateChecker getAppIronChecker(final Context context, final String license) throws SuiteServiceException {
        return new UpdateChecker(context, license, new UrlCombinerAppIron(context,
                getServerUrlFromLicense(license)));
    }

    public static UpdateChecker getAppIronChecker(final Context context, final String license, int timeout) throws SuiteServiceException {
        return new UpdateChecker(context, license, new UrlCombinerAppIron(context,
                getServerUrlFromLicense(license)), timeout);
    }

    /**
     * A null appIronUpdateUrl falls back to the Server line of the license; otherwise the license
     * is not read for the address, though run still uses it to initialise modules.
     */
    public static UpdateChecker getAppIronChecker(final Context context, final String license, int timeout, String appIronUpdateUrl) throws SuiteServiceException {
        UrlCombinerAppIron urlCombinerAppIron;

        if (appIronUpdateUrl == null) {
            urlCombinerAppIron = new UrlCombinerAppIron(context,
                    getServerUrlFromLicense(license));
        } else {
            urlCombinerAppIron = new UrlCombinerAppIron(context,
                    appIronUpdateUrl);
        }

        return new UpdateChecker(context, license, urlCombinerAppIron, timeout);
    }

    /**
     * Receives one result code per run: 0 for success or already current, otherwise an error code.
     */
    public interface UpdateCheckerListener {
        public void onComplete(int result);
    }

    final String TAG = "AppIronSuiteUpdate";

    private final Context context;
    private final UrlCombiner urlCombiner;
    private final String license;
    private UpdateCheckerListener mListener;
    private SuiteFile suiteFile;
    /**
     * Request body for the cloud index POST; it is cleared once the index is fetched, so running
     * the same instance again sends no body unless setData is called again.
     */
    private String data;

    /**
     * Installs a listener that only logs, so run can report a result even if no callback was set.
     */
    private UpdateChecker(final Context context, final String license, final UrlCombiner combiner) {
        this.license = license;
        this.context = context;
        this.urlCombiner = combiner;
        mListener = new UpdateCheckerListener() {
            @Override
            public void onComplete(int result) {
                Log.d("Update Result", "Update Result Code - " + result);
            }
        };
        this.suiteFile = SuiteFile.getInstance(context);
    }

    /**
     * Same as the three-argument constructor, but replaces the default five-second timeout.
     */
    private UpdateChecker(final Context context, final String license, final UrlCombiner combiner,
                          final int timeoutValue) {
        this.license = license;
        this.context = context;
        this.urlCombiner = combiner;
        this.timeoutValue = timeoutValue;
        mListener = new UpdateCheckerListener() {
            @Override
            public void onComplete(int result) {
                Log.d("Update Result", "Update Result Code - " + result);
            }
        };
        this.suiteFile = SuiteFile.getInstance(context);
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setUpdateCheckerCallBack(UpdateCheckerListener listener) {
        this.mListener = listener;
    }

    @Override
    public void run() {
        SuiteFile suiteFile = this.suiteFile;
        SharedPreferences pref = context.getSharedPreferences("appiron_suite_pref",
                Context.MODE_PRIVATE);

        try {
            suiteFile.initSuiteModules(this.license);
        } catch (SuiteServiceException e1) {
            // A zero error code is mapped to -100 so a failed initialisation is never read as the
            // success value 0.
            mListener.onComplete(e1.getErrCode() != 0 ? e1.getErrCode() : -100);
            Log.e(TAG, "initialize module fail ");
            return;
        }
        
        String indexString = null;
        // The instanceof check decides the HTTP verb: only UrlCombinerAppIron uses GET.
        if (this.urlCombiner instanceof UrlCombinerAppIron) {
            indexString = processHttpGet(urlCombiner.getIndexURL());
        } else {
            indexString = processHttpPost(this.urlCombiner.getIndexURL(), this.data);
        }

        if (indexString == null) {
            mListener.onComplete(11117);
            Log.e(TAG, "fail to get index data [" + urlCombiner.getIndexURL() + "]");
            return;
        } else {
            // 성공적으로 index 데이터를 가져왔으면 data 초기화
            this.data = null;
        }

        // The stored index defaults to 0, so on the first run any nonzero server index triggers an
        // update.
        int preIndexNumber = pref.getInt("suite_update_index", 0);
        Log.d(TAG, "local index [" + preIndexNumber + "] / server index [" + indexString + "]");

        int serverIndex = 0;
        try {
            // The readers have already dropped line breaks, so a body of "42\n" parses to 42, but
            // spaces or other non-digit text land in the catch and report 11117.
            serverIndex = Integer.parseInt(indexString);
        } catch (NumberFormatException e) {
            mListener.onComplete(11117);
            Log.e(TAG, " response from server : " + indexString);
            return;
        }

        // Equal indexes mean nothing changed; any difference, higher or lower, starts an update.
        if (preIndexNumber == serverIndex) {
            mListener.onComplete(0);
            return;
        }

        Log.d(TAG, "update server index " + indexString);
        Log.d(TAG, this.urlCombiner.getVersionURL().toString());

        // The version manifest is always fetched with GET, whichever builder is in use.
        String versionData = processHttpGet(urlCombiner.getVersionURL());

        if (versionData == null) {
            mListener.onComplete(11116);
            Log.e(TAG, "fail to get version data [" + urlCombiner.getVersionURL() + "]");
            return;
        }
        Log.d(TAG, "update server version " + versionData);

        VersionData verData;
        try {
            verData = new VersionData(versionData);
        } catch (JSONException e) {
            mListener.onComplete(11116);
            e.printStackTrace();
            return;
        }

        // A SuiteServiceException here, such as a rejected file write, returns before the index is
        // saved, so the next run still sees the old index and tries again.
        try {
            downloadFile(urlCombiner, verData);
        } catch (SuiteServiceException e) {
            mListener.onComplete(11115);
            e.printStackTrace();
            return;
        }

        // Reached only after downloadFile returns normally, which includes types skipped on a
        // non-200 download status.
        pref.edit().putInt("suite_update_index", serverIndex).commit();
        mListener.onComplete(0);
    }

    /**
     * Returns the whole response body with line breaks removed, or null on a non-200 status or any
     * I/O error; run treats null as failure.
     */
    private String processHttpGet(URL targetUrl) {
        HttpURLConnection httpConn;
        try {
            httpConn = (HttpURLConnection) targetUrl.openConnection();
            httpConn.setConnectTimeout(this.timeoutValue);
            httpConn.setReadTimeout(this.timeoutValue);
            httpConn.setRequestMethod("GET");
            httpConn.setUseCaches(false);
            int httpResponseCode = httpConn.getResponseCode();

            if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        httpConn.getInputStream(), "UTF-8"));
                String line;
                StringBuffer response = new StringBuffer();
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                return response.toString();
            } else {
                return null;
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Same contract as processHttpGet, but it sets no connect or read timeout and writes jsondata
     * as the body when present; a null jsondata sends the POST with no body.
     */
    private String processHttpPost(URL targetUrl, String jsondata) {
        HttpURLConnection httpConn;
        try {
            httpConn = (HttpURLConnection) targetUrl.openConnection();
            httpConn.setRequestMethod("POST");
            httpConn.setUseCaches(false);
            if (jsondata != null) {
                OutputStreamWriter wr = new OutputStreamWriter(
                        httpConn.getOutputStream());
                wr.write(jsondata);
                wr.flush();
                wr.close();
            }

            int httpResponseCode = httpConn.getResponseCode();

            if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        httpConn.getInputStream(), "UTF-8"));
                String line;
                StringBuffer response = new StringBuffer();
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                return response.toString();
            } else {
                return null;
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    private void downloadFile(UrlCombiner combined, VersionData data) throws SuiteServiceException {
        SuiteFile suiteFile = this.suiteFile;
        // cData must parse as a JSON object mapping each type's version name to its installed
        // version; a parse failure becomes a RuntimeException below.
        String cData = suiteFile.getSuiteModuleVersion();
        Log.d("AppIronSuiteUpdate", "client module version : " + cData);
        HttpURLConnection httpConn = null;
        // Bit set of the types written in this pass, built from each type's flag and later passed
        // to reloadSuiteModules.
        byte bUpdatedModules = 0;
        try {

            JSONObject clientVer = new JSONObject(cData);

            // pass is reassigned for every listed type before it is read, so its initial value has
            // no effect.
            boolean pass = true;
            for (SuiteFileType ft : SuiteFileType.suiteValues()) {
                VersionData.Info info = data.getVersionInfo(ft);
                // Types missing from the server manifest are left as they are.
                if (info == null) {
                    continue;
                }

                if (ft == SuiteFileType.POLICY_DATA) {
                    // Policy data is versioned by an integer index that must match exactly as a
                    // string: server "7" against client 7 passes, and "8" against 7 downloads.
                    String cVer = Integer.toString(clientVer.getInt(ft.getVersionName()));
                    Log.d(TAG, "update policy [" + info.getVersion() + "] / client policy [" + cVer
                            + "]");

                    if (info.getVersion().compareTo(cVer) == 0) {
                        Log.d(TAG, " PASS");
                        pass = true;
                    } else {
                        pass = false;
                    }
                } else {
                    String cVer = clientVer.getString(ft.getVersionName());
                    Log.d(TAG, "update module [" + info.getVersion() + "] / client module [" + cVer
                            + "]");
                    // Other modules pass when the server version starts with the client version,
                    // so server "1.2.3" against client "1.2" counts as current, while "1.3.0"
                    // against "1.2" downloads.
                    if (info.getVersion().startsWith(cVer)) {
                        Log.d(TAG, " PASS");
                        pass = true;
                    } else {
                        pass = false;
                    }
                }

                if (pass) {
                    continue;
                }

                URL url = combined.getFileDownloadURL(info);
                Log.d(TAG, "target URL > " + url.toString());

                httpConn = (HttpURLConnection) url.openConnection();
                httpConn.setRequestMethod("GET");
                httpConn.setUseCaches(false);

                int httpResponseCode = httpConn.getResponseCode();
                // A non-200 reply is only logged, so that type keeps its old version while the
                // loop continues.
                if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inStream = httpConn.getInputStream();
                    // writeNewFile gets the expected version and hash; a false return aborts the
                    // whole pass with 11115.
                    if (!suiteFile.writeNewFile(ft, info.getVersion(), info.getHash(), inStream)) {
                        throw new SuiteServiceException(11115, "rejected download - " + url);
                    }
                    // The compound |= narrows the result to byte, so only the low eight bits of
                    // each flag are kept.
                    bUpdatedModules |= ft.flag();
                } else {
                    Log.w(TAG, "Update fail - " + url.toString());
                }
            }
        } catch (ProtocolException e1) {
            // Checked network and JSON errors are rethrown unchecked; run catches only
            // SuiteServiceException from this method.
            throw new RuntimeException(e1);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (httpConn != null)
                httpConn.disconnect();
        }

        // Modules are reloaded once after the loop, with all changed types together; a reload
        // failure is only printed, so run still saves the index and reports 0.
        if (bUpdatedModules != 0) {
            Log.d(TAG, "Update native Module " + bUpdatedModules);
            try {
                suiteFile.reloadSuiteModules(this.license, bUpdatedModules);
            } catch (SuiteServiceException e) {
                e.printStackTrace();
            }

            Log.d(TAG, " - Update native Module Res 0");
        }
    }

    /**
     * Scans the license text for the first line starting with "Server" and drops its first nine
     * characters, which are "Server" plus three more. A blank line ends the scan with no URL, and
     * the result must pass urlValidator or 11117 is thrown.
     */
    private static String getServerUrlFromLicense(String dat)
            throws SuiteServiceException {
        BufferedReader reader = new BufferedReader(new StringReader(dat));
        String line;
        String serverUrl = null;
        try {
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Server")) {
                    serverUrl = line.substring(9);
                    break;
                } else if (line.length() > 0) {
                    continue;
                } else {
                    serverUrl = null;
                    break;
                }
            }
        } catch (IOException e) {
            throw new SuiteServiceException(10416,
                    "invalid license data (not found server info)");
        }

        if (!urlValidator(serverUrl)) {
            throw new SuiteServiceException(11117,
                    "invalid license data check server url : " + serverUrl);
        }
        return serverUrl;
    }

    /**
     * Returns true only if both the URL constructor and toURI accept the string; parse failures
     * yield false, not an exception.
     */
    private static boolean urlValidator(String urlStr) {
        try {
            new URL(urlStr).toURI();
            return true;
        } catch (MalformedURLException | URISyntaxException e) {

        }
        return false;
    }

}
