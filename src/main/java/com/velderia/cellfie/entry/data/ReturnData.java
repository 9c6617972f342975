package com.velderia.cellfie.entry.data;

/**
 * 결제 결과. PayOn 번호는 charData 에 담기며, 사용 후 호출한 쪽에서 지웁니다.
 */
public class ReturnData {
    public char[] charData = new char[0];
    private int outResponseCode;
    private int outTryCount;
    private String outResultMessage;
    private String outResultCode;
    private int outPayType;
    private int outEntryMode;
    private String outApprovalNum;
    private String outApprovalDate;
    private String outApprovalTime;
    private String outIssuerCode;
    private String outIssuerName;
    private String outAcquirerCode;
    private String outAcquirerName;
    private String outCardNum;
    private int outInstallment;
    private int outSupply;
    private int outVat;
    private int outTax;
    private int outSvc;
    private int outTotalAmount;
    private String outStoreNum;
    private String outStoreName;
    private String outStoreCatId;
    private String outMerchantCode;

    public int getOutResponseCode() { return outResponseCode; }
    public void setOutResponseCode(int outResponseCode) { this.outResponseCode = outResponseCode; }
    public void setOutPayOnNum(char[] outPayOnNum) { this.charData = outPayOnNum; }
    public void setOutTryCount(int outTryCount) { this.outTryCount = outTryCount; }
    public String getOutResultMessage() { return outResultMessage; }
    public void setOutResultMessage(String outResultMessage) { this.outResultMessage = outResultMessage; }
    public void setOutResultCode(String outResultCode) { this.outResultCode = outResultCode; }
    public void setOutPayType(int outPayType) { this.outPayType = outPayType; }
    public void setOutEntryMode(int outEntryMode) { this.outEntryMode = outEntryMode; }
    public void setOutApprovalNum(String outApprovalNum) { this.outApprovalNum = outApprovalNum; }
    public void setOutApprovalDate(String outApprovalDate) { this.outApprovalDate = outApprovalDate; }
    public void setOutApprovalTime(String outApprovalTime) { this.outApprovalTime = outApprovalTime; }
    public void setOutIssuerCode(String outIssuerCode) { this.outIssuerCode = outIssuerCode; }
    public void setOutIssuerName(String outIssuerName) { this.outIssuerName = outIssuerName; }
    public void setOutAcquirerCode(String outAcquirerCode) { this.outAcquirerCode = outAcquirerCode; }
    public void setOutAcquirerName(String outAcquirerName) { this.outAcquirerName = outAcquirerName; }
    public void setOutCardNum(String outCardNum) { this.outCardNum = outCardNum; }
    public void setOutInstallment(int outInstallment) { this.outInstallment = outInstallment; }
    public void setOutSupply(int outSupply) { this.outSupply = outSupply; }
    public void setOutVat(int outVat) { this.outVat = outVat; }
    public void setOutTax(int outTax) { this.outTax = outTax; }
    public void setOutSvc(int outSvc) { this.outSvc = outSvc; }
    public void setOutTotalAmount(int outTotalAmount) { this.outTotalAmount = outTotalAmount; }
    public void setOutStoreNum(String outStoreNum) { this.outStoreNum = outStoreNum; }
    public void setOutStoreName(String outStoreName) { this.outStoreName = outStoreName; }
    public void setOutStoreCatId(String outStoreCatId) { this.outStoreCatId = outStoreCatId; }
    public void setOutMerchantCode(String outMerchantCode) { this.outMerchantCode = outMerchantCode; }

    @Override
    public String toString() {
        return "ReturnData{outResponseCode=" + outResponseCode + ", outTryCount=" + outTryCount
                + ", outResultCode=" + outResultCode + ", outResultMessage=" + outResultMessage
                + ", outPayType=" + outPayType + ", outEntryMode=" + outEntryMode
                + ", outApprovalNum=" + outApprovalNum + ", outApprovalDate=" + outApprovalDate + ", outApprovalTime=" + outApprovalTime
                + ", outIssuerCode=" + outIssuerCode + ", outIssuerName=" + outIssuerName
                + ", outAcquirerCode=" + outAcquirerCode + ", outAcquirerName=" + outAcquirerName + ", outCardNum=" + outCardNum
                + ", outInstallment=" + outInstallment + ", outSupply=" + outSupply + ", outVat=" + outVat
                + ", outTax=" + outTax + ", outSvc=" + outSvc + ", outTotalAmount=" + outTotalAmount
                + ", outStoreNum=" + outStoreNum + ", outStoreName=" + outStoreName + ", outStoreCatId=" + outStoreCatId
                + ", outMerchantCode=" + outMerchantCode + '}';
    }
}
