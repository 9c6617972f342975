// Stand-in for the Cellfie payment gateway's SAM request (a billing service that can't be had): it reaches no server and
// derives a card's sector keys and S-code from the card serial number (CSN) under a key of its own.
package com.velderia.cellfiegw.credit;

import com.velderia.cellfiegw.proxy.HostMessage;
import com.velderia.cellfiegw.proxy.PayData;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PayOn {
    private static final byte[] SAM_KEY = "cellfiegw-sam-stand-in".getBytes(StandardCharsets.UTF_8);

    private final boolean outputLog;
    public boolean prod;

    public PayOn(boolean outputLog) {
        this.outputLog = outputLog;
    }

    public void setURL(boolean prod) {
        this.prod = prod;
    }

    public void sendMessage(InData inData, OutData outData) throws Exception {
        if (inData.csn == null || !inData.csn.matches("([0-9A-Fa-f]{2})+")) {
            outData.resultCode = HostMessage.C400;
            return;
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(SAM_KEY, "HmacSHA256"));
        byte[] d = mac.doFinal(inData.csn.toUpperCase().getBytes(StandardCharsets.US_ASCII));
        outData.key0 = hex(d, 0, 6);
        outData.key12 = hex(d, 6, 12);
        outData.sCode = hex(d, 12, 20);
        outData.resultCode = HostMessage.C200;
    }

    private static String hex(byte[] b, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) {
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }

    public static class InData {
        public final PayData payData;
        public String csn;

        public InData(PayData payData) {
            this.payData = payData;
        }

        public void setInCSN(String csn) { this.csn = csn; }
    }

    public static class OutData {
        public HostMessage resultCode;
        public String key0;
        public String key12;
        public String sCode;

        public HostMessage getOutResultCode() { return resultCode; }
        public String getOutKey0() { return key0; }
        public String getOutKey12() { return key12; }
        public String getOutSCode() { return sCode; }
    }
}
