/*
 * Declares an empty final class with no members.
 */
package com.belnelor.security.inapp.ui;

public final class UiPlaceholder {
}
