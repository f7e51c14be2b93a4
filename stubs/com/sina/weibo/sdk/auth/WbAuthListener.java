// Stand-in for the Sina Weibo Android SDK interface com.sina.weibo.sdk.auth.WbAuthListener (SDK not on Maven Central):
// the outcomes of an authorisation the app handles.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onComplete(Oauth2AccessToken token);

    void onCancel();
}
