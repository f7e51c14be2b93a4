/*
 * Keeps grant rows per uid in table_order_info of the hub database and reads them back. saveOrders
 * writes a batch in one transaction, clearGrants drops one uid's rows, the list methods return
 * distinct grant values whose expire lies above a floor from expireFloor, and findGrant turns one
 * row into an AppOrderInfo through toOrderInfo. Every method logs and swallows its exceptions, so
 * a failure shows only as no effect, an empty list or null.
 */
package welderex.hub

import android.database.Cursor
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.repo.db.pojo.AppOrderInfo
import com.welderex.log.api.WelderexLogApi

/**
 * Grants (orders) per uid in table_order_info; expire is in server seconds.
 */
object GrantStore {
    private const val TAG = "GrantStore"

    fun saveOrders(orders: List<AppOrderInfo>, uid: String?) {
        // With no writable database the batch is dropped without any log.
        val db = HubDatabaseHelper.getDatabase(true) ?: return
        try {
            db.beginTransaction()
            orders.forEach {
                // A row clashing on a unique key of the table is replaced; eperiod is stored as 1,
                // 0 or NULL so toOrderInfo can give back true, false or null.
                db.execSQL(
                    "INSERT OR REPLACE INTO table_order_info(grant,card,mob,uid,order_id,cert,expire,modify_time,create_time,dest,ettl,eperiod,status) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?);",
                    arrayOf<Any?>(it.grant, it.card, it.mob, uid, it.order_id, it.cert, it.expire, it.modified, it.created, it.dest, it.ettl,
                        it.eperiod?.let { e -> if (e) 1 else 0 }, it.status)
                )
            }
            // Only a batch that finished without throwing is marked successful;
            // endTransactionQuietly then commits it, and after any failure the whole batch is
            // rolled back.
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        } finally {
            HubDatabaseHelper.endTransactionQuietly(db)
        }
    }

    fun clearGrants(uid: String?) {
        try {
            HubDatabaseHelper.getDatabase(true)?.execSQL("DELETE FROM table_order_info WHERE uid=?;", arrayOf(uid))
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
    }

    // Grants of every user.
    fun listUids(containsExpired: Boolean): List<String> =
        listGrants("SELECT DISTINCT grant FROM table_order_info WHERE expire>?;", arrayOf(expireFloor(containsExpired)))

    // Grants of one user.
    fun listGrantedUids(uid: String, containsExpired: Boolean): List<String> =
        listGrants("SELECT DISTINCT grant FROM table_order_info WHERE uid=? AND expire>?;", arrayOf(uid, expireFloor(containsExpired)))

    // A null uid finds the grant of any user, the one that lasts longest.
    fun findGrant(grant: String, uid: String?): AppOrderInfo? {
        var info: AppOrderInfo? = null
        try {
            val db = HubDatabaseHelper.getDatabase(false)
            // With a null uid the row with the largest expire wins; with a uid several rows may
            // match, and the first one the cursor returns is used.
            val cursor = if (uid == null) {
                db?.rawQuery("SELECT * FROM table_order_info WHERE grant=? ORDER BY expire DESC LIMIT 1;", arrayOf(grant))
            } else {
                db?.rawQuery("SELECT * FROM table_order_info WHERE grant=? AND uid=?;", arrayOf(grant, uid))
            }
            // A null database gives a null cursor that safeQuery skips, so null is returned; if
            // toOrderInfo throws, info is never assigned and null is returned too.
            HubDatabaseHelper.safeQuery(cursor) {
                it.moveToFirst()
                info = toOrderInfo(it)
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
        return info
    }

    /**
     * Without expired grants the floor is server time in seconds, e.g. servertime 5_000_999 ms
     * gives "5000", so only rows with expire above 5000 match.
     */
    private fun expireFloor(containsExpired: Boolean): String =
        if (containsExpired) Long.MIN_VALUE.toString() else (WelderexAppEnvApi.servertime / 1000).toString()

    /**
     * Rows read before an exception stay in the returned list, so a failure midway yields a
     * partial list; NULL values in column 0 are skipped.
     */
    private fun listGrants(sql: String, args: Array<String>): List<String> {
        val result = mutableListOf<String>()
        try {
            HubDatabaseHelper.safeQuery(HubDatabaseHelper.getDatabase(false)?.rawQuery(sql, args)) {
                while (it.moveToNext()) {
                    it.getString(0)?.let { g -> result.add(g) }
                }
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
        return result
    }

    private fun toOrderInfo(c: Cursor): AppOrderInfo = AppOrderInfo().apply {
        grant = c.getString(c.getColumnIndexOrThrow("grant"))
        card = c.getString(c.getColumnIndexOrThrow("card"))
        mob = c.getString(c.getColumnIndexOrThrow("mob"))
        uid = c.getString(c.getColumnIndexOrThrow("uid"))
        order_id = c.getString(c.getColumnIndexOrThrow("order_id"))
        cert = c.getString(c.getColumnIndexOrThrow("cert"))
        expire = c.getLong(c.getColumnIndexOrThrow("expire"))
        modified = c.getString(c.getColumnIndexOrThrow("modify_time"))
        created = c.getString(c.getColumnIndexOrThrow("create_time"))
        dest = c.getString(c.getColumnIndexOrThrow("dest"))
        ettl = c.getLong(c.getColumnIndexOrThrow("ettl"))
        val e = c.getColumnIndexOrThrow("eperiod")
        eperiod = if (c.isNull(e)) null else c.getInt(e) != 0
        status = c.getInt(c.getColumnIndexOrThrow("status"))
    }
}
