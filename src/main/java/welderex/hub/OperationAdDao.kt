/*
 * Stores promotion entries in table_operation_ad_info, one row per nid, with each entry's JSON
 * plus type, weight, show and click counters and last_time. saveAll replaces the whole set of
 * entries inside one transaction. The increment methods raise counters on existing rows, and the
 * query methods rebuild AppPromotionInfo objects from the stored JSON with the counter columns
 * laid on top. Writers are @Synchronized on the companion, so they run one at a time, while
 * readers take no lock. Each method catches what it handles, logs it through WelderexLogApi and
 * reports failure as false, null or zero.
 */
package welderex.hub

import android.database.Cursor
import com.welderex.framework.api.WelderexAppDBApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppJsonApi
import com.welderex.framework.repo.db.pojo.AppPromotionInfo
import com.welderex.log.api.WelderexLogApi
import org.sqlite.database.sqlite.SQLiteDatabase
import org.sqlite.database.sqlite.SQLiteException

/**
 * 运营广告数据库操作入口类
 */
internal class OperationAdDao {
    companion object {

        /**
         * Log tag shared by all methods, computed once on first use.
         */
        private val tag by lazy { OperationAdDao::class.java.simpleName }

        /**
         * 更新所有运营广告数据
         * @param dataList 数据列表
         */
        @Synchronized
        fun saveAll(dataList: List<AppPromotionInfo>): Boolean {
            // This check also keeps the placeholder list valid: with no items, deleteCharAt would
            // remove the lone "(" and leave "NOT IN )". An empty list therefore never empties the
            // table; clearAll does that.
            if (dataList.isEmpty()) return false
            var db: SQLiteDatabase? = null
            try {
                // 保存数据
                db = HubDatabaseHelper.getDatabase(true)
                // The per-item writes and the final delete share this transaction, and
                // setTransactionSuccessful is reached only if none of them throws.
                db?.beginTransaction()

                // 获取新数据的 nid 列表及对应的占位符
                val stringBuilder = StringBuilder()
                // Builds one "?" per item and the matching nid, in the same order, for the delete
                // step. For nids a, b and c the builder ends as "(?,?,?" once the trailing comma
                // is removed, and the SQL below adds the closing parenthesis.
                val nids = ArrayList<String?>()
                stringBuilder.append("(")
                for (d in dataList) {
                    stringBuilder.append("?").append(",")
                    nids.add(d.nid)
                }
                stringBuilder.deleteCharAt(stringBuilder.length - 1)

                // 开始处理新数据
                for (appPromotionInfo in dataList) {
                    val json = WelderexAppJsonApi.toJson(
                        WelderexAppJsonApi.moshi.adapter(AppPromotionInfo::class.java),
                        appPromotionInfo,
                        ""
                    )
                    // Items whose JSON is null or empty are skipped, but their nid stays in the
                    // keep list, so an existing row for that nid is left unchanged rather than
                    // deleted.
                    if (json.isNullOrEmpty()) continue

                    val cursor = db?.rawQuery("select * from table_operation_ad_info where nid=?",
                        arrayOf(appPromotionInfo.nid.toString()))
                    // Existing rows take an UPDATE that touches only nid, type, weight and data,
                    // so their show_count, click_count and last_time survive a refresh. New nids
                    // are inserted with replace into.
                    val exists = WelderexAppDBApi.isCursorNotEmpty(cursor)
                    val sql: String = if (exists) {
                        "update table_operation_ad_info set nid=?,type=?,weight=?,data=? where nid=?"
                    } else {
                        "replace into table_operation_ad_info(nid,type,weight,data) VALUES(?,?,?,?);"
                    }

                    if (db != null) {
                        // A null nid throws here, and the catch turns that into a false result.
                        val nid = appPromotionInfo.nid!!
                        val bindArgs = mutableListOf<Any?>(
                            nid,
                            appPromotionInfo.type,
                            appPromotionInfo.weight,
                            json
                        )
                        // 更新语句的 where 条件同样以参数绑定
                        if (exists) bindArgs.add(nid)
                        db.execSQL(sql, bindArgs.toTypedArray())
                    }
                    WelderexAppDBApi.closeCursor(cursor)
                }

                // 删除在新数据中不存在的旧数据
                val sql = "delete from table_operation_ad_info where nid NOT IN $stringBuilder);"
                // Deletes every row whose nid is not among the submitted items, so after a
                // successful save the table holds only those nids.
                db?.execSQL(sql, nids.toTypedArray())

                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
                return false
            } finally {
                // commitTransaction receives db on every path, including when db is null or the
                // transaction was never marked successful.
                WelderexAppDBApi.commitTransaction(db)
            }
            // A null database also ends here with true, because every call on db is null-safe.
            return true
        }

        /**
         * 清除所有的运营广告数据
         */
        @Synchronized
        fun clearAll(): Boolean {
            return try {
                val db = HubDatabaseHelper.getDatabase(true)
                // Removes all rows together with their counters, outside any explicit transaction.
                // A null database still yields true.
                db?.execSQL("delete from table_operation_ad_info;")
                true
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
                false
            }
        }

        /**
         * 增加广告点击次数
         */
        @Synchronized
        fun incrementClickCount(nid: String) {
            try {
                val db = HubDatabaseHelper.getDatabase(true)
                // 执行更新操作
                val sql = "UPDATE table_operation_ad_info SET click_count=click_count+1 WHERE nid=?;"
                // Only an existing row is counted. An unknown nid matches no row, and nothing
                // reports that.
                db?.execSQL(sql, arrayOf(nid))
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }
        }

        /**
         * 增加广告展示次数
         */
        @Synchronized
        fun incrementShowCount(nid: String): Boolean {
            return try {
                val db = HubDatabaseHelper.getDatabase(true)
                // 执行更新操作
                val sql = "UPDATE table_operation_ad_info SET show_count=show_count+1,last_time=? WHERE nid = ?;"
                // The same statement that bumps the count also stamps last_time with
                // WelderexAppEnvApi.servertime.
                db?.execSQL(sql, arrayOf<Any>(WelderexAppEnvApi.servertime, nid))
                true
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
                false
            }
        }

        /**
         * 查询所有运营广告
         * @return 所有运营广告列表
         */
        fun queryAll(): List<AppPromotionInfo>? {
            var cursor: Cursor? = null
            var list: MutableList<AppPromotionInfo>? = null
            try {
                // Rows come back highest weight first, with ties broken by nid descending; for
                // example, a row of weight 5 comes before one of weight 3.
                cursor = HubDatabaseHelper.getDatabase(false)?.rawQuery(
                    "select data,show_count,click_count,last_time from table_operation_ad_info ORDER BY weight DESC, nid DESC;",
                    arrayOf()
                )
                if (WelderexAppDBApi.isCursorNotEmpty(cursor)) {
                    cursor!!.moveToFirst()
                    while (!cursor.isAfterLast) {
                        val data = cursor.getString(0)
                        // Rows with null or empty data are skipped. For kept rows, the three
                        // counter columns override whatever the JSON carried.
                        if (data != null && data.isNotEmpty()) {
                            val info = AppPromotionInfo.createAdInfoEntityFromJson(data)
                            info.show_count = cursor.getInt(cursor.getColumnIndex("show_count"))
                            info.click_count = cursor.getInt(cursor.getColumnIndex("click_count"))
                            info.last_time = cursor.getLong(cursor.getColumnIndex("last_time"))
                            // The list is created only when the first row is added, so a table
                            // with no usable rows gives null rather than an empty list.
                            if (list == null) {
                                list = mutableListOf()
                            }
                            list.add(info)
                        }
                        cursor.moveToNext()
                    }
                }
            } catch (e: SQLiteException) {
                // Only SQLiteException is caught here; any other exception reaches the caller
                // after the finally has closed the cursor.
                WelderexLogApi.exception(tag, e)
            } finally {
                WelderexAppDBApi.closeCursor(cursor)
            }

            return list
        }

        /**
         * 获取某个广告的点击次数
         * @param nid 广告id
         * @return 点击次数
         */
        fun getClickCount(nid: String): Int {
            // An unknown nid, a null database and a failed query all give 0, so callers cannot
            // tell these cases apart.
            var c = 0
            var cursor: Cursor? = null

            try {
                val db = HubDatabaseHelper.getDatabase(false)
                if (db != null) {
                    cursor = db.rawQuery(
                        "SELECT click_count from table_operation_ad_info WHERE nid = ?;",
                        arrayOf(nid)
                    )
                }
                if (WelderexAppDBApi.isCursorNotEmpty(cursor)) {
                    cursor!!.moveToFirst()
                    c = cursor.getInt(0)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            } finally {
                WelderexAppDBApi.closeCursor(cursor)
            }

            return c
        }

        /**
         * 获取某个广告的展示次数
         * @param nid 广告id
         * @return 展示次数
         */
        fun getShowCount(nid: String): Int {
            var c = 0
            var cursor: Cursor? = null

            try {
                val db = HubDatabaseHelper.getDatabase(false)
                if (db != null) {
                    cursor = db.rawQuery(
                        "SELECT show_count from table_operation_ad_info WHERE nid=?;",
                        arrayOf(nid)
                    )
                }
                // Same lookup as getClickCount, but it checks the cursor count directly instead of
                // going through isCursorNotEmpty.
                if (cursor != null && cursor.count > 0) {
                    cursor.moveToFirst()
                    c = cursor.getInt(0)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            } finally {
                WelderexAppDBApi.closeCursor(cursor)
            }

            return c
        }

        /**
         * 根据 nid 查询广告信息
         * @param nid 广告id
         * @return 广告信息，不存在时为 null
         */
        fun queryByNid(nid: String): AppPromotionInfo? {
            var cursor: Cursor? = null
            var entity: AppPromotionInfo? = null
            try {
                cursor = HubDatabaseHelper.getDatabase(false)?.rawQuery(
                    "select data,show_count,click_count,last_time from table_operation_ad_info where nid=?;",
                    arrayOf(nid)
                )
                // Only the first matching row is read. The entity stays null when no row matches
                // or when its data is null or empty.
                if (cursor != null && cursor.count > 0) {
                    cursor.moveToFirst()
                    val data = cursor.getString(0)
                    if (data != null && data.isNotEmpty()) {
                        entity = AppPromotionInfo.createAdInfoEntityFromJson(data)
                        entity.show_count = cursor.getInt(cursor.getColumnIndex("show_count"))
                        entity.click_count = cursor.getInt(cursor.getColumnIndex("click_count"))
                        entity.last_time = cursor.getLong(cursor.getColumnIndex("last_time"))
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            } finally {
                WelderexAppDBApi.closeCursor(cursor)
            }
            return entity
        }
    }
}
