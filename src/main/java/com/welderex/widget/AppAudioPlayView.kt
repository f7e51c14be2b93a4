/*
 * Animates an image view through three frame drawables every 300 ms between onPlay and onPause or
 * onStop, reapplying tintColor after each image change. Construction logs a message when the music
 * stream volume is under 30% of its maximum, then shows frame 0. A java.util.Timer ticks on its
 * own thread and posts frame changes to the UI thread. Stopping cancels the timer and resets to
 * frame 0 at once.
 */
package com.welderex.widget

import android.content.Context
import android.media.AudioManager
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.welderex.asr.api.WelderexAppSpeechApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.log.api.WelderexLogApi
import welderex.hub.ActionListener
import welderex.hub.AudioFrameRes
import java.util.Timer
import java.util.TimerTask

class AppAudioPlayView : AppCompatImageView, ActionListener
{
    private val tag: String by lazy { this.javaClass.simpleName }

    private val audioPlayer by lazy { WelderexAppSpeechApi.getSharedAppAudioPlayer() }

    private var frameIds: IntArray = intArrayOf(AudioFrameRes.frame0, AudioFrameRes.frame1, AudioFrameRes.frame2)
    private var frameIndex: Int = 0
    private var running: Boolean = false
    private var dirty = false
    private val defaultTint by lazy { AudioFrameRes.defaultTint }
    private var animTimer: Timer? = null

    /*染色颜色*/
    private var tintColor : Int? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    {
        checkDeviceVolume()
        resetImage()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    {
        checkDeviceVolume()
        resetImage()
    }

    private fun getTagName() = tag

    /**
     * 检测音量是否低于最大音量的30%
     */
    private fun checkDeviceVolume()
    {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

        // The threshold is truncated to an integer: a maximum of 15 gives 4, so volume 3 is logged
        // and volume 4 is not. Nothing beyond a debug log happens.
        if (volume < (maxVolume * 0.3).toInt())
        {
            WelderexLogApi.dLog("${getTagName()}->checkDeviceVolume() The current volume is too low maxVolume($maxVolume)"
                                      +" volume($volume)")
        }
    }

    private fun startFrameTimer()
    {
        this.running = true
        this.dirty = false
        // Cancelling the old timer first prevents two timers from driving frames after repeated
        // onPlay calls.
        this.animTimer?.cancel()
        this.animTimer = Timer("audio_timer", false).also { timer ->
            timer.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    if (!running)
                        return

                    post {
                        // This check runs again on the UI thread, so a frame posted just before
                        // stopFrameTimer cannot overwrite the image that resetImage set.
                        if (!running)
                            return@post
                        val index = frameIndex++ % 3
                        setImageResource(frameIds[index])

                        /*染色*/
                        WelderexAppUiApi.setTint(this@AppAudioPlayView, tintColor)
                    }
                }
            }, 300, 300)
        }
    }

    private fun stopFrameTimer()
    {
        if (running)
        {
            this.running = false
            this.animTimer?.cancel()
        }

        // The reset runs even when no animation was active, so onPause and onStop always leave
        // frame 0 showing.
        resetImage()
    }

    fun resetImage() {
        dirty = false
        setImageResource(frameIds[0])

        // The tint is reapplied after every setImageResource, both here and in the timer, using
        // tintColor even when it is null.
        WelderexAppUiApi.setTint(this, tintColor)
    }

    override fun onPlay()
    {
        startFrameTimer()
    }

    override fun onPause()
    {
        stopFrameTimer()
    }

    override fun onStop() {
        stopFrameTimer()
    }
}
