// Stand-in for the Cellfie payment gateway's card entry modes (billing service that can't be had).
package com.velderia.cellfiegw.proxy;

public enum EntryMode {
    payonNum(7);

    private final int code;

    EntryMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static EntryMode valueOfCode(int code) {
        for (EntryMode mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        return null;
    }
}
