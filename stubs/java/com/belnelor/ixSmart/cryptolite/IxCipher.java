package com.belnelor.ixSmart.cryptolite;

import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the engine maker's cipher library (ixSmart cryptolite). It has no ARIA: the data it
 * would decrypt here are the hidden server addresses, whose keys are not in this tree, so
 * getInstance() refuses and the callers take their "no cipher" path.
 */
public final class IxCipher {

    private IxCipher() {
    }

    public static IxCipher getInstance(String algorithm) throws NoSuchAlgorithmException {
        throw new NoSuchAlgorithmException(algorithm + " is not available in this build");
    }

    public void init(int mode, KeySpec keySpec) {
        throw new IllegalStateException("no cipher");
    }

    public byte[] decrypt(byte[] data) {
        throw new IllegalStateException("no cipher");
    }

    public byte[] decrypt(byte[] data, KeySpec keySpec) {
        throw new IllegalStateException("no cipher");
    }

    public byte[] encrypt(byte[] data, KeySpec keySpec) {
        throw new IllegalStateException("no cipher");
    }
}
