package com.ixvivia.appiron.android;

/**
 * Thrown by {@link AppIron#authenticateApp(String, int)} when the app is not authenticated.
 */
public class AppIronException extends Exception {
    private final int code;

    public AppIronException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
