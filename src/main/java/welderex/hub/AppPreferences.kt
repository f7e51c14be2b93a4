/*
 * Stores string values in the hub database's key-value table, scoped by an int type. getString
 * reads one value and returns null on any exception. putString and putAll write through INSERT OR
 * REPLACE inside a single transaction, so an existing type+key row is overwritten. Access goes
 * through the lazy singleton instance.
 */
package welderex.hub

import com.welderex.log.api.WelderexLogApi

/**
 * Typed key-value store in the hub database (table_framework_kv_0000, primary key type+key).
 */
class AppPreferences private constructor() {

    fun getString(key: String, type: Int): String? {
        var value: String? = null
        try {
            // Opens the database for reading (false), whereas putAll asks for a writable one.
            val db = HubDatabaseHelper.getDatabase(false)
            HubDatabaseHelper.safeQuery(db?.rawQuery("SELECT value FROM table_framework_kv_0000 WHERE type=? AND key=?;", arrayOf(type.toString(), key))) {
                it.moveToFirst()
                value = it.getString(0)
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
        return value
    }

    fun putString(key: String, value: String?, type: Int) {
        // A single value goes through the same transactional path as a map of one entry.
        putAll(mapOf(key to value), type)
    }

    fun putAll(dataMap: Map<String, String?>, type: Int) {
        // Without a writable database nothing is written and no error is logged.
        val db = HubDatabaseHelper.getDatabase(true) ?: return
        try {
            db.beginTransaction()
            dataMap.forEach { (key, value) ->
                db.execSQL("INSERT OR REPLACE INTO table_framework_kv_0000(key,value,type) VALUES (?,?,?);", arrayOf(key, value, type.toString()))
            }
            // Reached only after every insert succeeded; an exception skips it, so the transaction
            // is never marked successful.
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        } finally {
            HubDatabaseHelper.endTransactionQuietly(db)
        }
    }

    companion object {
        private const val TAG = "AppPreferences"

        val instance: AppPreferences by lazy { AppPreferences() }
    }
}
