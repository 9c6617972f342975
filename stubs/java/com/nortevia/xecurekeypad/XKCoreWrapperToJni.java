package com.nortevia.xecurekeypad;

import android.app.Activity;

/**
 * Stand-in for the secure keypad's native core loader (libXKCore_jni, not available). The keypad
 * core itself is the Java stand-in XKCoreWrapper, so there is nothing native to load.
 */
public class XKCoreWrapperToJni {
    private static String sPackageName;

    public static void initializeLibrary(Activity activity) {
        sPackageName = activity.getPackageName();
    }

    static String getPackageName() {
        return sPackageName;
    }
}
