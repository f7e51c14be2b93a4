/*
 * Makes a downloader that keeps only its prepared and error listeners and its save folder. prepare
 * answers through those listeners on the main looper, nothing downloads, and getFilePath returns
 * null.
 */
package com.aliyun.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.VidAuth;

/**
 * Stand-in for Aliyun's com.aliyun.downloader.AliDownloaderFactory. Its downloader fetches nothing: prepare
 * reports the source as prepared (or an error without a video id) on the main thread; no file is written.
 */
public final class AliDownloaderFactory {
    private AliDownloaderFactory() {}

    public static AliMediaDownloader create(Context context) {
        return new AliMediaDownloader() {
            private final Handler main = new Handler(Looper.getMainLooper());
            private OnPreparedListener prepared;
            private OnErrorListener error;
            private String dir;

            public void setSaveDir(String dir) { this.dir = dir; }
            public void setOnPreparedListener(OnPreparedListener l) { prepared = l; }
            public void setOnProgressListener(OnProgressListener l) {}
            public void setOnErrorListener(OnErrorListener l) { error = l; }
            public void setOnCompletionListener(OnCompletionListener l) {}
            public void setDownloaderConfig(DownloaderConfig config) {}
            public String getFilePath() { return null; }
            public void release() {}

            public void prepare(VidAuth vidAuth) {
                String vid = vidAuth.getVid();
                main.post(() -> {
                    if (vid == null || vid.isEmpty()) {
                        if (error != null) error.onError(new ErrorInfo(-1, "no video id"));
                    } else if (prepared != null) {
                        prepared.onPrepared(new MediaInfo(vid));
                    }
                });
            }
        };
    }
}
