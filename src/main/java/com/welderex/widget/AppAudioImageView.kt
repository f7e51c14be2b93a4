/*
 * Cycles an image view through three frame drawables every 300 ms between onPlay and onPause or
 * onStop. A java.util.Timer thread ticks and posts each image change to the UI thread. Stopping
 * cancels the timer and shows the first frame after a short delay.
 */
package com.welderex.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.welderex.log.api.WelderexLogApi
import welderex.hub.ActionListener
import welderex.hub.AudioFrameRes
import java.util.Timer
import java.util.TimerTask

class AppAudioImageView : AppCompatImageView, ActionListener {
    private val tag: String by lazy { this.javaClass.simpleName }

    private var frameIds: IntArray? = intArrayOf(AudioFrameRes.frame0, AudioFrameRes.frame1, AudioFrameRes.frame2)
    private var frameIndex: Int = 0
    private var running: Boolean = false
    private var animTimer: Timer? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun getTagName() = tag

    fun startSoundAnimation() {
        if(frameIds == null || frameIds!!.isEmpty()) {
            WelderexLogApi.wLog("${getTagName()}->startSoundAnimation() drawableArr is null!")
            return
        }

        this.running = true
        // Cancelling any earlier timer keeps repeated onPlay calls from stacking timers.
        // frameIndex is not reset, so the cycle resumes where it stopped.
        this.animTimer?.cancel()

        // The timer thread is non-daemon and keeps ticking until it is cancelled.
        this.animTimer = Timer("audio_timer", false).also { timer ->
            timer.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    if (!running)
                        return

                    post {
                        // Modulo 3 yields 0, 1, 2, 0 and so on, whatever the array length. The
                        // running check happens only on the timer thread, so a runnable already
                        // posted still sets its frame.
                        val index = frameIndex++ % 3
                        setImageResource(frameIds!![index])
                    }
                }
            }, 300, 300)
        }
    }

    fun stopSoundAnimation() {
        if (running) {
            running = false
            animTimer?.cancel()
        }

        if(frameIds==null || frameIds!!.isEmpty()) {
            WelderexLogApi.wLog("${getTagName()}->stopSoundAnimation() drawableArr is null!")
            return
        }

        // The 200 ms delay lets frame runnables already queued by the timer run first, so frame 0
        // is normally what stays shown.
        postDelayed({ showFirstFrame() }, 200)
    }

    private fun showFirstFrame() {
        setImageResource(frameIds!![0])
    }

    override fun onPlay() {
        startSoundAnimation()
    }

    override fun onPause() {
        stopSoundAnimation()
    }

    override fun onStop() {
        stopSoundAnimation()
    }
}
