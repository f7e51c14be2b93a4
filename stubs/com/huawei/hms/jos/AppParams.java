package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

/** Stand-in for Huawei HMS's com.huawei.hms.jos.AppParams (SDK not on Maven Central). */
public class AppParams {
    private final AccountAuthParams authParams;

    public AppParams(AccountAuthParams authParams) {
        this.authParams = authParams;
    }

    public AccountAuthParams getAuthParams() {
        return authParams;
    }
}
