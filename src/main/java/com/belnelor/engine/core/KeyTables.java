package com.belnelor.engine.core;

/**
 * Key tables of the hidden server URLs. The keys are not part of this tree, so they stay unset and
 * the update and cloud requests end in their "no server" paths.
 */
public final class KeyTables {

    public static final byte[] keyOne = null;
    public static final byte[] keyTwo = null;
    public static final byte[] keyThree = null;
    public static final byte[] keyFour = null;

    private KeyTables() {
    }
}
