package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

/** Stand-in for Huawei IAP's PurchaseIntentResult (SDK not on Maven Central). */
public class PurchaseIntentResult {
    private Status status;

    public Status getStatus() {
        return status;
    }
}
