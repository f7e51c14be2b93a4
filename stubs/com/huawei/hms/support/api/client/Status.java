package com.huawei.hms.support.api.client;

import android.app.Activity;

/** Stand-in for Huawei HMS's com.huawei.hms.support.api.client.Status (SDK not on Maven Central). */
public class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** No HMS cashier here: nothing is started. */
    public void startResolutionForResult(Activity activity, int requestCode) {
    }
}
