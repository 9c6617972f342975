/*
 * Carries a numeric error code and a message for each failure the result parser and verifier
 * raise. Codes in the 1000s are verification failures, 2001 a bad key spec in result JSON, 3001
 * unusable result data, 4001 a malformed JWT, and the 5000s PEM or key-string problems. The
 * int-only constructor looks its text up in a static table, and getMessage always prefixes the
 * code.
 */
package com.eltenor.appiron.suite.result.exception;

import java.util.HashMap;
import java.util.Map;

public class AppIronSuiteResultException extends Exception {

    public static final int ERROR_VERIFY_FAIL = 1001;
    public static final int ERROR_VERIFY_FAIL_EXPIRED_TOKEN = 1002;
    public static final int ERROR_VERIFY_FAIL_INVALID_PUBLIC_KEY_SPEC = 1003;
    public static final int ERROR_VERIFY_FAIL_UNSUPPORTED_JWT_ALGORITHM = 1004;
    public static final int ERROR_VERIFY_FAIL_NOT_INIT_SIGNATURE = 1005;
    public static final int ERROR_VERIFY_FAIL_INVALID_PUBLIC_KEY = 1006;
    public static final int ERROR_VERIFY_FAIL_BY_FOLDER = 1007;
    public static final int ERROR_INVALID_PUBLIC_KEY_SPEC = 2001;
    public static final int ERROR_INVALID_RESULT_DATA = 3001;
    public static final int ERROR_INVALID_JWT = 4001;
    public static final int ERROR_INVALID_PUBLIC_PEM_FILE = 5001;
    public static final int ERROR_INVALID_ARGUMENT = 5002;

    /**
     * Only the static block writes to this map. Every instance then reads the same entries.
     */
    private static final Map<Integer, String> errorMessages = new HashMap<Integer, String>();

    static {
        errorMessages.put(ERROR_VERIFY_FAIL, "JWT verify fail");
        errorMessages.put(ERROR_VERIFY_FAIL_EXPIRED_TOKEN, "Verify fail, token expired");
        errorMessages.put(ERROR_VERIFY_FAIL_INVALID_PUBLIC_KEY_SPEC, "Verify fail, invalid public key spec");
        errorMessages.put(ERROR_VERIFY_FAIL_UNSUPPORTED_JWT_ALGORITHM, "Verify fail, unsupported JWT algorithm");
        errorMessages.put(ERROR_VERIFY_FAIL_NOT_INIT_SIGNATURE, "Verify fail, signature object not initialized");
        errorMessages.put(ERROR_VERIFY_FAIL_INVALID_PUBLIC_KEY, "Verify fail, Invalid PublicKey");
        errorMessages.put(ERROR_VERIFY_FAIL_BY_FOLDER, "Verify fail, for all pem file in folder");
        errorMessages.put(ERROR_INVALID_PUBLIC_KEY_SPEC, "Invalid pub key spec");
        errorMessages.put(ERROR_INVALID_RESULT_DATA, "This result data is not accepted into AppIronSuite");
        errorMessages.put(ERROR_INVALID_JWT, "This token is invalid JWT spec");
        errorMessages.put(ERROR_INVALID_PUBLIC_PEM_FILE, "This file is not public pem file");
        errorMessages.put(ERROR_INVALID_ARGUMENT, "decode fail, unsupported pub key string");
    }

    private int errorCode;
    private String errorMessage;

    /**
     * Leaves errorCode at 0, so getMessage shows "[0]" before the text.
     */
    public AppIronSuiteResultException(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public AppIronSuiteResultException(int errorCode) {
        this.errorCode = errorCode;
        this.errorMessage = getErrorMessage(errorCode);
    }

    public AppIronSuiteResultException(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMessage = errorMsg;
    }

    /**
     * Keeps the cause for stack traces, while getMessage still shows the given text rather than
     * the cause's.
     */
    public AppIronSuiteResultException(int errorCode, String errorMessage, Throwable caused) {
        super(caused);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Formats "[code] Error Message : text"; for example, code 1002 gives "[1002] Error Message :
     * Verify fail, token expired". A null text prints "unknown error code". processByFolder stores
     * this string as a file's status.
     */
    @Override
    public String getMessage() {
        StringBuilder sb = new StringBuilder("[").append(this.errorCode).append("] Error Message : ");
        sb.append(this.errorMessage != null ? this.errorMessage : "unknown error code");

        return sb.toString();
    }

    /**
     * An unmapped code, such as 9999, yields "unknown error code" instead of null.
     */
    public String getErrorMessage(int errorCode) {
        String message = errorMessages.get(errorCode);

        if(message == null) {
            message = "unknown error code";
        }
        return message;
    }

}
