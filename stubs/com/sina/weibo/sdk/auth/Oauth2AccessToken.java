// Stand-in for the Sina Weibo Android SDK class com.sina.weibo.sdk.auth.Oauth2AccessToken (SDK not on Maven Central):
// the authorised Weibo user.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String uid;
    private String accessToken;

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
