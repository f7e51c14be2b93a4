/*
 * Hands out a new player on each call that tracks a state code. Every state change, and every
 * prepared, error, completion and seek answer, is posted to the main looper, so listeners hear of
 * them only when that looper runs, after the calling method has returned.
 */
package com.aliyun.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;

/**
 * Stand-in for Aliyun's com.aliyun.player.AliPlayerFactory. The player it makes renders and plays nothing: it
 * takes the calls and reports their outcome through the listeners on the main thread, with the SDK's state
 * codes (0 idle, 1 initialized, 2 prepared, 3 started, 4 paused, 5 stopped, 6 completion, 7 error).
 * A source without an id / url is an error; a non-looping start completes at once (nothing to play).
 */
public final class AliPlayerFactory {
    private AliPlayerFactory() {}

    public static AliPlayer createAliPlayer(Context context) {
        return new StandInPlayer();
    }

    private static final class StandInPlayer implements AliPlayer {
        private final Handler main = new Handler(Looper.getMainLooper());
        private OnCompletionListener completion;
        private OnErrorListener error;
        private OnPreparedListener prepared;
        private OnStateChangedListener stateChanged;
        private OnSeekCompleteListener seekComplete;
        private String source;
        private boolean autoPlay, loop;
        private float speed = 1f;
        private ScaleMode scaleMode = ScaleMode.SCALE_ASPECT_FIT;
        private PlayerConfig config = new PlayerConfig();
        private int state;
        private long position;

        public void setOnCompletionListener(OnCompletionListener l) { completion = l; }
        public void setOnErrorListener(OnErrorListener l) { error = l; }
        public void setOnPreparedListener(OnPreparedListener l) { prepared = l; }
        public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {}
        public void setOnRenderingStartListener(OnRenderingStartListener l) {}
        public void setOnInfoListener(OnInfoListener l) {}
        public void setOnLoadingStatusListener(OnLoadingStatusListener l) {}
        public void setOnSeekCompleteListener(OnSeekCompleteListener l) { seekComplete = l; }
        public void setOnTrackChangedListener(OnTrackChangedListener l) {}
        public void setOnStateChangedListener(OnStateChangedListener l) { stateChanged = l; }
        public void setOnSnapShotListener(OnSnapShotListener l) {}

        public void setDataSource(VidAuth s) { source = s.getVid(); setState(1); }
        public void setDataSource(UrlSource s) { source = s.getUri(); setState(1); }
        public boolean getAutoPlay() { return autoPlay; }
        public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }
        public boolean isLoop() { return loop; }
        public void setLoop(boolean loop) { this.loop = loop; }
        public float getSpeed() { return speed; }
        public void setSpeed(float speed) { this.speed = speed; }
        public ScaleMode getScaleMode() { return scaleMode; }
        public void setScaleMode(ScaleMode mode) { scaleMode = mode; }
        public PlayerConfig getConfig() { return config; }
        public void setConfig(PlayerConfig config) { this.config = config; }
        public void setCacheConfig(CacheConfig config) {}
        /**
         * Always 0 here, whereas the SDK gives the prepared media's length in milliseconds.
         */
        public long getDuration() { return 0L; }

        public void prepare() {
            if (source == null || source.isEmpty()) {
                setState(7);
                main.post(() -> { if (error != null) error.onError(new ErrorInfo(-1, "no source")); });
                return;
            }
            setState(2);
            main.post(() -> {
                if (prepared != null) prepared.onPrepared();
                if (autoPlay) start();
            });
        }

        public void start() {
            if (state != 2 && state != 4 && state != 6) return;
            setState(3);
            // Posted in order, the state listener gets 3 and then 6 before completion runs.
            if (!loop) {
                setState(6);
                main.post(() -> { if (completion != null) completion.onCompletion(); });
            }
        }

        public void pause() { if (state == 3) setState(4); }
        public void stop() { if (state >= 2) setState(5); }
        public void reset() { source = null; position = 0; setState(0); }
        public void release() { reset(); }

        public void seekTo(long position, SeekMode mode) {
            this.position = position;
            main.post(() -> { if (seekComplete != null) seekComplete.onSeekComplete(); });
        }

        private void setState(int s) {
            state = s;
            OnStateChangedListener l = stateChanged;
            if (l != null) main.post(() -> l.onStateChanged(s));
        }
    }
}
