package com.aliyun.downloader;

/** Stand-in for Aliyun's com.aliyun.downloader.DownloaderConfig. */
public class DownloaderConfig {
    public int mConnectTimeoutS;
    public long mNetworkTimeoutMs;
}
