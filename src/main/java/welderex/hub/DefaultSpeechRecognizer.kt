/*
 * Records 16-bit mono PCM on a worker thread and sends it, Base64-encoded, in one request once
 * recording stops. The result is delivered to the listener on the main thread. prepare must
 * succeed first, because start sizes its buffers from it. A generation counter ties each worker to
 * the start call that made it, so a newer start or a cancel stops older workers and their
 * callbacks.
 */
package welderex.hub

import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.log.api.WelderexLogApi
import org.json.JSONObject
import java.io.ByteArrayOutputStream

/**
 * Records 16 kHz mono PCM from the microphone until end(), then sends it to the ASR server
 * (asr.php) and reports the text it answers. cancel() drops the recording.
 */
class DefaultSpeechRecognizer : SpeechRecognizer {
    private val main = Handler(Looper.getMainLooper())
    /**
     * Zero until prepare runs. A start without it makes the AudioRecord constructor fail, which is
     * reported as error 3.
     */
    private var bufferSize = 0
    @Volatile private var ending = false
    @Volatile private var cancelled = false
    @Volatile private var generation = 0

    override fun prepare(context: Context): Boolean {
        // getMinBufferSize returns a negative error code when the format is unsupported, so
        // prepare reports false.
        bufferSize = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        return bufferSize > 0
    }

    override fun start(language: String, isRealTimeAsr: Boolean, listener: ResultCallback?) {
        // cancelled is reset just below. It is the generation bump that actually stops an earlier
        // worker.
        cancel()
        val record = try {
            AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2)
        } catch (e: Exception) {
            WelderexLogApi.exception("DefaultSpeechRecognizer", e)
            null
        }
        // A recorder that failed to build or initialize reports error 3 on the main thread and
        // starts no worker.
        if (record == null || record.state != AudioRecord.STATE_INITIALIZED) {
            record?.release()
            main.post { listener?.onError(3) }
            return
        }
        ending = false
        cancelled = false
        val gen = ++generation
        Thread {
            val pcm = ByteArrayOutputStream()
            val buffer = ByteArray(bufferSize)
            record.startRecording()
            // At 16000 samples per second of 2 bytes each, 5 seconds collects 160000 bytes. That
            // becomes 213336 Base64 characters in the request.
            while (!ending && !cancelled && generation == gen) {
                val n = record.read(buffer, 0, buffer.size)
                // read returns a negative code on error, and the recording then stops and is sent
                // as collected so far.
                if (n < 0) break
                pcm.write(buffer, 0, n)
            }
            record.stop()
            record.release()
            // A worker that was cancelled or replaced discards its audio without sending it.
            if (cancelled || generation != gen) return@Thread
            // The request blocks this worker thread, not the main thread.
            val answer = WelderexAppRequestApi.stringRequest("asr.", "asr.php?") {
                it.put("lang", language)
                it.put("rate", RATE)
                it.put("audio", Base64.encodeToString(pcm.toByteArray(), Base64.NO_WRAP))
            }
            val json = answer?.let { runCatching { JSONObject(it) }.getOrNull() }
            val text = json?.optString("text").orEmpty()
            main.post {
                // Checked again on the main thread, because cancel or a new start may come while
                // the request is in flight.
                if (cancelled || generation != gen) return@post
                // No answer or unparsable JSON gives 2, a state other than 1 gives 4, and an empty
                // text gives 7.
                when {
                    json == null -> listener?.onError(2)
                    json.optInt("state") != 1 -> listener?.onError(4)
                    text.isEmpty() -> listener?.onError(7)
                    else -> listener?.onResult(text)
                }
            }
        }.start()
    }

    /**
     * Only sets a flag. The worker sees it at its next read and then releases the recorder itself.
     */
    override fun cancel() {
        cancelled = true
    }

    /**
     * The loop exits after the current read, and the audio recorded so far is sent.
     */
    override fun end() {
        ending = true
    }

    override fun release() {
        cancel()
    }

    companion object {
        private const val RATE = 16000
    }
}
