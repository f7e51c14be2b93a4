package welderex.hub

import android.content.Context

interface SpeechRecognizer {
    fun prepare(context: Context): Boolean
    fun start(language: String, isRealTimeAsr: Boolean, listener: ResultCallback?)
    fun cancel()
    fun end()
    fun release()
}
