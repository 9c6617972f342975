package com.belnelor.engine.service;

/**
 * One row of the result screen: target (package name), diagnosis and target type (1 = installed
 * package).
 */
public final class IxScanResult {

    private final String tgtName;
    private final String diagName;
    private final int tgtType;

    public IxScanResult(String tgtName, String diagName, int tgtType) {
        this.tgtName = tgtName;
        this.diagName = diagName;
        this.tgtType = tgtType;
    }

    public String getTgtName() {
        return tgtName;
    }

    public String getDiagName() {
        return diagName;
    }

    public int getTgtType() {
        return tgtType;
    }
}
