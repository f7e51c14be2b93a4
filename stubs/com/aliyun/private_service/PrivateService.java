package com.aliyun.private_service;

import android.content.Context;

/** Stand-in for Aliyun's com.aliyun.private_service.PrivateService (takes the app's encrypted licence file; checks nothing here). */
public final class PrivateService {
    private PrivateService() {}

    public static void initService(Context context, byte[] data) {
    }
}
