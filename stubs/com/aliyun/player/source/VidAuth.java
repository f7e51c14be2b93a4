package com.aliyun.player.source;

/** Stand-in for Aliyun's com.aliyun.player.source.VidAuth (video id, play auth, region). */
public class VidAuth {
    private String vid, playAuth, region;

    public String getVid() { return vid; }
    public void setVid(String vid) { this.vid = vid; }
    public String getPlayAuth() { return playAuth; }
    public void setPlayAuth(String playAuth) { this.playAuth = playAuth; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
}
