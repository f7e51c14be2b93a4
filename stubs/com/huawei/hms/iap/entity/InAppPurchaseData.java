/*
 * Exposes only these fields, unlike the SDK class, which also has getters such as getOrderID and
 * getPurchaseToken.
 */
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for Huawei IAP's InAppPurchaseData (SDK not on Maven Central): reads the purchase JSON. */
public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String data) throws JSONException {
        this.json = new JSONObject(data);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductName() {
        return json.optString("productName");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", -1);
    }

    public long getPrice() {
        return json.optLong("price");
    }

    public long getRenewPrice() {
        return json.optLong("renewPrice");
    }

    public long getExpirationDate() {
        return json.optLong("expirationDate");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }
}
