// Stand-in for the Cellfie payment gateway's host result codes (billing service that can't be had).
package com.velderia.cellfiegw.proxy;

public enum HostMessage {
    C200(200),
    C205(205),
    C300(300),
    /** declined by the acquirer */
    C400(400),
    C405(405);

    private final int code;

    HostMessage(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
