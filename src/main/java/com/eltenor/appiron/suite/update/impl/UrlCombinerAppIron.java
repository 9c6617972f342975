/*
 * Builds the update-server URLs beneath an application root of the form <base>/aOS/<package
 * name>/<app version>. The override of generateApplicationUrl produces that root. The index,
 * version and download methods each start from the inherited getApplicationUrlBuffer and append a
 * path and a query. Each wraps MalformedURLException in RuntimeException, so callers see no
 * checked exception.
 */
package com.eltenor.appiron.suite.update.impl;

import android.content.Context;

import com.eltenor.appiron.suite.service.constant.SuiteFileType;
import com.eltenor.appiron.suite.update.UrlCombiner;
import com.eltenor.appiron.suite.update.VersionData;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlCombinerAppIron extends UrlCombiner {

    public UrlCombinerAppIron(Context context, String baseUrl) {
        super(context, baseUrl);
    }

    @Override
    public String generateApplicationUrl(String baseUrl) {
        StringBuffer sb = new StringBuffer(baseUrl);

        if (sb.charAt(sb.length()-1) != '/') {
            sb.append("/");
        }

        // Root
        sb.append("aOS");

        // Application Name
        sb.append("/").append(getPackageName());

        // Application Version
        sb.append("/").append(getAppVersion());

        return sb.toString();
    }

    @Override
    public URL getIndexURL() {
        StringBuffer sb = getApplicationUrlBuffer();

        sb.append("/index");

        // ?client=<device id>
        sb.append("?client=").append(getDeviceID());

        try {
            return new URL(sb.toString());
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public URL getVersionURL() {
        StringBuffer sb = getApplicationUrlBuffer();
        sb.append("/version");

        // ?client=<device id>
        sb.append("?client=").append(getDeviceID());

        // &arch="abi"
        sb.append("&arch=").append(getSuiteAbi());

        try {
            return new URL(sb.toString());
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public URL getFileDownloadURL(VersionData.Info versionInfo) {
        StringBuffer sb = getApplicationUrlBuffer();
        sb.append("/").append(versionInfo.getVersion());
        sb.append("-").append(versionInfo.getLink());

        // Policy data gets no ABI segment: version 3 with link "x" ends at .../3-x, while any
        // other file type ends at .../3-x/<suite ABI>.
        if (versionInfo.getFileType() != SuiteFileType.POLICY_DATA) {
            // Architecture
            sb.append("/").append(getSuiteAbi());
        }

        try {
            return new URL(sb.toString());
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }
}
