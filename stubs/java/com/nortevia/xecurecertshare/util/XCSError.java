package com.nortevia.xecurecertshare.util;

/**
 * Stand-in for the certificate-share SDK's error record: the last error of any XCS call.
 */
public class XCSError {
    private static int sCode;
    private static String sMessage = "";

    public static void set(int code, String message) {
        sCode = code;
        sMessage = message;
    }

    public int getLastErrorCode() {
        return sCode;
    }

    public String getLastErrorMessage() {
        return sMessage;
    }
}
