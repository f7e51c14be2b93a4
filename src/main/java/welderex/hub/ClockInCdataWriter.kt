/*
 * Fills cdata for a clock-in request with the check-in count. nid is added only when it is
 * non-null and non-empty.
 */
package welderex.hub

import org.json.JSONObject

internal class ClockInCdataWriter(
    private val nid: String?,
    private val checkInCount: Int
): Function1<JSONObject, Unit> {
    override fun invoke(cdata: JSONObject) {
        if (!nid.isNullOrEmpty()) {
            cdata.put("nid", nid)
        }
        cdata.put("action", "clockin")
        cdata.put("checkInCount", checkInCount)
    }
}
