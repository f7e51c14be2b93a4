package welderex.hub

/**
 * Answers of a speech recogniser or evaluator: the recognised text, or an error code
 * (1-9, see WelderexAppSpeechApi.getSpeechErrorMessage).
 */
interface ResultCallback {
    fun onResult(text: String)
    fun onError(code: Int)
}
