package com.huawei.updatesdk.service.otaupdate;

/** Stand-in for Huawei update SDK's UpdateKey (SDK not on Maven Central). */
public final class UpdateKey {
    public static final String INFO = "updatesdk_update_info";

    private UpdateKey() {
    }
}
