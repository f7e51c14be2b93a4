// Stand-in for the Sina Weibo Android SDK interface com.sina.weibo.sdk.openapi.IWBAPI (SDK not on Maven Central):
// the registration and the authorisation the app uses.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import com.sina.weibo.sdk.auth.AuthInfo;

public interface IWBAPI {
    void registerApp(Context context, AuthInfo authInfo, SdkListener listener);

    void authorize(android.app.Activity activity, com.sina.weibo.sdk.auth.WbAuthListener listener);
}
