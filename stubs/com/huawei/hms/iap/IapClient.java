package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.IsSandboxActivatedReq;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

/**
 * Stand-in for Huawei IAP's IapClient (SDK not on Maven Central). No HMS here: the environment is
 * not ready, purchase intents fail, nothing is owned, and a cashier result reads as cancelled
 * (60000) unless a test sets another result.
 */
public class IapClient {
    /** HMS "not supported" status code. */
    static final int NOT_SUPPORTED = 60050;
    private static volatile PurchaseResultInfo testResult;

    IapClient() {
    }

    /** For tests only: what parsePurchaseResultInfoFromIntent answers (null = cancelled). */
    public static void setTestPurchaseResult(int returnCode, String inAppPurchaseData) {
        testResult = new PurchaseResultInfo(returnCode, inAppPurchaseData);
    }

    public static void clearTestPurchaseResult() {
        testResult = null;
    }

    public Task<Object> isEnvReady() {
        return Task.failed(new IapApiException(NOT_SUPPORTED, "HMS not available"));
    }

    public Task<Object> isSandboxActivated(IsSandboxActivatedReq req) {
        return Task.failed(new IapApiException(NOT_SUPPORTED, "HMS not available"));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        return Task.failed(new IapApiException(NOT_SUPPORTED, "HMS not available"));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return Task.succeeded(new OwnedPurchasesResult());
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        PurchaseResultInfo r = testResult;
        return r != null ? r : new PurchaseResultInfo(60000, null);
    }

    public void startIapActivity(Activity activity) {
    }
}
