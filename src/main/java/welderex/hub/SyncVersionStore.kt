/*
 * Keeps one version string per uid and serverTag in table_sync_data_version_info through
 * HubDatabaseHelper. queryVersion reads a version with a read-only database, and saveVersion
 * writes it with a writable one, stamping the modify time. getUserTag builds a tag string from an
 * optional server tag.
 */
package welderex.hub

import android.database.Cursor
import com.welderex.framework.api.WelderexAppDBApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.log.api.WelderexLogApi

class SyncVersionStore {
    companion object {
        private val logTag: String by lazy { SyncVersionStore::class.java.simpleName }

        /**
         * For example, null or "" gives "user_tag", while "eu" gives "user_tag_eu".
         */
        fun getUserTag(serverTag: String?): String {
            val tag = StringBuilder()
            tag.append("user_tag")
            if (serverTag.isNullOrEmpty()) return tag.toString()
            return tag.append("_").append(serverTag).toString()
        }

        fun queryVersion(uid: String, serverTag: String?): String? {
            // A null serverTag returns null, which differs from the "0" returned when a lookup
            // fails.
            if(serverTag == null) return null
            // Returned unchanged when the database is null or an exception is caught and logged.
            var version = "0"
            try {
                val mDatabase = HubDatabaseHelper.getDatabase(writable = false)
                val cursor: Cursor? = mDatabase?.rawQuery("SELECT * FROM table_sync_data_version_info WHERE serverTag=? and uid=?;", arrayOf(serverTag, uid))
                WelderexAppDBApi.safeQuery(cursor) { autoCloseCursor ->
                    autoCloseCursor.moveToFirst()
                    version = autoCloseCursor.getString(autoCloseCursor.getColumnIndex("version"))
                }
            }catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
            }
            return version
        }

        @Synchronized
        fun saveVersion(uid: String, serverTag: String?, version: String?) {
            if(serverTag == null) return
            if(version == null) return
            try {
                val mDatabase = HubDatabaseHelper.getDatabase(writable = true)
                // A null database skips the write silently. With SQLite REPLACE, a row that
                // clashes on a unique or primary key is replaced rather than duplicated.
                mDatabase?.execSQL("replace into table_sync_data_version_info (serverTag,version,uid,modify_time) VALUES(?,?,?,?);", arrayOf(serverTag, version, uid, WelderexAppEnvApi.ts))
            }catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
            }
        }
    }
}
