package com.nortevia.xecure.crypto;

import com.nortevia.xecure.core.CoreWrapper;

/**
 * The gateway sessions the core keeps (list, detail, certificates, delete).
 */
public class SessionMgr {
    private static SessionMgr sInstance;

    public static synchronized SessionMgr getInstance() {
        if (sInstance == null) {
            sInstance = new SessionMgr();
        }
        return sInstance;
    }

    public String getSessionList() {
        return CoreWrapper.getSessionList();
    }

    public String getSessionDetail(String xgateAddress) {
        return CoreWrapper.getSessionDetail(xgateAddress);
    }

    public String getSessionServerCert(String xgateAddress) {
        return CoreWrapper.getSessionServerCert(xgateAddress);
    }

    public int getSessionClientMedia(String xgateAddress) {
        return CoreWrapper.getSessionClientMedia(xgateAddress);
    }

    public String getSessionClientRDN(String xgateAddress) {
        return CoreWrapper.getSessionClientRDN(xgateAddress);
    }

    public int deleteSession(String xgateAddress) {
        return CoreWrapper.deleteSession(xgateAddress);
    }
}
