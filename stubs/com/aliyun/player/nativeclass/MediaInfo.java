package com.aliyun.player.nativeclass;

/** Stand-in for Aliyun's com.aliyun.player.nativeclass.MediaInfo (what a prepared download holds). */
public class MediaInfo {
    private final String vid;

    public MediaInfo(String vid) { this.vid = vid; }
    public String getVideoId() { return vid; }
}
