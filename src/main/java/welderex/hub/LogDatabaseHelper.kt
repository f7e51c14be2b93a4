/*
 * Opens a SQLite database holding a log table indexed by timestamp and a table keyed by api,
 * domain, ip and public_ip. Both tables are created on first use, and the second is added when
 * upgrading from version 1 to 2. Most lifecycle callbacks only log, and a corrupted database file
 * is closed and deleted by the error handler passed to SQLiteOpenHelper.
 */
package welderex.hub

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.welderex.log.api.WelderexLogApi
import java.io.File

/**
 * description: “自建日志”和“自建日志”的添加表的辅助类
 */
internal class LogDatabaseHelper(context: Context, name: String, version: Int) :
    SQLiteOpenHelper(context, name, null, version, { db ->
        runCatching {
            // On corruption the database is closed before its file is deleted, and the logged
            // boolean shows whether deletion succeeded; any failure is logged rather than thrown.
            db?.let { localDb ->
                localDb.close()
                WelderexLogApi.fLog("[log database][onCorruption][path=${localDb.path}][close and delete db=${File(localDb.path).delete()}]")
            }
        }.onFailure { WelderexLogApi.exception(exception = it) }
    }) {
    private val tag by lazy { LogDatabaseHelper::class.java.simpleName }

    /**
     * 创建“自建日志表”
     */
    override fun onCreate(db: SQLiteDatabase?) {
        // If a statement throws, the rest of the block is skipped and the error is only logged, so
        // opening continues with whatever tables already exist.
        runCatching {
            WelderexLogApi.nLog("[log database][onCreate][path=${db?.path}]")
            db?.execSQL(
                "CREATE TABLE IF NOT EXISTS table_framework_aus_0002(" +
                        "lid INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "logData TEXT NOT NULL," +
                        "level TEXT NOT NULL," +
                        "ts LONG NOT NULL" +
                        ");"
            )
            // The index on ts serves lookups and sorting by timestamp.
            db?.execSQL("CREATE INDEX IF NOT EXISTS table_framework_aus_0002_index on table_framework_aus_0002(ts);")
            // The composite primary key makes a second row with the same api, domain, ip and
            // public_ip conflict on insert.
            db?.execSQL(
                "CREATE TABLE IF NOT EXISTS table_framework_aus_0004(" +
                        "api TEXT," +
                        "domain TEXT," +
                        "host TEXT," +
                        "ip TEXT," +
                        "is_ipv6 INTEGER DEFAULT 0," +
                        "public_ip TEXT," +
                        "is_local INTEGER DEFAULT 0," +
                        "priority INTEGER," +
                        "lat LONG DEFAULT 0," +
                        "PRIMARY KEY (api,domain,ip,public_ip)" +
                        ");"
            )
        }.onFailure { WelderexLogApi.exception(tag, it) }
    }

    /**
     * 数据库升级
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        WelderexLogApi.nLog("[log database][onUpgrade][path=${db?.path}][oldVersion=$oldVersion newVersion=$newVersion]")
        // Only the exact step from 1 to 2 adds the table; for example, 1 to 3 runs nothing here.
        if (oldVersion == 1 && newVersion == 2) {
            createAusTable(db)
        }
    }

    /**
     * 创建“自建能力包表”表
     */
    private fun createAusTable(db: SQLiteDatabase?) {
        runCatching {
            WelderexLogApi.nLog("[log database][onCreate][path=${db?.path}]")
            db?.execSQL(
                "CREATE TABLE IF NOT EXISTS table_framework_aus_0004(" +
                        "api TEXT," +
                        "domain TEXT," +
                        "host TEXT," +
                        "ip TEXT," +
                        "is_ipv6 INTEGER DEFAULT 0," +
                        "public_ip TEXT," +
                        "is_local INTEGER DEFAULT 0," +
                        "priority INTEGER," +
                        "lat LONG DEFAULT 0," +
                        "PRIMARY KEY (api,domain,ip,public_ip)" +
                        ");"
            )
        }.onFailure { WelderexLogApi.exception(tag, it) }
    }

    /**
     * 仅记录日志，不关闭数据库
     */
    override fun close() {
        // super.close() is not called, so this only logs and leaves the database open.
        WelderexLogApi.nLog("[log database][close]")
    }

    /**
     * 数据库初始化完成
     */
    override fun onConfigure(db: SQLiteDatabase?) {
        WelderexLogApi.nLog("[log database][onConfigure][path=${db?.path}]")
    }

    /**
     * 数据库降级
     */
    override fun onDowngrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Replacing the default handler, which throws on downgrade, lets a lower version open with
        // only a log entry.
        WelderexLogApi.nLog("[log database][onDowngrade][path=${db?.path}][oldVersion=$oldVersion newVersion=$newVersion]")
    }

    /**
     * 打开数据库需要调用
     */
    override fun onOpen(db: SQLiteDatabase?) {
        WelderexLogApi.nLog("[log database][onOpen][path=${db?.path}]")
    }
}
