/*
 * Maps each ZIP record kind to its 32-bit signature value, held as a long and returned by
 * getSignature.
 */
package com.belnelor.util.zip;

public enum ZipSignature {
    LOCAL_FILE_HEADER(0x04034b50L),
    EXTRA_DATA_RECORD(0x08074b50L),
    CENTRAL_DIRECTORY(0x02014b50L),
    END_OF_CENTRAL_DIRECTORY(0x06054b50L),
    TEMPORARY_SPANNING_MARKER(0x30304b50L)
    ;

    private long signature;

    private ZipSignature(long signature) {
        this.signature = signature;
    }

    public final long getSignature() {
        return this.signature;
    }
}
