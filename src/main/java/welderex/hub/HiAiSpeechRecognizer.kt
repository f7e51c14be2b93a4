package welderex.hub

import android.content.Context
import com.welderex.log.api.WelderexLogApi

/**
 * Recogniser over the device's HiAI engine. The engine is not part of this build (only the
 * AsrRecognizer type stands in), so prepare reports it unavailable and nothing is stored.
 */
class HiAiSpeechRecognizer : SpeechRecognizer {
    override fun prepare(context: Context): Boolean {
        WelderexLogApi.wLog("HiAiSpeechRecognizer->prepare() no HiAI engine")
        return false
    }
    override fun start(language: String, isRealTimeAsr: Boolean, listener: ResultCallback?) {}
    override fun cancel() {}
    override fun end() {}
    override fun release() {}
}
