package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the QQ Open SDK entry class com.tencent.tauth.Tencent (SDK not on Maven Central).
 * Only the members the app calls; every share reports that the QQ SDK is not installed, QQ reads as not
 * installed and a login reports that it is not available.
 */
public class Tencent {
    private final com.tencent.connect.auth.QQToken token = new com.tencent.connect.auth.QQToken();

    private Tencent() {
    }

    public boolean isQQInstalled(Context context) {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ login not available", null));
        }
        return -1;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public com.tencent.connect.auth.QQToken getQQToken() {
        return token;
    }

    /** No QQ login is ever pending here, so no result is taken. */
    public static boolean onActivityResultData(int requestCode, int resultCode, android.content.Intent data, IUiListener listener) {
        return false;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent();
    }

    public static void setDebugMode(boolean debug) {
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ SDK not installed", null));
        }
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ SDK not installed", null));
        }
    }
}
