package com.aliyun.player.nativeclass;

/** Stand-in for Aliyun's com.aliyun.player.nativeclass.CacheConfig (local cache settings). */
public class CacheConfig {
    public boolean mEnable;
    public long mMaxDurationS;
    public String mDir;
    public int mMaxSizeMB;
}
