package com.nortevia.xecure.crypto;

import com.nortevia.xecure.XApplication;
import com.nortevia.xecure.core.CoreWrapper;

/**
 * Block (transport) encryption towards the gateway, and hashing.
 */
public class BlockMgr {
    private static BlockMgr sInstance;

    public static synchronized BlockMgr getInstance() {
        if (sInstance == null) {
            sInstance = new BlockMgr();
        }
        return sInstance;
    }

    public String blockEncEx(long sessionId, String xaddr, String path, String query, String method, String header) {
        return CoreWrapper.blockEncEx(sessionId, xaddr, path, query, method, header, XApplication.getContext());
    }

    public String blockEncBin(long sessionId, String xaddr, String path, byte[] data, int length, String query, String method) {
        return CoreWrapper.blockEncBin(sessionId, xaddr, path, data, length, query, method);
    }

    public String blockDecEx(String xaddr, String encodedData, String cookie) {
        return CoreWrapper.blockDecEx(xaddr, encodedData, cookie);
    }

    public byte[] blockDecBin(String xaddr, String encodedData) {
        return CoreWrapper.blockDecBin(xaddr, encodedData);
    }

    public String hashData(String data, int option) {
        return CoreWrapper.hashData(data, option);
    }
}
