package com.huawei.hms.iap.entity;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Huawei IAP's OwnedPurchasesResult (SDK not on Maven Central). */
public class OwnedPurchasesResult {
    private final List<String> inAppPurchaseDataList = new ArrayList<>();
    private String continuationToken;

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public String getContinuationToken() {
        return continuationToken;
    }
}
