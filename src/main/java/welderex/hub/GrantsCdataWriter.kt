/*
 * Puts the given grants array into cdata, replacing any earlier grants value.
 */
package welderex.hub

import org.json.JSONArray
import org.json.JSONObject

internal class GrantsCdataWriter(private val grants: JSONArray): Function1<JSONObject, Unit> {
    override fun invoke(cdata: JSONObject) {
        cdata.put("grants", grants)
    }
}
