// Stand-in for the Cellfie payment gateway's card-payment request to the acquirer (a billing service that can't be had).
// It reaches no server and answers every payment "declined" (HostMessage.C400); only a test may replace `acquirer`.
package com.velderia.cellfiegw.credit;

import com.velderia.cellfiegw.GatewayListener;
import com.velderia.cellfiegw.proxy.HostMessage;
import com.velderia.cellfiegw.proxy.PayData;
import com.velderia.cellfiegw.proxy.TransType;

import java.util.UUID;

public class Payments {

    /** Decides the answer to a payment request. */
    public interface Acquirer {
        void answer(InData in, OutData out);
    }

    public static final Acquirer DECLINED = (in, out) -> {
        out.resultCode = HostMessage.C400;
        out.vanRespCode = "8000";
        out.vanRespMsg = "declined";
    };

    public static Acquirer acquirer = DECLINED;

    private final boolean outputLog;
    private final GatewayListener listener;
    public boolean prod;

    public Payments(boolean outputLog, GatewayListener listener) {
        this.outputLog = outputLog;
        this.listener = listener;
    }

    public void setURL(boolean prod) {
        this.prod = prod;
    }

    public void sendMessage(InData inData) throws Exception {
        if (inData.tranCode == TransType.incident) {
            inData.cancelled = true; // a network cancel has no answer
            return;
        }
        inData.tranid = String.format("%04d", inData.serialNo % 10000)
                + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        OutData outData = new OutData();
        acquirer.answer(inData, outData);
        listener.msgResponse(outData);
    }

    public static class InData {
        public final PayData payData;
        public char[] cardNo;
        public int serialNo;
        public String ksn;
        public String partnerName;
        public String tranid;
        public TransType tranCode;
        public boolean cancelled;

        public InData(PayData payData) {
            this.payData = payData;
        }

        public void setInCardNo(char[] cardNo) { this.cardNo = cardNo; }
        public void setInSerialNo(int serialNo) { this.serialNo = serialNo; }
        public void setInKsn(String ksn) { this.ksn = ksn; }
        public void setInPartnerName(String partnerName) { this.partnerName = partnerName; }
        public String getInTranid() { return tranid; }
        public void setInTranCode(TransType tranCode) { this.tranCode = tranCode; }
    }

    public static class OutData {
        public HostMessage resultCode;
        public String vanRespCode;
        public String vanRespMsg;
        public char[] payOnNum;
        public String authNo;
        public String authDate;
        public String issuerCode;
        public String issuerName;
        public String accepterCode;
        public String accepterName;
        public String cardNum;
        public String merchantRegNo;

        public HostMessage getOutResultCode() { return resultCode; }
        public String getOutVanRespCode() { return vanRespCode; }
        public String getOutVanRespMsg() { return vanRespMsg; }
        public char[] getOutPayOnNum() { return payOnNum; }
        public String getOutAuthNo() { return authNo; }
        public String getOutAuthDate() { return authDate; }
        public String getOutIssuerCode() { return issuerCode; }
        public String getOutIssuerName() { return issuerName; }
        public String getOutAccepterCode() { return accepterCode; }
        public String getOutAccepterName() { return accepterName; }
        public String getOutCardNum() { return cardNum; }
        public String getOutMerchantRegNo() { return merchantRegNo; }
    }
}
