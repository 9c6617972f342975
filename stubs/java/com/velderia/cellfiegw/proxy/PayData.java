// Stand-in for the Cellfie payment gateway's request data (billing service that can't be had).
package com.velderia.cellfiegw.proxy;

public class PayData {
    public static class Info {
        public static String termName;
        public static String termOS;
        public static String deviceAuthValue;
        public static String appVer;
    }

    private String inApprovalDate;
    private String inApprovalTime;
    private String inApprovalNum;
    private String inStoreNum;
    private String inStoreName;
    private String inStoreCatId;
    private EntryMode inEntryMode;
    private int inPayType;
    private int inTotalAmount;
    private int inSupply;
    private int inVat;
    private int inTax;
    private int inSvc;
    private int inInstallment;

    public String getInApprovalDate() { return inApprovalDate; }
    public void setInApprovalDate(String v) { inApprovalDate = v; }
    public void setInApprovalTime(String v) { inApprovalTime = v; }
    public String getInApprovalNum() { return inApprovalNum; }
    public void setInApprovalNum(String v) { inApprovalNum = v; }
    public String getInStoreNum() { return inStoreNum; }
    public void setInStoreNum(String v) { inStoreNum = v; }
    public String getInStoreName() { return inStoreName; }
    public void setInStoreName(String v) { inStoreName = v; }
    public String getInStoreCatId() { return inStoreCatId; }
    public void setInStoreCatId(String v) { inStoreCatId = v; }
    public EntryMode getInEntryMode() { return inEntryMode; }
    public void setInEntryMode(EntryMode v) { inEntryMode = v; }
    public int getInPayType() { return inPayType; }
    public void setInPayType(int v) { inPayType = v; }
    public int getInTotalAmount() { return inTotalAmount; }
    public void setInTotalAmount(int v) { inTotalAmount = v; }
    public int getInSupply() { return inSupply; }
    public void setInSupply(int v) { inSupply = v; }
    public int getInVat() { return inVat; }
    public void setInVat(int v) { inVat = v; }
    public int getInTax() { return inTax; }
    public void setInTax(int v) { inTax = v; }
    public int getInSvc() { return inSvc; }
    public void setInSvc(int v) { inSvc = v; }
    public int getInInstallment() { return inInstallment; }
    public void setInInstallment(int v) { inInstallment = v; }
}
