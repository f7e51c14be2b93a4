/*
 * Routes grant-order storage and lookups to GrantStore. Saves and clears are scoped to the uid of
 * the user currently logged in, while lookups take the uid or the expired flag from the caller.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.repo.db.pojo.AppOrderInfo

class GrantRepository {
    companion object {

        fun saveOrders(orders: List<AppOrderInfo>?) {
            // Null or empty lists return before the current uid is fetched, so GrantStore is never
            // called with an empty list.
            if (orders.isNullOrEmpty()) {
                return
            }
            GrantStore.saveOrders(orders, WelderexAppAccountApi.getCurrentLoginUserUid())
        }

        fun clearGrants() {
            GrantStore.clearGrants(WelderexAppAccountApi.getCurrentLoginUserUid())
        }

        fun listUids(contailsExpired: Boolean): List<String> {
            return GrantStore.listUids(contailsExpired)
        }

        fun findGrant(grant: String?, uid: String?): AppOrderInfo? {
            // A null grant returns null without querying the store; a null uid is passed through
            // unchanged.
            grant ?: return null
            return GrantStore.findGrant(grant, uid)
        }

        fun listGrantedUids(uid: String, contailsExpired: Boolean): List<String> {
            return GrantStore.listGrantedUids(uid, contailsExpired)
        }
    }
}
