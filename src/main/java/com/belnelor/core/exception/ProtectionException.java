/*
 * Checked exception that carries only a message string, with no cause and no extra fields.
 */
package com.belnelor.core.exception;

public final class ProtectionException extends Exception {
    public ProtectionException(String message) {
        super(message);
    }
}
