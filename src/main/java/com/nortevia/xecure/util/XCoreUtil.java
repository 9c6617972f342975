package com.nortevia.xecure.util;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * The core's state: attributes, error code and message, sessions, storage path and the
 * software token (PKCS#11).
 */
public class XCoreUtil {
    private static XCoreUtil sInstance;

    public static synchronized XCoreUtil getInstance() {
        if (sInstance == null) {
            sInstance = new XCoreUtil();
        }
        return sInstance;
    }

    public String getAttribute(long sessionId, String name) {
        return CoreWrapper.getAttribute(sessionId, name);
    }

    public void setAttribute(long sessionId, String name, String value) {
        CoreWrapper.setAttribute(sessionId, name, value);
    }

    public void setHostName(long sessionId, String hostName) {
        CoreWrapper.setHostName(sessionId, hostName);
    }

    public void resetError() {
        CoreWrapper.resetError();
    }

    public int lastErrCode() {
        return CoreWrapper.lastErrCode();
    }

    public String lastErrMsg() {
        return CoreWrapper.lastErrMsg();
    }

    public void setError(int code) {
        CoreWrapper.setError(code);
    }

    /**
     * Ends the gateway session of the given context (0 = ended).
     */
    public int endSession(String context) {
        return CoreWrapper.deleteSession(context);
    }

    public String getExternalPath() {
        return CoreWrapper.getExternalPath();
    }

    public int setExternalPath(String path) {
        return CoreWrapper.setExternalPath(path);
    }

    public boolean isSoftwareTokenPINLocked() {
        return CoreWrapper.isSoftwareTokenPINLocked() != 0;
    }

    public int initSoftwareToken() {
        return CoreWrapper.initSoftwareToken();
    }

    public int lockSoftwareTokenPIN() {
        return CoreWrapper.lockSoftwareTokenPIN();
    }

    public int loginPKCS11(String provider, String pin) {
        return CoreWrapper.loginPKCS11(provider, pin);
    }
}
