/*
 * Fills cdata for a getstatus request, adding nid only when it is non-empty.
 */
package welderex.hub

import org.json.JSONObject

internal class StatusCdataWriter(private val nid: String?): Function1<JSONObject, Unit> {
    override fun invoke(cdata: JSONObject) {
        if (!nid.isNullOrEmpty()) {
            cdata.put("nid", nid)
        }
        cdata.put("action", "getstatus")
    }
}
