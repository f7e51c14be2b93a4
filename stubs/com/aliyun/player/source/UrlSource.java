package com.aliyun.player.source;

/** Stand-in for Aliyun's com.aliyun.player.source.UrlSource. */
public class UrlSource {
    private String uri;

    public String getUri() { return uri; }
    public void setUri(String uri) { this.uri = uri; }
}
