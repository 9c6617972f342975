package com.belnelor.engine.core;

/**
 * One scanned item of a ScanResult: the package name of an installed app.
 */
public final class ScanTarget {

    public final String target;

    public ScanTarget(String target) {
        this.target = target;
    }
}
