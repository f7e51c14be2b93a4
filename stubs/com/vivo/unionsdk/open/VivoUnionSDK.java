package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for vivo union SDK's entry class VivoUnionSDK (SDK not on Maven Central). Every payment
 * answers cancelled (-1) unless a test sets another result code.
 */
public final class VivoUnionSDK {
    private static volatile Integer testResultCode;

    private VivoUnionSDK() {
    }

    /** For tests only: the result code the next payments answer (null = cancelled). */
    public static void setTestPayResult(Integer resultCode) {
        testResultCode = resultCode;
    }

    public static void initSdk(Context context, String appId, boolean isDebug) {
    }

    public static void payNowV2(Activity activity, VivoPayInfo info, VivoPayCallback callback, int payType) {
        Integer code = testResultCode;
        if (callback != null) callback.onVivoPayResult(code != null ? code : -1, new OrderResultInfo(info.getCpOrderNo()));
    }
}
