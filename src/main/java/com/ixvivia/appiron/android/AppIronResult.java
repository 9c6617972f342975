/*
 * Holds the session id and token of a successful authentication and provides the static string
 * decoder used by AppIron and ServerRequest.
 */
package com.ixvivia.appiron.android;

/**
 * Result bean that is returned if the app is successfully authenticated by {@link AppIron}
 */
public class AppIronResult {
    /**
     * Leaves both fields null.
     */
    public AppIronResult() {
    }

    private String sessionId;
    private String token;

    public AppIronResult(String sessionId, String token) {
        this.sessionId = sessionId;
        this.token = token;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }

    /**
     * Walks backward from the last character, XOR-ing characters alternately with secretKey2 and
     * secretKey1, so the last character always takes secretKey2. For length 3, indices 2 and 0 use
     * 0x7C and index 1 uses 0x14. Empty input gives an empty string.
     */
    public static String decodeString(String encryptedString) {
        char secretKey1 = 0x14;
        char secretKey2 = 0x7C;

        char[] charEncryptedString = encryptedString.toCharArray();
        char[] charDecryptedString = new char[charEncryptedString.length];
        for (int i = charEncryptedString.length - 1; i >= 0; i--) {
            charDecryptedString[i] = (char) (charEncryptedString[i] ^ secretKey2);
            if (--i < 0) break;
            charDecryptedString[i] = (char) (charEncryptedString[i] ^ secretKey1);
        }
        return new String(charDecryptedString);
    }
}
