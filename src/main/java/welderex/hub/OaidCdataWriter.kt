/*
 * Writes the given oaid into cdata, replacing any earlier value.
 */
package welderex.hub

import org.json.JSONObject

internal class OaidCdataWriter(private val oaid: String): Function1<JSONObject, Unit> {
    override fun invoke(cdata: JSONObject) {
        cdata.put("oaid", oaid)
    }
}
