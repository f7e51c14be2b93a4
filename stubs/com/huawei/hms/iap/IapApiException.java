package com.huawei.hms.iap;

/** Stand-in for Huawei IAP's IapApiException (SDK not on Maven Central). */
public class IapApiException extends Exception {
    private final int statusCode;

    public IapApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
