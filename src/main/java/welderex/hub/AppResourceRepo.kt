/*
 * Stores and reads byte blobs in table_app_resource_info, where rows are looked up by a group
 * string plus the MD5 of a key, through the single companion object. Writers open the database
 * with getDatabase(true) and are @Synchronized on the companion, so saves and deletes run one at a
 * time; readers use getDatabase(false) and take no lock. Every method catches and logs its own
 * exceptions, so callers see null, an empty list or an empty JSONObject rather than a throw.
 * Values of 2,097,152 bytes or more are dropped with an error log instead of being written.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppDBApi
import com.welderex.framework.api.WelderexAppStringApi
import com.welderex.framework.repo.db.pojo.AppResourceInfo
import com.welderex.log.api.WelderexLogApi
import org.json.JSONObject

/**
 * 资源数据库操作
 */
class ModuleStorage {

    companion object ResourceOps {

        private val TAG by lazy { ModuleStorage::class.java.simpleName }

        // A blob must fit in one 2 MB CursorWindow to be read back.
        private fun ByteArray.isOverSafeBlobSize() = size >= 2 * 1024 * 1024

        /**
         * Decodes the bytes from getBytes with getSafeString, and returns null when no bytes were
         * read.
         */
        fun getString(domain: String, key: String): String? {
            return getBytes(domain, key)?.let { WelderexAppStringApi.getSafeString(it) }
        }

        /**
         * Lookup is by group and the MD5 of key, never by the plain key text, so callers must pass
         * the same key string that was used when saving.
         */
        fun getBytes(domain: String, key: String): ByteArray? {
            return PickerHolder<ByteArray>().also {
                try {
                    // If the database is null the cursor is null, and the value stays whatever
                    // safeQuery leaves it.
                    val db = HubDatabaseHelper.getDatabase(false)
                    val sql = "SELECT res_value FROM table_app_resource_info where res_group=? and res_key_md5=?;"
                    val cursor = db?.rawQuery(sql, arrayOf(domain, AppResourceInfo.getMD5(key)))
                    WelderexAppDBApi.safeQuery(cursor) { autoCloseCursor ->
                        autoCloseCursor.moveToFirst()
                        val blob = autoCloseCursor.getBlob(0)
                        it.value = blob
                    }
                } catch (e: Exception) {
                    WelderexLogApi.exception(TAG, e)
                    it.value = null
                }
            }.value
        }

        /**
         * Fills an AppResourceInfo from the first matching row; its dtype is not set from the row.
         */
        fun getResourceInfo(domain: String, resKey: String): AppResourceInfo? {
            return PickerHolder<AppResourceInfo>().also {
                try{
                    val db = HubDatabaseHelper.getDatabase(false)
                    val sql = "SELECT res_key, res_value, res_value_md5 FROM table_app_resource_info where res_group=? and res_key_md5=?;"
                    val cursor = db?.rawQuery(sql, arrayOf(domain, AppResourceInfo.getMD5(resKey)))
                    WelderexAppDBApi.safeQuery(cursor) { autoCloseCursor ->
                        autoCloseCursor.moveToFirst()
                        val appResourceInfo = AppResourceInfo()
                        // The object is handed over before its fields are read, but if any getter
                        // throws, the catch below resets the value to null, so callers never get a
                        // half-filled object.
                        it.value = appResourceInfo
                        appResourceInfo.resKey = autoCloseCursor.getString(0)
                        appResourceInfo.resValue = autoCloseCursor.getBlob(1)
                        appResourceInfo.resValueMd5 = autoCloseCursor.getString(2)
                    }
                }catch (e: Exception){
                    WelderexLogApi.exception(TAG, e)
                    it.value = null
                }
            }.value
        }

        /**
         * 删除数据
         */
        @Synchronized
        fun deleteResource(domain: String, resKey: String) {
            // A missing row or a null database is not an error; the statement simply changes
            // nothing.
            try {
                HubDatabaseHelper.getDatabase(true)?.execSQL("DELETE FROM table_app_resource_info where res_group=? and res_key_md5=?;",
                    arrayOf(domain, AppResourceInfo.getMD5(resKey)))
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }
        }

        /**
         * Writes the batch in one transaction, using each item's dtype as its group.
         */
        @Synchronized
        fun saveAppResources(datas: Iterable<AppResourceInfo>) {
            val db = HubDatabaseHelper.getDatabase(true)
            try {
                db?.beginTransaction()
                datas.forEach {
                    val value = it.resValue
                    // An oversized item is skipped and the loop goes on, so the rest of the batch
                    // is still written; for example, a 3 MB value is logged and left out.
                    if (value != null && value.isOverSafeBlobSize()) {
                        WelderexLogApi.eLog(TAG + "->saveResource() resKey(" + it.resKey + ") value(" + value.size + ") isOverSafeBlobSize")
                        return@forEach
                    }

                    db?.execSQL("INSERT OR REPLACE INTO table_app_resource_info(res_group,res_key_md5,res_key,res_value_md5,res_value) values (?,?,?,?,?);",
                        arrayOf(it.dtype, AppResourceInfo.getMD5(it.resKey), it.resKey, it.resValueMd5, value))
                }
                // If any insert throws, this line is not reached and the batch is not marked
                // successful.
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            } finally {
                // Runs on success and on failure alike, so the transaction begun above is always
                // handed back for ending.
                HubDatabaseHelper.endTransactionQuietly(db)
            }
        }

        @Synchronized
        fun save(domain: String, key: String, value: String?, valueMd5: String? = null) {
            // toByteArray encodes as UTF-8, and a null string is stored as a NULL res_value.
            saveBytes(domain, key, value?.toByteArray(), valueMd5)
        }

        /**
         * A NULL value is still written, replacing any bytes for that key, but listValues and
         * listKeys skip such rows.
         */
        @Synchronized
        fun saveBytes(domain: String, key: String, value: ByteArray?, valueMd5: String? = null) {
            val db = HubDatabaseHelper.getDatabase(true)
            // One statement needs no transaction of its own, so none is begun or ended here; a
            // caller's open transaction is left to the caller.
            try {
                // The check runs before any SQL, so an oversized value leaves an existing row
                // unchanged.
                if (value != null && value.isOverSafeBlobSize()) {
                    WelderexLogApi.eLog(TAG + "->saveResource() key(" + key + ") value(" + value.size + ") isOverSafeBlobSize")
                    return
                }

                db?.execSQL("INSERT OR REPLACE INTO table_app_resource_info(res_group,res_key_md5,res_key,res_value_md5,res_value) values (?,?,?,?,?);",
                    arrayOf(domain, AppResourceInfo.getMD5(key), key, valueMd5, value))
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }
        }

        /**
         * Returns the decoded values for the given keys, in the order the cursor yields them;
         * values that getSafeString cannot decode are left out.
         */
        fun listValues(domain: String?, keyCollection: Iterable<String>): List<String> {
            val result = mutableListOf<String>()
            try {
                val inClause = HubDatabaseHelper.buildStringInClause(keyCollection.map { AppResourceInfo.getMD5(it) })
                // A clause shorter than three characters is treated as having no keys, and the
                // empty list is returned without a query.
                if(inClause == null || inClause.length < 3){
                    return result
                }

                val db = HubDatabaseHelper.getDatabase(false)
                // A null or empty domain drops the group filter, so matching keys from every group
                // are returned.
                val cursor = if (domain.isNullOrEmpty()) {
                    val sql = "SELECT res_value FROM table_app_resource_info WHERE res_value NOT NULL AND res_key_md5 in $inClause;"
                    db?.rawQuery(sql, emptyArray())
                } else {
                    val sql = "SELECT res_value FROM table_app_resource_info WHERE res_group=? AND res_value NOT NULL AND res_key_md5 in $inClause;"
                    db?.rawQuery(sql, arrayOf(domain))
                }
                WelderexAppDBApi.safeQuery(cursor) { autoCloseCursor ->
                    autoCloseCursor.moveToFirst()
                    while (!autoCloseCursor.isAfterLast) {
                        val blob = autoCloseCursor.getBlob(0)
                        WelderexAppStringApi.getSafeString(blob)?.let { result.add(it) }
                        autoCloseCursor.moveToNext()
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }
            return result
        }

        /**
         * Returns the stored plain keys, not the MD5s, for rows whose res_value is not NULL.
         */
        fun listKeys(domain: String?, keyCollection: Iterable<String>): List<String> {
            val result = mutableListOf<String>()
            try {
                val inClause = HubDatabaseHelper.buildStringInClause(keyCollection.map { AppResourceInfo.getMD5(it) })
                if(inClause == null || inClause.length < 3){
                    return result
                }

                val db = HubDatabaseHelper.getDatabase(false)
                val cursor = if (domain.isNullOrEmpty()) {
                    val sql = "SELECT res_key FROM table_app_resource_info WHERE res_value NOT NULL AND res_key_md5 in $inClause;"
                    db?.rawQuery(sql, emptyArray())
                } else {
                    val sql = "SELECT res_key FROM table_app_resource_info WHERE res_group=? AND res_value NOT NULL AND res_key_md5 in $inClause;"
                    db?.rawQuery(sql, arrayOf(domain))
                }
                WelderexAppDBApi.safeQuery(cursor) { autoCloseCursor ->
                    autoCloseCursor.moveToFirst()
                    while (!autoCloseCursor.isAfterLast) {
                        result.add(autoCloseCursor.getString(0))
                        autoCloseCursor.moveToNext()
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }
            return result
        }

        /**
         * Builds a JSONObject of key to decoded string for every row in one group; on any error
         * the keys read so far are kept.
         */
        fun getDomainJson(domain: String): JSONObject {
            val result = JSONObject()
            try {
                val db = HubDatabaseHelper.getDatabase(false)
                val cursor = db?.rawQuery("SELECT res_key,res_value FROM table_app_resource_info WHERE res_group=?;", arrayOf(domain));
                WelderexAppDBApi.safeQuery(cursor) { autoCloseCursor ->
                    autoCloseCursor.moveToFirst()
                    while (!autoCloseCursor.isAfterLast) {
                        val key = autoCloseCursor.getString(0)
                        val value = autoCloseCursor.getBlob(1)
                        // Rows with a null or empty key are skipped; if getSafeString yields null,
                        // org.json's put removes the key instead of storing null, and a repeated
                        // key keeps the last row read.
                        if (!key.isNullOrEmpty()) {
                            result.put(key, WelderexAppStringApi.getSafeString(value))
                        }
                        autoCloseCursor.moveToNext()
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }
            return result
        }

    }
}
