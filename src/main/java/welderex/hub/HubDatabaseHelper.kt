/*
 * Static helpers around the hub database: getDatabase and getDefaultDatabase take the connection
 * from the application object, and the rest check, create or drop tables, end transactions and
 * close cursors. Query helpers route cursors through safeQuery, which runs a callback only on a
 * non-empty cursor and always closes it. Most helpers log and swallow exceptions, so callers get
 * false or null instead.
 */
package welderex.hub

import android.content.Context
import android.database.Cursor
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import org.sqlite.database.sqlite.SQLiteDatabase
import java.io.File

/**
 * Helpers for the hub database (welderex_hub.db, opened by DatabaseHelper).
 */
class HubDatabaseHelper {
    companion object {
        private val TAG by lazy { HubDatabaseHelper::class.java.simpleName }

        interface OnDbVersionChangeListener {
            fun onCreate(db: SQLiteDatabase?)

            fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int)
        }

        fun isDbFileExist(): Boolean =
            File(WelderexAppFileApi.getFileStoragePath("database/") + "welderex_hub.db").exists()

        fun getDatabase(writable: Boolean): SQLiteDatabase? = AppBaseApplication.application.getDatabase(writable)

        /**
         * Throws NullPointerException when the application has no database to give for init.
         */
        fun getDefaultDatabase(): SQLiteDatabase = AppBaseApplication.application.getDatabaseForInit()!!

        // The old database file is opened as it is; null when it cannot be opened.
        fun openDeprecatedDatabase(existedDbPath: String?): SQLiteDatabase? {
            if (existedDbPath.isNullOrEmpty()) {
                return null
            }
            return try {
                SQLiteDatabase.openDatabase(existedDbPath, null, SQLiteDatabase.OPEN_READWRITE)
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
                null
            }
        }

        // The key the host holds for its old database is kept as it is.
        fun migrateDbKey(dbKey: String?, existedDbKeyType: Int, existedDbKey: String?): String? = existedDbKey

        // The key comes from a native library that is not present, so it stays absent.
        fun generateRoomMasterKey(context: Context): String = ""

        fun isTableExist(db: SQLiteDatabase?, tableName: String): Boolean {
            if (db == null) {
                return false
            }
            var exists = false
            try {
                // The callback runs only when the name query returns a row, so exists becomes true
                // only for a present table; a failing query leaves it false.
                safeQuery(db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?;", arrayOf(tableName))) {
                    exists = true
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }
            return exists
        }

        fun isColumnExist(db: SQLiteDatabase?, tableName: String, columnName: String): Boolean {
            if (db == null) {
                return false
            }
            try {
                // LIMIT 0 yields the column names without reading rows; the table name is pasted
                // into the SQL, and any failure, such as a missing table, answers false.
                val cursor = db.rawQuery("SELECT * FROM $tableName LIMIT 0;", null)
                cursor.use { return it.getColumnIndex(columnName) >= 0 }
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }
            return false
        }

        /**
         * Runs crtSql without checking whether the table exists and without an index, so any
         * existence check has to be in crtSql itself, e.g. CREATE TABLE IF NOT EXISTS.
         */
        fun createTableIfAbsent(db: SQLiteDatabase?, crtSql: String?): Boolean = createTableAndIndex(db, crtSql, null)

        fun createTableIfAbsent(db: SQLiteDatabase?, tableName: String?, crtSql: String?, crtIndexSql: String?): Boolean {
            // False here covers both a missing database and an existing table, so it cannot tell a
            // skip from a failure.
            if (db == null || tableName.isNullOrEmpty() || isTableExist(db, tableName)) {
                return false
            }
            return createTableAndIndex(db, crtSql, crtIndexSql)
        }

        fun createTableAndIndex(db: SQLiteDatabase?, crtSql: String?, crtIndexSql: String?): Boolean {
            try {
                if (db == null) {
                    return false
                }
                // Either statement may be null or empty and is then skipped, and true is returned
                // even when both are skipped; the index runs only after the table statement
                // succeeded.
                if (!crtSql.isNullOrEmpty()) {
                    db.execSQL(crtSql)
                }
                if (!crtIndexSql.isNullOrEmpty()) {
                    db.execSQL(crtIndexSql)
                }
                return true
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
                return false
            }
        }

        fun dropTable(db: SQLiteDatabase?, tableName: String?) {
            try {
                if (db != null && !tableName.isNullOrEmpty()) {
                    db.execSQL("DROP TABLE IF EXISTS $tableName")
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }
        }

        fun endTransactionQuietly(db: SQLiteDatabase?) {
            try {
                // Ends only an open transaction; whether that commits depends on
                // setTransactionSuccessful having been called, as in GrantStore.saveOrders.
                if (db != null && db.inTransaction()) {
                    db.endTransaction()
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }
        }

        // ('a','b''c'); null and empty entries are dropped.
        fun buildStringInClause(list: Iterable<String?>?): String? = DbHelper.toSqlList(list)

        // (1,2,3)
        fun buildIntInClause(vararg values: Int): String = values.joinToString(",", "(", ")")

        fun hasRows(cursor: Cursor?): Boolean = cursor != null && cursor.count > 0

        fun closeCursor(cursor: Cursor?) {
            try {
                cursor?.close()
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }
        }

        // callback runs only for a non-empty cursor; the cursor is closed afterwards.
        fun safeQuery(cursor: Cursor?, callback: ((Cursor) -> Unit)?) {
            // An exception from the callback still propagates, but only after the finally closes
            // the cursor, so callers such as GrantStore catch it themselves.
            try {
                if (hasRows(cursor)) {
                    callback?.invoke(cursor!!)
                }
            } finally {
                closeCursor(cursor)
            }
        }
    }
}
