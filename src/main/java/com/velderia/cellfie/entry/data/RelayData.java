package com.velderia.cellfie.entry.data;

/**
 * 가맹점 앱이 전달한 결제 요청 값
 */
public class RelayData {
    private final String storeName;
    private final String storeCatID;
    private final String storeNum;
    private final int inPayType;
    private final int entryMode;
    private final int totalAmount;
    private final int supply;
    private final int vat;
    private final int tax;
    private final int svc;
    private final String approvNum;
    private final String approvDate;
    private final int installment;
    private final boolean prod;

    public RelayData(String storeName, String storeCatID, String storeNum, int inPayType, int entryMode, int totalAmount,
                     int supply, int vat, int tax, int svc, String approvNum, String approvDate, int installment, boolean prod) {
        this.storeName = storeName;
        this.storeCatID = storeCatID;
        this.storeNum = storeNum;
        this.inPayType = inPayType;
        this.entryMode = entryMode;
        this.totalAmount = totalAmount;
        this.supply = supply;
        this.vat = vat;
        this.tax = tax;
        this.svc = svc;
        this.approvNum = approvNum;
        this.approvDate = approvDate;
        this.installment = installment;
        this.prod = prod;
    }

    public String getStoreName() { return storeName; }
    public String getStoreCatID() { return storeCatID; }
    public String getStoreNum() { return storeNum; }
    public int getInPayType() { return inPayType; }
    public int getEntryMode() { return entryMode; }
    public int getTotalAmount() { return totalAmount; }
    public int getSupply() { return supply; }
    public int getVat() { return vat; }
    public int getTax() { return tax; }
    public int getSvc() { return svc; }
    public String getApprovNum() { return approvNum; }
    public String getApprovDate() { return approvDate; }
    public int getInstallment() { return installment; }
    public boolean isProd() { return prod; }
}
