// Stand-in for the Sina Weibo Android SDK class com.sina.weibo.sdk.openapi.WBAPIFactory (SDK not on Maven Central):
// the handle keeps the registered AuthInfo; registration fails without an app key, as the SDK's does.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import com.sina.weibo.sdk.auth.AuthInfo;

public final class WBAPIFactory {
    private WBAPIFactory() {}

    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            private AuthInfo authInfo;

            @Override
            public void registerApp(Context ctx, AuthInfo info, SdkListener listener) {
                if (info == null || info.getAppKey() == null || info.getAppKey().isEmpty()) {
                    if (listener != null) listener.onInitFailure(new IllegalArgumentException("app key is empty"));
                    return;
                }
                authInfo = info;
                if (listener != null) listener.onInitSuccess();
            }

            // No Weibo client or web login here: the authorisation ends as cancelled.
            @Override
            public void authorize(android.app.Activity activity, com.sina.weibo.sdk.auth.WbAuthListener listener) {
                if (listener != null) listener.onCancel();
            }
        };
    }
}
