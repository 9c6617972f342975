/*
 * Builds update URLs in which generateApplicationUrl keeps the configured base unchanged, and
 * downloads are resolved against a base URL carried by each VersionData.Info. The index URL names
 * the device through an id query parameter and the version URL has no query. The download URL ends
 * in a file name with an ABI suffix and the version as its extension.
 */
package com.eltenor.appiron.suite.update.impl;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.eltenor.appiron.suite.service.constant.SuiteFileType;
import com.eltenor.appiron.suite.update.UrlCombiner;
import com.eltenor.appiron.suite.update.VersionData;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlCombinerCloud extends UrlCombiner {
    public UrlCombinerCloud(Context context, String baseUrl) {
        super(context, baseUrl);
    }

    @Override
    public URL getIndexURL() {
        // Read on each call and concatenated without encoding; a null result would appear as the
        // text "null".
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        StringBuffer sb = getApplicationUrlBuffer().append("/index");
        sb.append("?").append("id=" + androidId);

        try {
            return new URL(sb.toString());
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public URL getVersionURL() {
        StringBuffer sb = getApplicationUrlBuffer().append("/version");

        try {
            return new URL(sb.toString());
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public URL getFileDownloadURL(VersionData.Info versionInfo) {
        StringBuffer sb = new StringBuffer(versionInfo.getBaseUrl());
        if (sb.charAt(sb.length() - 1) != '/') sb.append("/");
        sb.append(versionInfo.getLink());

        if (sb.charAt(sb.length() - 1) != '/') sb.append("/");

        if (versionInfo.getFileType() != SuiteFileType.POLICY_DATA) {
            sb.append(getAbi()).append("/"); // architecture
            // With a first supported ABI of arm64-v8a and version 12, this ends in
            // <folder>/<fileName>-arm64_v8a.12, the folder coming from getAbi() rather than from
            // SUPPORTED_ABIS.
            sb.append(versionInfo.getFileType().getFileName()).append("-").append(Build.SUPPORTED_ABIS[0].replace("-", "_"));
        } else {
            sb.append(versionInfo.getFileType().getFileName());
        }
        sb.append(".").append(versionInfo.getVersion());

        try {
            return new URL(sb.toString());
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected String generateApplicationUrl(String baseUrl) {
        return baseUrl;
    }
}
