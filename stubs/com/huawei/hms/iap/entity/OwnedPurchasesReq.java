package com.huawei.hms.iap.entity;

/** Stand-in for Huawei IAP's OwnedPurchasesReq (SDK not on Maven Central). */
public class OwnedPurchasesReq {
    private int priceType;
    private String continuationToken;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setContinuationToken(String continuationToken) {
        this.continuationToken = continuationToken;
    }

    public String getContinuationToken() {
        return continuationToken;
    }
}
