/*
 * Appends each non-empty streamed part to the shared builder. Only on the last part does it pass
 * the joined text to the callback, with true.
 */
package welderex.hub

internal class JsonResultCallback(
    private val result: StringBuilder,
    private val callback: Function2<Boolean, String, Unit>
): Function2<Boolean, String?, Unit> {
    override fun invoke(isLastPart: Boolean, resultPart: String?) {
        if (!resultPart.isNullOrEmpty()) {
            result.append(resultPart)
        }
        // E.g. a fenced answer split into two parts, a fence and a json line plus "{", then "}"
        // plus a fence, reaches the callback as "{}".
        if (isLastPart) {
            // strip the markdown code fence around the JSON answer
            callback(true, result.toString().replace("```", "").replace("json\n", ""))
        }
    }
}
