/*
 * Static Android helpers for the scan engine: service PendingIntents with a version-dependent
 * immutability flag, storage and internal file paths, a check for a network with internet
 * capability, and a reset of engine preferences. writeConfigXml and parseResourceXml form a pair.
 * The writer serializes a date and pattern map, plus hashes of three database files, into
 * zix_config.xml under a resources root. The reader turns such a file back into a flat list of
 * name/value strings, with the ver entry kept bare. The instance count and offset are touched only
 * by their own accessors.
 */
package com.belnelor.log;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Xml;

import com.belnelor.util.zip.ZipSignature;
import com.belnelor.engine.core.ScanPrefs;
import com.belnelor.engine.database.EngineManager;
import com.belnelor.engine.database2.DebugLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public final class AppHelper {

    /**
     * Read and written only through getCount and setCount.
     */
    private int count;

    private long offset;
    
    public AppHelper() {
        final ZipSignature zipSignature = ZipSignature.END_OF_CENTRAL_DIRECTORY;
    }

    /**
     * Bound to the application context rather than the caller's. From API level 31, FLAG_IMMUTABLE
     * is OR-ed into the caller's flags, so FLAG_UPDATE_CURRENT becomes FLAG_UPDATE_CURRENT |
     * FLAG_IMMUTABLE; below 31 the flags pass through unchanged.
     */
    public static PendingIntent getServicePendingIntent(Context context, int requestCode, Intent intent, int flags) {
        final int SDK = Build.VERSION.SDK_INT;
        PendingIntent pendingIntent;
        Context applicationContext = context.getApplicationContext();

        if (31 <= SDK)
            pendingIntent = PendingIntent.getService(applicationContext, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | flags);
        else
            pendingIntent = PendingIntent.getService(applicationContext, requestCode, intent, flags);

        return pendingIntent;
    }

    /**
     * Same version split as getServicePendingIntent, but for a foreground service with the fixed
     * request code 998. Calls with intents that compare equal therefore share one PendingIntent,
     * and the flags decide whether it is reused or updated.
     */
    public static PendingIntent getForegroundServicePendingIntent(Context context, Intent intent, int flags) {
        final int SDK = Build.VERSION.SDK_INT;
        PendingIntent pendingIntent;
        Context applicationContext = context.getApplicationContext();

        if (31 <= SDK)
            pendingIntent = PendingIntent.getForegroundService(applicationContext, 998, intent, PendingIntent.FLAG_IMMUTABLE | flags);
        else
            pendingIntent = PendingIntent.getForegroundService(applicationContext, 998, intent, flags);

        return pendingIntent;
    }

    /**
     * An empty path is turned into null, so callers need only a null check.
     */
    public static String getExternalStoragePath() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        
        if (TextUtils.isEmpty(path))
            path = null;
        
        return path;
    }

    /**
     * Builds the path only; the file is neither created nor checked.
     */
    public static String getFilePath(Context context, String filename) {
        File file = new File(context.getFilesDir(), filename);
        return file.getAbsolutePath();
    }

    /**
     * Reads the layout that writeConfigXml writes. A string element gives its bare text when its
     * first attribute value is ver, otherwise firstAttr/text, so <string
     * name="hash_kr">ab12</string> yields hash_kr/ab12. An item element with an attribute gives
     * firstAttr/text. Other tags and attribute-less elements are skipped. A parse or I/O error
     * stops reading silently and returns the entries collected so far.
     */
    public static ArrayList parseResourceXml(File file) {
        ArrayList<String> arrayList = new ArrayList<>();

        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlPullParser.setInput(fileInputStream, "utf-8");

            int eventType = xmlPullParser.getEventType();
            // Same values as XmlPullParser.END_DOCUMENT and XmlPullParser.START_TAG.
            final char END_DOCUMENT = 1;
            final char START_TAG = 2;
            
            while (eventType != END_DOCUMENT) {
                switch (eventType) {
                    case START_TAG : {
                        // startsWith also accepts longer tag names beginning with string or item.
                        // The attribute is taken by position, not by name.
                        if (xmlPullParser.getName().startsWith("string")) {
                            if (xmlPullParser.getAttributeCount() > 0) {
                                String attribute = xmlPullParser.getAttributeValue(0);
                                // Steps onto the element's text event; the loop's own next() then
                                // moves past it.
                                xmlPullParser.next();
                                
                                if (attribute.equals("ver"))
                                    attribute = xmlPullParser.getText();
                                else
                                    attribute = attribute + "/" + xmlPullParser.getText();
                                
                                arrayList.add(attribute);
                            }
                        } else if (xmlPullParser.getName().startsWith("item")) {
                            if (xmlPullParser.getAttributeCount() > 0) {
                                String attribute = xmlPullParser.getAttributeValue(0);
                                xmlPullParser.next();
                                arrayList.add(attribute + "/" + xmlPullParser.getText());
                            }
                        }
                    }
                }

                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException ex) {
        }

        return arrayList;
    }

    /**
     * Returns true at the first network whose capabilities include value 12 (named NET_INTERNET
     * here). A missing service, networks with null capabilities, or an exception while querying
     * all give false.
     */
    public static boolean hasActiveNetwork(Context context) {
        final int NET_INTERNET = 12;
        boolean isActive = false;

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            try {
                Network[] networks = connManager.getAllNetworks();
                for (Network network : networks) {
                    NetworkCapabilities networkCapabilities = connManager.getNetworkCapabilities(network);
                    if (networkCapabilities != null) {
                        if (networkCapabilities.hasCapability(NET_INTERNET)) {
                            isActive = true;
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }

        return isActive;
    }

    /**
     * The XML is built in a StringWriter first, then it replaces zix_config.xml in the files
     * directory. Returns true only if every step, including the file write, completes. Keys and
     * values must be Strings: a ClassCastException is caught and yields false. The date entry
     * becomes the ver string, and the other entries become patternList items in the map's
     * iteration order.
     */
    public static boolean writeConfigXml(Context context, HashMap hashMap) {
        boolean isSuccess = false;

        if (hashMap == null)
            return false;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter stringWriter = new StringWriter();

        try {
            xmlSerializer.setOutput(stringWriter);
            xmlSerializer.startDocument("utf-8", null);
            xmlSerializer.startTag("", "resources");

            xmlSerializer.startTag("", "string");
            xmlSerializer.attribute("", "name", "ver");
            xmlSerializer.text((String) hashMap.get("date"));
            xmlSerializer.endTag("", "string");

            // Each file's value from EngineManager.headerSkippedMd5 is written under hash_kr,
            // hash_gb and common. A null or empty result still produces the element, with empty
            // text.
            File dbFileKr = context.getDatabasePath("mobptn_kr.db");
            File dbFileGb = context.getDatabasePath("mobptn_gb.db");
            File dbFileCommon = context.getDatabasePath("zix_common.db");

            xmlSerializer.startTag("", "string");
            xmlSerializer.attribute("", "name", "hash_kr");
            String skipHash = EngineManager.headerSkippedMd5(dbFileKr);
            if (TextUtils.isEmpty(skipHash))
                xmlSerializer.text("");
            else
                xmlSerializer.text(skipHash);
            xmlSerializer.endTag("", "string");

            xmlSerializer.startTag("", "string");
            xmlSerializer.attribute("", "name", "hash_gb");
            skipHash = EngineManager.headerSkippedMd5(dbFileGb);
            if (TextUtils.isEmpty(skipHash))
                xmlSerializer.text("");
            else
                xmlSerializer.text(skipHash);
            xmlSerializer.endTag("", "string");

            xmlSerializer.startTag("", "string");
            xmlSerializer.attribute("", "name", "common");
            skipHash = EngineManager.headerSkippedMd5(dbFileCommon);
            if (TextUtils.isEmpty(skipHash))
                xmlSerializer.text("");
            else
                xmlSerializer.text(skipHash);
            xmlSerializer.endTag("", "string");

            xmlSerializer.startTag("", "array");
            xmlSerializer.attribute("", "name", "patternList");
            
            String key;
            Set keys = hashMap.keySet();
            Iterator iterator = keys.iterator();
            while (iterator.hasNext()) {
                key = (String) iterator.next();
                
                // Any key with the date prefix is left out, not only date itself.
                if (!key.startsWith("date")) {
                    xmlSerializer.startTag("", "item");
                    xmlSerializer.attribute("", "name", key);
                    xmlSerializer.text((String) hashMap.get(key));
                    xmlSerializer.endTag("", "item");
                }
            }
            
            xmlSerializer.endTag("", "array");
            xmlSerializer.endTag("", "resources");
            xmlSerializer.endDocument();
            xmlSerializer.flush();

            // The old file is deleted only after serialization succeeds, so an error while
            // building the XML leaves the previous config in place.
            File fileStreamPath = context.getFileStreamPath("zix_config.xml");
            EngineManager.deleteFileIfExists(fileStreamPath);

            FileOutputStream fileOutputStream = new FileOutputStream(fileStreamPath);
            try {
                BufferedWriter newBufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
                newBufferedWriter.write(stringWriter.toString());
                newBufferedWriter.flush();
                newBufferedWriter.close();
            } finally {
                // Releases the file handle even when writing throws; the exception still reaches
                // the outer catch, and the method returns false.
                fileOutputStream.close();
            }

            isSuccess = true;
        } catch (Exception ex) {
        }

        return isSuccess;
    }

    /**
     * Clears the debug log, then sets the pattern database preferences: first-file flag false,
     * status reset, version -1 and update time 0.
     */
    public static void resetEngine(Context context) {
        DebugLog.clear();
        ScanPrefs.setFirstMalPatternDbFile(context, false);
        ScanPrefs.resetMalwareDbStatus(context);
        ScanPrefs.setMalwareDbVersion(context, -1);
        ScanPrefs.setMalwareUpdateTime(context, 0L);
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setOffset(long offset) {
        this.offset = offset;
    }

    public final int getCount() {
        return this.count;
    }

    public final long getOffset() {
        return this.offset;
    }
}
