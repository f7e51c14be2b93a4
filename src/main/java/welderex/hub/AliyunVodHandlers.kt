/*
 * Implements the AliPlayer callbacks as one small class per listener, each constructed with the
 * controller it serves; PreparedHandler also holds the player. Every handler writes a log line
 * through WelderexLogApi on each callback. Only StateChangedHandler writes to the controller, and
 * only ErrorHandler logs at error rather than debug level. The player decides the order in which
 * these fire.
 */
package welderex.hub

import android.graphics.Bitmap
import com.aliyun.player.AliPlayer
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.ErrorInfo
import com.welderex.log.api.WelderexLogApi

// The player listeners AliyunVodController attaches on each bind; each logs under the controller's tag,
// and the state listener keeps the controller's state code (2 prepared, 3 started, 4 paused ...).

internal class StateChangedHandler(private val controller: AliyunVodController) : IPlayer.OnStateChangedListener {
    override fun onStateChanged(newState: Int) {
        WelderexLogApi.debug(LogTagSupplier(), "onStateChanged() newState=$newState")
        // Overwritten on every event without any check, so the most recent state event the player
        // sends is the one the controller sees.
        controller.state = newState
    }
}

internal class PreparedHandler(private val controller: AliyunVodController, private val player: AliPlayer) :
    IPlayer.OnPreparedListener {
    override fun onPrepared() {
        // duration and autoPlay are read from the player when this callback fires, not when the
        // handler was built.
        WelderexLogApi.debug(LogTagSupplier(), "onPrepared() duration=${player.duration} autoPlay=${player.autoPlay}")
    }
}

internal class CompletionHandler(private val controller: AliyunVodController) : IPlayer.OnCompletionListener {
    override fun onCompletion() {
        WelderexLogApi.debug(LogTagSupplier(), "onCompletion()")
    }
}

internal class ErrorHandler(private val controller: AliyunVodController) : IPlayer.OnErrorListener {
    override fun onError(errorInfo: ErrorInfo) {
        WelderexLogApi.error(LogTagSupplier(), "onError() errorInfo=$errorInfo")
    }
}

internal class VideoSizeChangedHandler(private val controller: AliyunVodController) : IPlayer.OnVideoSizeChangedListener {
    override fun onVideoSizeChanged(width: Int, height: Int) {
        WelderexLogApi.debug(LogTagSupplier(), "onVideoSizeChanged() width=$width height=$height")
    }
}

internal class RenderingStartHandler(private val controller: AliyunVodController) : IPlayer.OnRenderingStartListener {
    override fun onRenderingStart() {
        WelderexLogApi.debug(LogTagSupplier(), "onRenderingStart()")
    }
}

internal class SeekCompleteHandler(private val controller: AliyunVodController) : IPlayer.OnSeekCompleteListener {
    override fun onSeekComplete() {
        WelderexLogApi.debug(LogTagSupplier(), "onSeekComplete()")
    }
}

internal class SnapShotHandler(private val controller: AliyunVodController) : IPlayer.OnSnapShotListener {
    /**
     * The parameter named with carries the snapshot width and is logged as width. The bitmap
     * itself is neither logged nor kept.
     */
    override fun onSnapShot(bm: Bitmap?, with: Int, height: Int) {
        WelderexLogApi.debug(LogTagSupplier(), "onSnapShot() width=$with height=$height")
    }
}
