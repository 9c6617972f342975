/*
 * Collects dex hashes of installed apps, posts them to a remote endpoint and turns the reply into
 * a verdict per package, logging detections and caching the remaining hashes in the NOMALWARE
 * table. collectHashes, reached directly or through collectPackageHashes, appends JSON strings to
 * the caller's list and records each generated key in packageNames and pendingHashes. formatList
 * can wrap such strings into a "json=[...]" body for sendRequest, which blocks on a worker thread.
 * parseResponse and saveResults read those two maps, so they only give useful results after
 * collectHashes has run on the same instance, and saveResults should follow parseResponse so that
 * flagged keys are already gone.
 */
package com.belnelor.engine.scan;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.belnelor.engine.database.EngineManager;
import com.belnelor.engine.database2.DebugLog;
import com.belnelor.engine.database2.LogDatabase;
import com.belnelor.engine.database2.MalwareLogManager;
import com.belnelor.engine.core.KeyTables;
import com.belnelor.log.AppHelper;
import com.belnelor.log.PackageUtil;
import com.belnelor.ixSmart.cryptolite.IxCipher;
import com.belnelor.ixSmart.cryptolite.KeySpec;
import com.belnelor.ixSmart.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PackageScanner
{
    private Context context;
    /**
     * Maps generated keys such as "p3_0" to package names; several keys can map to the same
     * package.
     */
    private HashMap packageNames;
    private PackageManager packageManager;
    /**
     * Maps the same keys to their dex hash; parseResponse removes flagged keys, and saveResults
     * stores whatever is left.
     */
    private JSONObject pendingHashes;
    /**
     * Holds the most recent request; each sendRequest call replaces it.
     */
    private PostRequestThread currentRequest;
    /**
     * Used in milliseconds for both the connect timeout and the read timeout.
     */
    private int connectTimeout = 10000;
    /**
     * Pause in milliseconds between network checks in waitForNetwork.
     */
    private int retryDelay = 2000;

    public PackageScanner(Context context)
    {
        this.context = context;

        if (packageManager == null)
        {
            packageManager = context.getPackageManager();
        }

        if (pendingHashes == null)
        {
            pendingHashes = new JSONObject();
        }

        if (packageNames == null)
        {
            packageNames = new HashMap();
        }
    }

    /**
     * Appends each element followed by a comma, then swaps the last comma for "]", so
     * ["{a}","{b}"] gives "json=[{a},{b}]". Elements must be Strings and are inserted unescaped,
     * so each must already be valid JSON text.
     */
    public static String formatList(List list)
    {
        StringBuilder formatted = new StringBuilder();
        formatted.append("json=[");

        for (int i = 0; i < list.size(); i++)
        {
            String value = (String) list.get(i);
            formatted.append(value).append(",");
        }

        formatted.deleteCharAt(formatted.length() - 1);
        formatted.append("]");

        return formatted.toString();
    }

    /**
     * Mutates and returns dest itself; keys present in both objects take the value from src. If
     * either argument is null, dest is returned unchanged, and a key whose put throws is skipped.
     */
    public static JSONObject mergeJson(JSONObject dest, JSONObject src)
    {
        if ((dest == null) || (src == null))
        {
            return dest;
        }

        Iterator<String> it = src.keys();

        while (it.hasNext())
        {
            String key = it.next();

            try
            {
                dest.put(key, src.get(key));
            }
            catch (JSONException e)
            {
                // ignore
            }
        }

        return dest;
    }

    /**
     * Decrypts a fixed Base64 ciphertext with ARIA, using key material from KeyTables; sendRequest
     * uses the result as its base URL, and null is returned when the algorithm is unavailable.
     */
    private static String decryptConfigString()
    {
        String decode = null;

        try
        {
            IxCipher ix = IxCipher.getInstance("ARIA");
            KeySpec spec = new KeySpec(KeyTables.keyFour, KeyTables.keyThree);
            ix.init(2, spec);

            decode = new String(ix.decrypt(Base64.decode("T9XcDzd1/RrkZWGGJ9aQGs0rkzRDVmYOo1NaztODApU=")));
        }
        catch (NoSuchAlgorithmException e)
        {
            decode = null;
        }

        return decode;
    }

    /**
     * The request runs on its own thread, but the call joins it at once, so the caller blocks for
     * up to about the connect and read timeouts. The URL is the decrypted base with param
     * appended, for example "mobver". The result is null when the base is unavailable, when param
     * is empty or when the request fails.
     */
    public final String sendRequest(String param, String body)
    {
        String baseUrl = decryptConfigString();

        if (baseUrl == null)
        {
            return null;
        }

        if (TextUtils.isEmpty(param))
        {
            return null;
        }

        currentRequest = new PostRequestThread(baseUrl + param, body);
        currentRequest.start();

        try
        {
            // If this thread is interrupted, the wait ends early and getResponse may still return
            // null while the request keeps running.
            currentRequest.join();
        }
        catch (InterruptedException e)
        {
            // ignore
        }

        String response = currentRequest.getResponse();
        return response;
    }

    /**
     * Keeps ApplicationInfo only for packages with a non-null versionName that PackageUtil does
     * not class as system apps. A package removed between listing and lookup throws
     * NameNotFoundException and is skipped.
     */
    public final List getInstalledApps()
    {
        List<PackageInfo> installed = packageManager.getInstalledPackages(0);
        List packages = new ArrayList();

        for (int i = 0; i < installed.size(); i++)
        {
            try
            {
                PackageInfo pkg = installed.get(i);

                if (pkg.versionName != null)
                {
                    ApplicationInfo ai = packageManager.getApplicationInfo(pkg.packageName, 0);

                    if (!PackageUtil.isSystemApp(ai))
                    {
                        packages.add(ai);
                    }
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // ignore
            }
        }

        return packages;
    }

    /**
     * Expects {"data":[{"p":key,"r":...,"e":...,"t":...}]} and returns a map from package name to
     * verdict. Items whose key is not in packageNames are ignored.
     */
    public final JSONObject parseResponse(String response)
    {
        JSONObject result = null;

        if (TextUtils.isEmpty(response))
        {
            return null;
        }

        result = new JSONObject();

        try
        {
            JSONObject json = new JSONObject(response);
            JSONArray data = json.getJSONArray("data");

            for (int i = 0; i < data.length(); i++)
            {
                JSONObject item = data.getJSONObject(i);
                String pkgKey = item.getString("p");
                String packageName = (String) packageNames.get(pkgKey);

                if (TextUtils.isEmpty(packageName))
                {
                    continue;
                }

                String result_str = item.getString("r");

                // Case trace: r "i" with e "1" clears the malware log entry and falls through to
                // "nomalware". r "i" with any other e stores t as the verdict and logs it. Any
                // other r gives "nomalware".
                if (result_str.equalsIgnoreCase("i"))
                {
                    String ecode = item.getString("e");

                    if (ecode.equals("1"))
                    {
                        MalwareLogManager.getInstance(context).removeEntry(packageName);
                    }
                    else
                    {
                        String vname = "";
                        String vid = pkgKey;
                        String vpname = item.get("t").toString();

                        result.put(packageName, vpname);
                        // Removing the key keeps saveResults from caching a flagged hash as clean.
                        pendingHashes.remove(pkgKey);

                        int vscanType = 0;
                        LogDatabase logDb = LogDatabase.getInstance(context);

                        // Keys built by collectHashes all start with "p", so their rows get scan
                        // type 1; any other key gets type 2.
                        if (vid.startsWith("p"))
                        {
                            logDb.insertScanResult(packageName, vname, vpname, 1);
                            vscanType = 1;
                        }
                        else
                        {
                            logDb.insertScanResult(packageName, vname, vpname, 2);
                            vscanType = 2;
                        }

                        logDb.insertMalwareEntry(packageName, vpname, vscanType);
                        continue;
                    }
                }
                else if (result.has(packageName) && !result.get(packageName).toString().equalsIgnoreCase("nomalware"))
                {
                    continue;
                }

                result.put(packageName, "nomalware");
            }
        }
        catch (JSONException e)
        {
            // One malformed item discards the whole map, but database writes already made for
            // earlier items remain.
            result = null;
        }

        return result;
    }

    /**
     * Reads the APK's dex hashes and, for each one, adds {pkgname: key, phash: hex MD5 of the
     * package name, dhash}. The key is "p" + index + "_" + subIndex, so index 3 with two hashes
     * gives p3_0 and p3_1. Callers need a distinct index per app in a batch, or keys collide in
     * both maps. When apinfo is non-null, its sourceDir replaces path.
     */
    public final void collectHashes(File path, ApplicationInfo apinfo, ArrayList hashes, int index)
    {
        if (apinfo != null)
        {
            path = new File(apinfo.sourceDir);
        }

        ArrayList dhList = null;

        try
        {
            dhList = EngineManager.readDexHashes(path);

            // A failed read or an empty hash list adds nothing for this app.
            if (dhList.isEmpty())
            {
                DebugLog.log();
                return;
            }
        }
        catch (Exception e)
        {
            return;
        }

        Iterator<String> it = dhList.iterator();
        int subIndex = 0;

        while (it.hasNext())
        {
            JSONObject json = new JSONObject();
            String dhash = it.next();

            try
            {
                byte[] phashBytes = EngineManager.md5Bytes(apinfo.packageName);
                String phash = EngineManager.toHex(phashBytes).toString();
                String pkgKey = "p" + Integer.toString(index) + "_" + subIndex;

                json.put("pkgname", pkgKey);
                json.put("phash", phash);

                // An empty hash is left out of the JSON but is still recorded in pendingHashes.
                if (!TextUtils.isEmpty(dhash))
                {
                    json.put("dhash", dhash);
                }

                pendingHashes.put(pkgKey, dhash);
                packageNames.put(pkgKey, apinfo.packageName);
            }
            catch (Exception e)
            {
                // A failure stops this app's loop; entries added earlier stay, and the failing one
                // is not added to hashes.
                break;
            }

            subIndex++;
            hashes.add(json.toString());
        }
    }

    /**
     * Packages that are no longer installed are silently skipped.
     */
    public final void collectPackageHashes(String packageName, ArrayList hashes, int index)
    {
        try
        {
            ApplicationInfo apinfo = packageManager.getApplicationInfo(packageName, 0);
            collectHashes(null, apinfo, hashes, index);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // ignore
        }
    }

    /**
     * Posts "mobver" with no body, strips the dots from lastUd and parses the rest, so "1.2.30"
     * becomes 1230. Returns -1 when there is no response, lastUd is missing or the remainder is
     * not an integer.
     */
    public final int getLastUpdateVersion()
    {
        String response = sendRequest("mobver", null);
        String lastUd = null;
        int version = -1;

        if (TextUtils.isEmpty(response))
        {
            return -1;
        }

        try
        {
            JSONObject json = new JSONObject(response);
            lastUd = json.getString("lastUd");
            lastUd = lastUd.replace(".", "");
            version = Integer.parseInt(lastUd);
        }
        catch (JSONException e)
        {
            return -1;
        }
        catch (NumberFormatException e)
        {
            return -1;
        }

        return version;
    }

    /**
     * For each pending key, counts NOMALWARE rows for its package, then inserts a row if there are
     * none or updates the DHASH of all matching rows otherwise. When several keys share a package,
     * the key iterated last sets the stored hash. Returns false only when pendingHashes is null;
     * an exception stops the loop partway but still returns true. pendingHashes is not cleared, so
     * repeated calls rewrite the same rows.
     */
    public final boolean saveResults()
    {
        if (pendingHashes == null)
        {
            return false;
        }

        Iterator<String> it = pendingHashes.keys();
        CloudDbHelper dbHelper = CloudDbHelper.getInstance(context);

        try
        {
            while (it.hasNext())
            {
                String pkgKey = it.next();
                String pkgname = (String) packageNames.get(pkgKey);
                String dhash = pendingHashes.get(pkgKey).toString();
                int count = 0;

                // Each key opens and closes its own read and write handles.
                SQLiteDatabase rdb = dbHelper.getReadableDatabase();
                String query = "SELECT count(*) FROM NOMALWARE WHERE PACKAGE = ?";
                Cursor cursor = rdb.rawQuery(query, new String[]{String.valueOf(pkgname)});

                if (cursor.moveToFirst())
                {
                    count = cursor.getInt(0);
                }

                cursor.close();
                rdb.close();

                if (count == 0)
                {
                    SQLiteDatabase wdb = dbHelper.getWritableDatabase();
                    ContentValues insert = new ContentValues();

                    insert.put("PACKAGE", pkgname);
                    insert.put("DHASH", dhash);

                    wdb.insert("NOMALWARE", null, insert);
                    wdb.close();
                }
                else
                {
                    SQLiteDatabase wdb = dbHelper.getWritableDatabase();
                    ContentValues update = new ContentValues();
                    update.put("DHASH", dhash);

                    wdb.update("NOMALWARE", update, "PACKAGE=?", new String[]{pkgname});
                    wdb.close();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Checks up to three times and sleeps retryDelay after each failed check, including the last
     * one, so with the default delay the worst case is about 6 seconds before returning false.
     */
    public final boolean waitForNetwork()
    {
        boolean hasNetwork = false;

        for (int i = 0; i < 3; i++)
        {
            if (AppHelper.hasActiveNetwork(context))
            {
                hasNetwork = true;
                break;
            }

            try
            {
                Thread.sleep(retryDelay);
            }
            catch (InterruptedException e)
            {
                // ignore
            }
        }

        return hasNetwork;
    }

    /**
     * A one-shot worker: run sets response, and readers should call getResponse only after join.
     */
    final class PostRequestThread extends Thread
    {
        private String url;
        private String body;
        private String response = null;

        public PostRequestThread(String url, String body)
        {
            this.url = url;
            this.body = body;
        }

        public final String getResponse()
        {
            return response;
        }

        /**
         * Posts form-encoded data. Writing the body through getOutputStream opens the connection
         * before connect is called. Lines of the reply are joined without line breaks, and any
         * exception leaves response null.
         */
        @Override
        public final void run()
        {
            HttpsURLConnection conn = null;

            try
            {
                URL cloudUrl = new URL(url);

                conn = (HttpsURLConnection) cloudUrl.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(connectTimeout);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Asks the server to send the body uncompressed.
                conn.setRequestProperty("Accept-Encoding", "identity");

                if (body != null)
                {
                    OutputStream is = conn.getOutputStream();
                    // getBytes uses the platform default charset.
                    is.write(body.getBytes(), 0, body.getBytes().length);
                    is.flush();
                    is.close();
                }

                conn.connect();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder response_buffer = new StringBuilder();

                while ((line = reader.readLine()) != null)
                {
                    response_buffer.append(line);
                }

                response = response_buffer.toString();
                reader.close();
            }
            catch (MalformedURLException e)
            {
                response = null;
            }
            catch (IOException e)
            {
                response = null;
            }
            catch (Exception e)
            {
                response = null;
            }
            finally
            {
                // Releases the connection on both the success path and the failure path.
                if (conn != null)
                {
                    conn.disconnect();
                }
            }
        }
    }
}
