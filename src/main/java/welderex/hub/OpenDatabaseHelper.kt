package welderex.hub

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * 未加密的开放数据库 ( Android SQLite ), 表由使用者按需创建
 */
class OpenDatabaseHelper(context: Context, path: String, version: Int) :
    SQLiteOpenHelper(context, path, null, version) {

    override fun onCreate(db: SQLiteDatabase) {
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
