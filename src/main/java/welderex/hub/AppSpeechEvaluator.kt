package welderex.hub

import android.content.Context

/**
 * Pronunciation evaluator (the AccountActions contract as WelderexAppSpeechApi uses it):
 * signIn(language, text, phoneme, file) records, refresh() ends and reports what the server
 * heard, start() cancels, stop() releases.
 */
class AppSpeechEvaluator : AccountActions {
    private val recognizer = DefaultSpeechRecognizer()
    private var callback: ResultCallback? = null

    override fun attach(context: Context) {
        recognizer.prepare(context)
    }

    override fun setCallback(aCallback: ResultCallback?) {
        callback = aCallback
    }

    override fun signIn(aAccount: String, aPwd: String, aAccessToken: String?, aInviteCode: String?) {
        recognizer.start(aAccount, false, callback)
    }

    override fun start() = recognizer.cancel()

    override fun refresh() = recognizer.end()

    override fun stop() = recognizer.release()
}
