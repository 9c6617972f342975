/*
 * Parses the server's version manifest JSON into one Info per file type, each holding a version, a
 * download link, an expected hash and the common base URL. The constructor succeeds or fails as a
 * whole: a missing "link", "hash" or version field in any listed entry throws JSONException. Types
 * absent from the manifest are only logged, and getVersionInfo returns null for them.
 */
package com.eltenor.appiron.suite.update;

import android.os.Build;
import android.util.Log;

import com.eltenor.appiron.suite.service.constant.SuiteFileType;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionData {
    public class Info {
        public Info(SuiteFileType type) {
            this.fileType = type;
        }

        public String link;
        public String hash;
        public String version;
        public SuiteFileType fileType;
        public String baseUrl;

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public SuiteFileType getFileType() {
            return fileType;
        }

        public void setFileType(SuiteFileType fileType) {
            this.fileType = fileType;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        @Override
        public String toString() {
            return String.format("%s\t%s\t%s\t%s",
                    this.fileType.toString(), this.link, this.version, this.hash);
        }
    }

    private HashMap<SuiteFileType, Info> infoMap;

    public VersionData(String versionStr) throws JSONException {
        JSONObject object = null;
        object = new JSONObject(versionStr);

        infoMap = new HashMap<SuiteFileType, Info>(5);

        // A missing "baseurl" does not fail parsing, and every Info gets this same value.
        String baseUrl = object.optString("baseurl");

        // Walks every type from values(), while downloadFile only checks the types from
        // suiteValues().
        for (SuiteFileType t : SuiteFileType.values()) {
            JSONObject j = object.optJSONObject(t.getVersionName());

            if (j == null) {
                Log.w("SuiteService Update", "not found data(" + t.getVersionName() + ") in version");
                continue;
            }

            Info i = new Info(t);
            i.setBaseUrl(baseUrl);

            if (t == SuiteFileType.POLICY_DATA) {
                // Policy entries carry an integer "index", stored as its decimal string so
                // downloadFile can compare it with the client's policy index.
                i.setVersion(Integer.toString(j.getInt("index")));
            } else {
                i.setVersion(j.getString("version"));
            }

            i.setLink(j.getString("link"));

            // The hash is either a plain value or an object keyed by ABI name. For an object, the
            // entry for the device's first ABI, such as "arm64-v8a", is taken, and a missing entry
            // throws JSONException.
            Object os = j.get("hash");
            if (os instanceof JSONObject) {
                JSONObject o = (JSONObject)os;
                i.setHash(o.getString(this.getAbi()));
            } else {
                i.setHash(os.toString());
            }

            infoMap.put(t, i);
        }
    }

    /**
     * Keeps the hyphenated ABI name, unlike UrlCombiner.getSuiteAbi.
     */
    private String getAbi() {
        return Build.SUPPORTED_ABIS[0];
    }

    public Info getVersionInfo(SuiteFileType type) {
        return infoMap.get(type);
    }
}
