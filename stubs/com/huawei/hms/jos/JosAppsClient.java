package com.huawei.hms.jos;

import com.huawei.hmf.tasks.Task;

/** Stand-in for Huawei HMS's JosAppsClient (SDK not on Maven Central): no HMS, so init fails. */
public class JosAppsClient {
    JosAppsClient() {
    }

    public Task<Void> init(AppParams params) {
        return Task.failed(new IllegalStateException("HMS not available"));
    }
}
