/*
 * Declares only part of the Aliyun SDK's player interface; the SDK interface also has calls such
 * as setSurface, selectTrack and snapshot, which code built against this stub cannot reach.
 */
package com.aliyun.player;

import android.graphics.Bitmap;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;

/** Stand-in for Aliyun's VOD player interface com.aliyun.player.IPlayer (the calls and listeners the app uses). */
public interface IPlayer {
    enum ScaleMode { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_TO_FILL }
    enum SeekMode { Accurate, Inaccurate }

    interface OnCompletionListener { void onCompletion(); }
    interface OnErrorListener { void onError(ErrorInfo errorInfo); }
    interface OnPreparedListener { void onPrepared(); }
    interface OnVideoSizeChangedListener { void onVideoSizeChanged(int width, int height); }
    interface OnRenderingStartListener { void onRenderingStart(); }
    interface OnInfoListener { void onInfo(InfoBean infoBean); }
    interface OnLoadingStatusListener { void onLoadingBegin(); void onLoadingProgress(int percent, float kbps); void onLoadingEnd(); }
    interface OnSeekCompleteListener { void onSeekComplete(); }
    interface OnTrackChangedListener { void onChangedSuccess(TrackInfo trackInfo); void onChangedFail(TrackInfo trackInfo, ErrorInfo errorInfo); }
    interface OnStateChangedListener { void onStateChanged(int newState); }
    interface OnSnapShotListener { void onSnapShot(Bitmap bm, int with, int height); }

    void setOnCompletionListener(OnCompletionListener l);
    void setOnErrorListener(OnErrorListener l);
    void setOnPreparedListener(OnPreparedListener l);
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l);
    void setOnRenderingStartListener(OnRenderingStartListener l);
    void setOnInfoListener(OnInfoListener l);
    void setOnLoadingStatusListener(OnLoadingStatusListener l);
    void setOnSeekCompleteListener(OnSeekCompleteListener l);
    void setOnTrackChangedListener(OnTrackChangedListener l);
    void setOnStateChangedListener(OnStateChangedListener l);
    void setOnSnapShotListener(OnSnapShotListener l);

    void setDataSource(VidAuth source);
    void setDataSource(UrlSource source);
    boolean getAutoPlay();
    void setAutoPlay(boolean autoPlay);
    boolean isLoop();
    void setLoop(boolean loop);
    float getSpeed();
    void setSpeed(float speed);
    ScaleMode getScaleMode();
    void setScaleMode(ScaleMode mode);
    PlayerConfig getConfig();
    void setConfig(PlayerConfig config);
    void setCacheConfig(CacheConfig config);
    long getDuration();
    void prepare();
    void start();
    void pause();
    void stop();
    void reset();
    void release();
    void seekTo(long position, SeekMode mode);
}
