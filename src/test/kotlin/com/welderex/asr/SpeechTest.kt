/*
 * Checks two speech features. The speaker views cycle through three frames while playing, and
 * recorded audio sent to the local ASR server comes back as text or as an error code. microphone
 * installs a ShadowAudioRecord source that produces a sine tone, and recognise starts a session
 * and polls the shared answers list that listener fills. Each test starts its own server and
 * initialises the framework, and the teardown clears the audio source and stops the server.
 * Recognition reaches the server only after doAgreeWelderexProtocol, and a denied microphone
 * permission is reported through the same listener.
 */
package com.welderex.asr

import android.Manifest
import android.content.pm.PackageManager
import com.welderex.asr.api.WelderexAppSpeechApi
import com.welderex.framework.FrameworkStartTest
import com.welderex.framework.StandInHost
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.widget.AppAudioImageView
import com.welderex.widget.AppAudioPlayView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowLooper
import standin.StandInServer
import welderex.hub.AudioFrameRes
import welderex.hub.ResultCallback
import kotlin.math.PI
import kotlin.math.sin

/** M20: the speaker icons animate while playing; M12: a recording goes to the stand-in ASR and comes back as text. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FrameworkStartTest.HostApp::class)
class SpeechTest {
    private lateinit var server: StandInServer
    /**
     * Holds results in arrival order: a String for recognised text, an Int for an error code.
     */
    private val answers = mutableListOf<Any>()
    private val listener = object : ResultCallback {
        override fun onResult(text: String) { answers += text }
        override fun onError(code: Int) { answers += code }
    }

    @Before
    fun setUp() {
        // The server starts before the framework initialises, so the framework is set up after the
        // server is already running.
        server = StandInHost.start()
        StandInHost.initFramework()
    }

    @After
    fun tearDown() {
        // Clears the fake microphone so a later test's recorder does not read this test's tone.
        ShadowAudioRecord.clearSource()
        StandInHost.stop(server)
    }

    @Test
    fun speakerIconAnimatesWhilePlaying() {
        val activity = Robolectric.buildActivity(AppDispatcherActivity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet().build()
        val view = AppAudioPlayView(activity, attrs)
        activity.setContentView(view)
        // Reads the resource id that the view's current drawable was created from.
        fun frame() = shadowOf(view.drawable).createdFromResId
        assertEquals(AudioFrameRes.frame0, frame())
        view.onPlay()
        val seen = mutableSetOf<Int>()
        // Forty rounds of 50 ms give about two seconds of real time. Idling the main looper after
        // each sleep runs the frame changes that were posted, and every frame seen is collected.
        repeat(40) { Thread.sleep(50); ShadowLooper.idleMainLooper(); seen += frame() }
        // Exactly the three frames appear while playing.
        assertEquals(setOf(AudioFrameRes.frame0, AudioFrameRes.frame1, AudioFrameRes.frame2), seen)
        view.onPause()
        // Pausing resets the view to the first frame.
        assertEquals(AudioFrameRes.frame0, frame())
        // the image view animates through the same frames
        val image = AppAudioImageView(activity, attrs)
        activity.setContentView(image)
        image.onPlay()
        seen.clear()
        // The drawable may be null between frames, so only non-null ones are recorded.
        repeat(40) { Thread.sleep(50); ShadowLooper.idleMainLooper(); image.drawable?.let { seen += shadowOf(it).createdFromResId } }
        assertEquals(setOf(AudioFrameRes.frame0, AudioFrameRes.frame1, AudioFrameRes.frame2), seen)
        image.onStop()
    }

    /** The microphone gives [seconds] of a sine at [hz] (silence when 0), then the user ends the recording. */
    private fun microphone(hz: Int, seconds: Double, end: () -> Unit = { WelderexAppSpeechApi.onSpeechRecognizerEnd() }) {
        // At 16000 samples per second, 1.0 s gives 16000 samples and 0.5 s gives 8000.
        val samples = (16000 * seconds).toInt()
        var at = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                // Once every sample has been delivered, the end action runs and the read returns 0
                // bytes.
                if (at >= samples) { end(); return 0 }
                var n = 0
                // Each sample needs two bytes, so the loop stops when fewer than two bytes of the
                // buffer are left.
                while (n + 1 < size && at < samples) {
                    // Amplitude 8000 keeps the value within 16 bits. With hz 0, sin is always 0,
                    // so the source delivers silence.
                    val v = (8000 * sin(2 * PI * hz * at++ / 16000)).toInt()
                    // The low byte is written before the high byte, giving 16-bit little-endian
                    // PCM.
                    data[offset + n++] = v.toByte(); data[offset + n++] = (v shr 8).toByte()
                }
                return n
            }
        })
    }

    private fun recognise(start: () -> Unit = { WelderexAppSpeechApi.onSpeechRecognizerStart(null, "en", false, listener) }): Any? {
        start()
        // Polls up to 200 times at 50 ms, about 10 seconds, then gives null. single() throws if
        // more than one answer has arrived.
        repeat(200) { if (answers.isNotEmpty()) return answers.single(); Thread.sleep(50); ShadowLooper.idleMainLooper() }
        return null
    }

    @Test
    fun recordingComesBackAsText() {
        // Agreeing first is required; nothingStartsWithoutAgreement shows that no answer arrives
        // otherwise.
        WelderexAppEnvApi.doAgreeWelderexProtocol()
        microphone(440, 1.0)
        assertEquals("tone 440 Hz 1.0 s", recognise())
        answers.clear()
        microphone(1000, 0.5)
        assertEquals("tone 1000 Hz 0.5 s", recognise())
    }

    @Test
    fun evaluatorHearsTheRecordingToo() {
        // The end action is switched to the evaluator's, so the recording closes the evaluator
        // session.
        microphone(660, 0.8) { WelderexAppSpeechApi.onSpeechEvaluatorEnd() }
        assertEquals("tone 660 Hz 0.8 s", recognise { WelderexAppSpeechApi.onSpeechEvaluatorStart(null, "en", "la", listener = listener) })
    }

    @Test
    fun silenceIsNoMatch() {
        WelderexAppEnvApi.doAgreeWelderexProtocol()
        microphone(0, 1.0)
        // A silent recording comes back as error code 7 and not as text.
        assertEquals(7, recognise())
    }

    @Test
    fun nothingStartsWithoutAgreement() {
        microphone(440, 1.0)
        WelderexAppSpeechApi.onSpeechRecognizerStart(null, "en", false, listener)
        // A short wait and looper idle give any answer time to arrive before the list is checked
        // for emptiness.
        Thread.sleep(300); ShadowLooper.idleMainLooper()
        assertEquals(emptyList<Any>(), answers)
    }

    @Test
    fun deniedMicrophoneReportsNoPermission() {
        WelderexAppEnvApi.doAgreeWelderexProtocol()
        val activity = Robolectric.buildActivity(AppDispatcherActivity::class.java).setup().get()
        WelderexAppSpeechApi.onSpeechRecognizerStart(activity, "en", false, listener)
        ShadowLooper.idleMainLooper()
        // Passing an activity makes the start request the microphone permission first.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions.single())
        // Denies the permission under request code 1001, the code this test delivers the result
        // with.
        activity.onRequestPermissionsResult(1001, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        ShadowLooper.idleMainLooper()
        // The denial produces only error 9, with no recognised text.
        assertEquals(listOf<Any>(9), answers)
        assertNotEquals("", WelderexAppSpeechApi.getSpeechErrorMessage(9))
        // Error 9 maps to the speech module's no_permission string.
        assertEquals(activity.getString(com.welderex.asr.R.string.no_permission), WelderexAppSpeechApi.getSpeechErrorMessage(9))
    }
}
