package com.huawei.hms.iap;

import android.app.Activity;

/** Stand-in for Huawei IAP's entry class com.huawei.hms.iap.Iap (SDK not on Maven Central). */
public final class Iap {
    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
