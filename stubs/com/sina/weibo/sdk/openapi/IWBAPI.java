// Stand-in for the Sina Weibo Android SDK interface com.sina.weibo.sdk.openapi.IWBAPI (SDK not on Maven Central):
// only the registration the app uses.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import com.sina.weibo.sdk.auth.AuthInfo;

public interface IWBAPI {
    void registerApp(Context context, AuthInfo authInfo, SdkListener listener);
}
