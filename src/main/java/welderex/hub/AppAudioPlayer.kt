/*
 * Wraps a lazily created MediaPlayer that only starts once its prepared callback has fired, and
 * only after the base class grants audio focus. Play, stop and pause events go to the optional
 * listener. The focus listener handed to the base class pauses on focus loss and replays through
 * playNow on regain. Any failure while starting, or a denied focus request, clears prepared and
 * resets the player, so a data source must be set and prepared again before playNow does anything.
 */
package welderex.hub

import android.media.MediaPlayer
import android.os.Build
import com.welderex.log.api.WelderexLogApi

class AppAudioPlayer(audioPlayListener: ActionListener?) : BaseAudioPlayer(), MarkerInterface {

    private var listener: ActionListener? = audioPlayListener

    /**
     * prepared becomes true only from this callback, so callers set the data source and call
     * prepare through this property.
     */
    val player: MediaPlayer by lazy { MediaPlayer().apply { setOnPreparedListener { prepared = true } } }
    private var speed = 1.0f
    private var prepared = false

    /**
     * An unprepared player reports false without being touched, and any exception from isPlaying
     * also yields false.
     */
    val isPlaying2: Boolean get() = try { if(prepared) player.isPlaying() else false } catch (e: Exception) { false }

    fun playNow() {
        WelderexLogApi.nLog("DaoAppAudioPlayer->startPlayer()")
        // Does nothing when not prepared, so calling it before the prepared callback is silently
        // ignored.
        try { if(prepared == true) requestFocusAndPlay(null) } catch (e: Exception) { WelderexLogApi.exception("DaoAppAudioPlayer", e) }
    }

    private var focusListener: BaseAudioPlayer.FocusListener = object : BaseAudioPlayer.FocusListener {
        override fun pausePlayer() {
            WelderexLogApi.nLog("DaoAppAudioPlayer->pausePlayer()")
            try {
                if(isPlaying2) {
                    player.pause()
                    listener?.onStop()
                }
            } catch (e: Exception) {
                WelderexLogApi.exception("DaoAppAudioPlayer", e)
                // After a failed pause the player is reset and marked unprepared, so later playNow
                // calls are ignored until it is prepared again.
                prepared = false
                player.reset()
            }
        }

        override fun playbackNow() {
            WelderexLogApi.nLog("DaoAppAudioPlayer->playbackNow()")
            playNow()
        }
    }

    override fun getFocusListener(): BaseAudioPlayer.FocusListener { return focusListener }

    private fun requestFocusAndPlay(durationHint: Int?) {
        // The callback's flag tells whether focus was granted.
        requestFocus(durationHint) { audioFocusRequestResult ->
            if(audioFocusRequestResult) {
                try {
                    // Speed only goes through PlaybackParams on API 23 and up, where that API
                    // exists; a speed of exactly 1.0, zero or negative takes the plain start
                    // branch. For example, a speed of 1.5 on API 28 goes through the params path.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && speed > 0f && speed != 1.0f) {
                        // start() is only called here when the speed could not be applied
                        runCatching {
                            val params = player.playbackParams
                            params.setSpeed(speed)
                            player.setPlaybackParams(params)
                        }.exceptionOrNull()?.let {
                            player.start()
                        }
                    }else{
                        player.start()
                    }
                    // Reached on both branches, so onPlay is reported whether or not the speed was
                    // applied.
                    listener?.onPlay()
                } catch (e: Exception) {
                    prepared = false
                    player.reset()
                    WelderexLogApi.exception("DaoAppAudioPlayer", e)
                }
            } else {
                // When focus is denied the listener gets onPause and the player is reset, which
                // again needs a new prepare.
                WelderexLogApi.eLog("DaoAppAudioPlayer->playAudio()->onError() audioFocusRequestResult=${audioFocusRequestResult}")
                try {
                    listener?.onPause()
                    prepared = false
                    player.reset()
                } catch (e: Exception) {
                    WelderexLogApi.exception("DaoAppAudioPlayer", e)
                }
            }
        }
    }

    companion object
}
