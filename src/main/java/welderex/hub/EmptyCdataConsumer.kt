/*
 * Leaves cdata unchanged, for requests that need no extra fields.
 */
package welderex.hub

import org.json.JSONObject

internal object EmptyCdataConsumer: Function1<JSONObject, Unit> {
    override fun invoke(it: JSONObject) {
    }
}
