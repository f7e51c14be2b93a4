// Stand-in for Huawei HMS Account's AuthAccount (SDK not on Maven Central): a signed-in Huawei ID.
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private String openId;
    private String uid;
    private String avatarUriString;
    private String displayName;

    public String getOpenId() {
        return openId;
    }

    public String getUid() {
        return uid;
    }

    public String getAvatarUriString() {
        return avatarUriString;
    }

    public String getDisplayName() {
        return displayName;
    }
}
