/*
 * Exposes the framework's database operations through a companion object, and each call forwards
 * its arguments unchanged to HubDatabaseHelper. The exceptions are key derivation and word-data
 * encryption, which go to AppNcNativeApi. Callers usually get an SQLiteDatabase from getDatabase
 * and pass it into the table, column and transaction helpers. Nothing is held here, so the only
 * state these calls share is that handle.
 */
package com.welderex.framework.api

import android.content.Context
import android.database.Cursor
import com.welderex.request.repo.AppNcNativeApi
import welderex.hub.HubDatabaseHelper
import kotlin.ReplaceWith
import org.sqlite.database.sqlite.SQLiteDatabase

/**
 * 提供app框架层数据库方法
 */
class WelderexAppDBApi {
    companion object {
        fun generateRoomMasterKey(context: Context): String =
            HubDatabaseHelper.generateRoomMasterKey(context)

        fun generateDbKey(uid: String?, uwid: String?, uwkey: String?, uwkid: String?, rand: String?) =
            AppNcNativeApi.generateDbKey(uid, uwid, uwkey, uwkid, rand)

        fun encryptWordData(data: ByteArray?, key: String) = AppNcNativeApi.encryptWordData(data, key)

        fun decryptWordData(data: ByteArray?, key: String) = AppNcNativeApi.decryptWordData(data, key)

        fun isCursorNotEmpty(cursor: Cursor?) = HubDatabaseHelper.hasRows(cursor)

        fun closeCursor(cursor: Cursor?) = HubDatabaseHelper.closeCursor(cursor)

        fun safeQuery(cursor: Cursor?, callback: ((Cursor) -> Unit)?) =
            HubDatabaseHelper.safeQuery(cursor, callback)

        fun getDatabase(): SQLiteDatabase? = HubDatabaseHelper.getDefaultDatabase()

        /**
         * The flag is passed through to choose a writable or readable handle, while the
         * no-argument overload takes HubDatabaseHelper's default database.
         */
        fun getDatabase(writable: Boolean): SQLiteDatabase? = HubDatabaseHelper.getDatabase(writable)

        fun isTableExist(db: SQLiteDatabase?, tableName: String) = HubDatabaseHelper.isTableExist(db, tableName)

        fun isFieldExist(db: SQLiteDatabase?, tableName: String, columnName: String) =
            HubDatabaseHelper.isColumnExist(db, tableName, columnName)

        /**
         * crtIndexSql defaults to null, so callers may pass only the create statement. No table
         * name is taken, unlike createTable.
         */
        fun createTableWithoutCheckTableExist(db: SQLiteDatabase?, crtSql: String?, crtIndexSql: String? = null) =
            HubDatabaseHelper.createTableAndIndex(db, crtSql, crtIndexSql)

        fun deleteTable(db: SQLiteDatabase?, tableName: String?) = HubDatabaseHelper.dropTable(db, tableName)

        fun commitTransaction(database: SQLiteDatabase?) = HubDatabaseHelper.endTransactionQuietly(database)

        /**
         * The ReplaceWith lets the IDE rewrite calls to createTableWithoutCheckTableExist,
         * dropping the tableName argument.
         */
        @Deprecated("This method is inefficient and is not recommended!",
            replaceWith = ReplaceWith("createTableWithoutCheckTableExist(db,crtSql,crtIndexSql)"))
        fun createTable(db: SQLiteDatabase?, tableName: String?, crtSql: String?, crtIndexSql: String?) =
            HubDatabaseHelper.createTableIfAbsent(db, tableName, crtSql, crtIndexSql)

        /**
         * 获取某个存储路径下的数据库实例
         * @param existedDbPath String
         * @return SQLiteDatabase?
         */
        fun getDeprecatedDataBase(existedDbPath: String?) = HubDatabaseHelper.openDeprecatedDatabase(existedDbPath)
    }
}
