package com.belnelor.ixSmart.cryptolite;

/**
 * Stand-in for the cipher library's key holder (see IxCipher): a key and an IV.
 */
public final class KeySpec {

    private final byte[] key;
    private final byte[] iv;

    public KeySpec(byte[] key) {
        this(key, null);
    }

    public KeySpec(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getIv() {
        return iv;
    }
}
