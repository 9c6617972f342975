package com.belnelor.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * One scan event: code CODE_MALWARE (8192) with the infected app as the first ScanTarget.
 */
public final class ScanResult {

    public static final int CODE_MALWARE = 8192;

    public final int code;
    public final List targets = new ArrayList();

    public ScanResult(int code) {
        this.code = code;
    }
}
