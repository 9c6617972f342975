package com.belnelor.ixSmart.util;

/**
 * Stand-in for the engine maker's Base64 helper (ixSmart util), handing on to java.util.Base64.
 */
public final class Base64 {

    private Base64() {
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getDecoder().decode(text);
    }
}
