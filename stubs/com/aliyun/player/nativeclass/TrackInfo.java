package com.aliyun.player.nativeclass;

/** Stand-in for Aliyun's com.aliyun.player.nativeclass.TrackInfo (a stream track). */
public class TrackInfo {
}
