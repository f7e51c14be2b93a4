/*
 * Fills cdata for a renew request. A non-empty token switches the action to forcerenew and also
 * sends token, uid and auth; a null uid or auth is dropped by org.json.
 */
package welderex.hub

import org.json.JSONObject

internal class RenewCdataWriter(
    private val token: String?,
    private val uid: String?,
    private val auth: String?
): Function1<JSONObject, Unit> {
    override fun invoke(cdata: JSONObject) {
        if (token.isNullOrEmpty()) {
            cdata.put("action", "renew")
        } else {
            cdata.put("action", "forcerenew")
            cdata.put("token", token)
            cdata.put("uid", uid)
            cdata.put("auth", auth)
        }
    }
}
