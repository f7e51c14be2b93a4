/*
 * Fills cdata for the updatelistId action. nid is added only when non-empty, and a null grade
 * leaves grade out because org.json drops keys put with null.
 */
package welderex.hub

import org.json.JSONObject

internal class UpdateListCdataWriter(
    private val nid: String?,
    private val grade: String?
): Function1<JSONObject, Unit> {
    override fun invoke(cdata: JSONObject) {
        if (!nid.isNullOrEmpty()) {
            cdata.put("nid", nid)
        }
        cdata.put("action", "updatelistId")
        cdata.put("grade", grade)
    }
}
