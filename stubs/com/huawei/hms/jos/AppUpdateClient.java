package com.huawei.hms.jos;

import android.content.Context;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

/** Stand-in for Huawei HMS's AppUpdateClient (SDK not on Maven Central): no store, so the check reports a store error. */
public class AppUpdateClient {
    AppUpdateClient() {
    }

    public void checkAppUpdate(Context context, CheckUpdateCallBack callback) {
        if (callback != null) callback.onUpdateStoreError(-1);
    }

    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
    }
}
