/*
 * Gives player subclasses an audio focus request on the music stream and routes focus changes to
 * the subclass's FocusListener. A full gain resumes playback, and any loss pauses it. The
 * request's outcome reaches the caller through the callback, true only when granted.
 */
package welderex.hub

import android.content.Context
import android.media.AudioManager
import com.welderex.framework.base.AppBaseApplication

/**
 * Audio focus for a player: a loss pauses it, a regain plays on.
 */
abstract class BaseAudioPlayer {
    interface FocusListener {
        fun pausePlayer()
        fun playbackNow()
    }

    abstract fun getFocusListener(): FocusListener

    /**
     * Loss codes are negative (permanent, transient and can-duck), so all of them pause. Positive
     * codes other than AUDIOFOCUS_GAIN do nothing.
     */
    private val focusChange = AudioManager.OnAudioFocusChangeListener { change ->
        if (change == AudioManager.AUDIOFOCUS_GAIN) getFocusListener().playbackNow()
        else if (change < 0) getFocusListener().pausePlayer()
    }

    @Suppress("DEPRECATION")
    protected fun requestFocus(durationHint: Int?, callback: (Boolean) -> Unit) {
        val audioManager = AppBaseApplication.application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Without a hint, transient focus is requested. A delayed or failed request reports false.
        callback(audioManager.requestAudioFocus(focusChange, AudioManager.STREAM_MUSIC,
            durationHint ?: AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
    }
}
