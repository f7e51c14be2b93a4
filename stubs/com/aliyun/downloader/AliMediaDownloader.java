/*
 * Declares only part of the SDK interface; the real downloader also has start, stop and
 * selectItem.
 */
package com.aliyun.downloader;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.VidAuth;

/** Stand-in for Aliyun's com.aliyun.downloader.AliMediaDownloader (the calls the app uses). */
public interface AliMediaDownloader {
    interface OnPreparedListener { void onPrepared(MediaInfo info); }
    interface OnProgressListener { void onDownloadingProgress(int percent); void onProcessingProgress(int percent); }
    interface OnErrorListener { void onError(ErrorInfo errorInfo); }
    interface OnCompletionListener { void onCompletion(); }

    void setSaveDir(String dir);
    void setOnPreparedListener(OnPreparedListener l);
    void setOnProgressListener(OnProgressListener l);
    void setOnErrorListener(OnErrorListener l);
    void setOnCompletionListener(OnCompletionListener l);
    void setDownloaderConfig(DownloaderConfig config);
    void prepare(VidAuth vidAuth);
    String getFilePath();
    void release();
}
