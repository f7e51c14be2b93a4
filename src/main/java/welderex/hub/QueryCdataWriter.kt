/*
 * Sets the q field of cdata to the query string.
 */
package welderex.hub

import org.json.JSONObject

internal class QueryCdataWriter(private val query: String): Function1<JSONObject, Unit> {
    override fun invoke(cdata: JSONObject) {
        cdata.put("q", query)
    }
}
