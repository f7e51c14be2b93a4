package com.huawei.hms.support.account.request;

/** Stand-in for Huawei HMS's AccountAuthParams (SDK not on Maven Central). */
public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams();
}
