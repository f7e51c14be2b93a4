// Stand-in for the Sina Weibo Android SDK interface com.sina.weibo.sdk.openapi.SdkListener (SDK not on Maven Central).
package com.sina.weibo.sdk.openapi;

public interface SdkListener {
    void onInitSuccess();

    void onInitFailure(Exception e);
}
