package com.aliyun.player.nativeclass;

/** Stand-in for Aliyun's com.aliyun.player.nativeclass.PlayerConfig (network and buffer settings). */
public class PlayerConfig {
    public int mNetworkTimeout;
    public int mNetworkRetryCount;
    public int mMaxDelayTime;
    public int mMaxBufferDuration;
    public int mHighBufferDuration;
    public int mStartBufferDuration;
}
