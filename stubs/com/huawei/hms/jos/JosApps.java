package com.huawei.hms.jos;

import android.app.Activity;

/** Stand-in for Huawei HMS's entry class com.huawei.hms.jos.JosApps (SDK not on Maven Central). */
public final class JosApps {
    private JosApps() {
    }

    public static JosAppsClient getJosAppsClient(Activity activity) {
        return new JosAppsClient();
    }

    public static AppUpdateClient getAppUpdateClient(Activity activity) {
        return new AppUpdateClient();
    }
}
