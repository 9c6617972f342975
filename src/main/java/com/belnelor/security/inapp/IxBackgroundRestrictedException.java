/*
 * Checked exception that start throws when the app is background restricted.
 */
package com.belnelor.security.inapp;

public class IxBackgroundRestrictedException extends Exception {
    private static final long serialVersionUID = 1226L;
}
