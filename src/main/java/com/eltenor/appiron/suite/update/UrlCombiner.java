/*
 * Base for building the index, version and file download URLs of the update server. The
 * constructor lets a subclass normalise the base address through generateApplicationUrl and seeds
 * one StringBuffer with it, and subclasses append path or query parts to that buffer. Helpers
 * supply device and app details, and the package name and app version are cached after the first
 * lookup.
 */
package com.eltenor.appiron.suite.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.net.URL;

public abstract class UrlCombiner {
    protected Context context;
    StringBuffer stringBuffer;
    String appVersion;
    String pkgName;
    String applicationUrl;

    public abstract URL getIndexURL();
    public abstract URL getVersionURL();
    public abstract URL getFileDownloadURL(VersionData.Info info);

    public UrlCombiner(Context context, String applicationUrl) {
        this.context = context;
        // generateApplicationUrl runs inside this constructor, before any subclass fields are
        // initialised, so overrides must not depend on them.
        this.applicationUrl = this.generateApplicationUrl(applicationUrl);
        stringBuffer = new StringBuffer(this.applicationUrl);
    }

    protected abstract String generateApplicationUrl(String url);

    protected StringBuffer getApplicationUrlBuffer() {
        // Cuts the shared buffer back to the base URL and returns it, so each call drops what the
        // previous caller appended; a base of length 20 with "/index" added (26) returns to 20.
        return this.stringBuffer.delete(this.applicationUrl.length(), this.stringBuffer.length());
    }

    protected String getDeviceID() {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    protected String getPackageName() {
        if (this.pkgName == null) {
            this.pkgName = this.context.getPackageName();
        }

        return this.pkgName;
    }

    protected String getAppVersion() {
        if (this.appVersion == null ) {
            try {
                PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                // For example, versionName "2.1" and versionCode 21 give "2.1-21".
                this.appVersion = String.format("%s-%d", pInfo.versionName, pInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        return this.appVersion;
    }

    protected String getSuiteAbi() {
        // Takes the device's first listed ABI, so "arm64-v8a" becomes "arm64_v8a".
        return Build.SUPPORTED_ABIS[0].replace("-", "_");
    }

    protected String getAbi() {
        return Build.SUPPORTED_ABIS[0];
    }
}
