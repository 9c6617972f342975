package com.nortevia.xecurecertshare.client;

/**
 * Stand-in for the certificate-share SDK's initialiser (its native libXCSAndroid is not
 * available). It keeps the package name; there is nothing native to load.
 */
public class XCSInitialize {
    private static String sPackageName;

    public void setPackageName(String packageName) {
        sPackageName = packageName;
    }

    public String getPackageName() {
        return sPackageName;
    }

    public void initializeLibrary() {
    }
}
