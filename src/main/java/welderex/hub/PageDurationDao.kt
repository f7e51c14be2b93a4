/*
 * Stores how long each user spent on each page type per day in table_page_during_info, and answers
 * streak, day-count and duration queries from those rows. Each row is keyed by uid, zero_time and
 * type, where zero_time is WelderexAppEnvApi.getZeroTime() divided by 1000. A state column tracks
 * sync status: addDuration marks a row with 2, every reader except buildUserSyncData skips rows in
 * state 3 as deleted, and state 0 marks a row that matches the cloud. buildUserSyncData packs the
 * rows that are not in state 0 into a JSON diff, and handleHistorySyncData applies cloud data and
 * then resets the user's states to 0. The writers and buildUserSyncData are @Synchronized on the
 * companion object, but the plain readers are not.
 */
package welderex.hub

import android.annotation.SuppressLint
import android.database.Cursor
import com.welderex.framework.api.WelderexAppDBApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppStringApi
import com.welderex.log.api.WelderexLogApi
import org.json.JSONObject
import org.sqlite.database.sqlite.SQLiteDatabase

class PageDurationDao {
    companion object {
        /**
         * Log tag for every exception caught here, resolved lazily from the class's simple name.
         */
        private val TAG by lazy { PageDurationDao::class.java.getSimpleName() }

        // 更新指定页面的累计时长信息，将在次缓存到 数据库中
        @SuppressLint("Recycle")
        @Synchronized
        fun addDuration(uid: String, type: Int, duration: Long) {
            // A zero or negative duration writes nothing, so a day row only ever grows through
            // this path.
            if (duration <= 0) {
                return;
            }

            try {
                // This day key is built the same way in every "today" query, so a row written here
                // matches those lookups exactly.
                val zt = WelderexAppEnvApi.getZeroTime() / 1000
                val db = HubDatabaseHelper.getDatabase(true)

                // This lookup picks between an additive update and a fresh insert. If the database
                // is null, the cursor is null and both branches become no-ops.
                val cursor =
                    db?.rawQuery(
                        "select * from table_page_during_info where uid=? and zero_time=? and type=?;",
                        arrayOf(uid, zt.toString(), type.toString())
                    )
                // The cursor is closed before either write, so it is never left open across
                // execSQL.
                if (WelderexAppDBApi.isCursorNotEmpty(cursor)) {
                    WelderexAppDBApi.closeCursor(cursor)

                    // 更新时长以及修改状态
                    db?.execSQL(
                        "update table_page_during_info set duration=duration+?, modify_time=?, state=? where uid=? and zero_time=? and type=?;",
                        arrayOf<Any>(
                            duration,
                            WelderexAppEnvApi.ts,
                            2,
                            uid,
                            zt,
                            type
                        )
                    )
                } else {
                    // The insert uses "replace into" with the same state 2. Any row that appears
                    // between the lookup and the write is overwritten rather than duplicated,
                    // though the lookup and the write share the class lock.
                    WelderexAppDBApi.closeCursor(cursor)

                    // 插入新的时长记录，状态为已修改
                    db?.execSQL(
                        "replace into table_page_during_info(uid,zero_time,duration,state,modify_time,type) values (?,?,?,?,?,?);",
                        arrayOf<Any>(
                            uid,
                            zt,
                            duration,
                            2,
                            WelderexAppEnvApi.ts,
                            type
                        )
                    )
                }
            } catch (e: Exception) {
                // Any database failure is only logged, so the caller gets no signal that the
                // duration was lost.
                WelderexLogApi.exception(TAG, e)
            }
        }

        // 获取指定用户对应页面截至今天的连续打开天数
        fun countDays(uid: String, type: Int): Int {
            // count and realCount rise together once today matches. realCount is also the day
            // offset for the next expected row.
            var count = 0
            var realCount = 0

            try {
                val zt = WelderexAppEnvApi.getZeroTime() / 1000
                val db = HubDatabaseHelper.getDatabase(false)

                // Type 0 counts a day on which any page type was used; any other type restricts
                // the streak to that type.
                val cursor = if (type == 0) {
                    db?.rawQuery(
                        "select distinct zero_time from table_page_during_info where uid=? and zero_time<=? and state!=? order by zero_time DESC;",
                        arrayOf(
                            uid,
                            zt.toString(),
                            "3"
                        )
                    )
                } else {
                    db?.rawQuery(
                        "select distinct zero_time from table_page_during_info where uid=? and zero_time<=? and type=? and state!=? order by zero_time DESC;",
                        arrayOf(
                            uid,
                            zt.toString(),
                            type.toString(),
                            "3"
                        )
                    )
                }
                // The rows arrive newest first, and the loop stops at the first gap. For example,
                // with zt = 172800 and rows 172800, 86400, 0, the result is 3; with rows 172800
                // and 0, it is 1, because 86400 is missing.
                WelderexAppDBApi.safeQuery(cursor) { c ->
                    c.moveToFirst()
                    while (!c.isAfterLast) {
                        val e = c.getLong(0)
                        // The streak must start today. If the newest row is any earlier day,
                        // moveToLast followed by moveToNext leaves the cursor after the last row,
                        // and 0 is returned.
                        if (realCount == 0) {
                            if (e == zt) {
                                count = 1
                                realCount++
                            } else {
                                c.moveToLast()
                            }
                        } else {
                            // Each next row must be exactly realCount days of 86400 seconds before
                            // today. Otherwise the cursor jumps to the end, which ends the loop.
                            if (e == (zt - 24 * 60 * 60 * realCount)) {
                                count++
                                realCount++
                            } else {
                                c.moveToLast()
                            }
                        }
                        c.moveToNext()
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }

            return count
        }

        // 获取用户今天之前最后一次打开的日期
        fun getLatestZeroTime(uid: String): Long {
            // Stays 0 when the query throws or the lambda never runs.
            var zero = 0L

            try {
                val zt = WelderexAppEnvApi.getZeroTime() / 1000
                val db = HubDatabaseHelper.getDatabase(false)

                // The strict "<" leaves out today, so this returns the latest earlier day that has
                // any non-deleted row of any type.
                val cursor = db?.rawQuery(
                    "select max(zero_time) from table_page_during_info where uid=? and zero_time<? and state!=?;",
                    arrayOf(uid, zt.toString(), "3")
                )
                WelderexAppDBApi.safeQuery(cursor) { c ->
                    c.moveToFirst()
                    zero = c.getLong(0)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }

            return zero
        }

        // 生成指定用户待云同步的摘要信息，其格式为：key=zero_time_type, val=duration|modify_time
        @Synchronized
        fun buildUserSyncData(uid: String, dataTag: String): JSONObject {
            val data = JSONObject()

            try {
                val db = HubDatabaseHelper.getDatabase(false)
                // state != 0 picks both locally changed rows and deleted rows, which are the rows
                // not yet synced.
                val cursor = db?.rawQuery(
                    "select * from table_page_during_info where uid=? and state!=?;",
                    arrayOf(uid, "0")
                )
                WelderexAppDBApi.safeQuery(cursor) { c ->
                    c.moveToFirst()
                    while (!c.isAfterLast) {
                        val duration = c.getLong(c.getColumnIndex("duration"))
                        val zt = c.getLong(c.getColumnIndex("zero_time"))
                        val state = c.getInt(c.getColumnIndex("state"))
                        val type = c.getInt(c.getColumnIndex("type"))
                        val mt = c.getLong(c.getColumnIndex("modify_time"))

                        // For example, zero_time 86400 with type 5 produces the key "86400_5".
                        // handleHistorySyncData splits this key back apart on "_".
                        val key = zt.toString() + "_" + type.toString()
                        val value: String

                        // A changed row sends the duration in whole seconds: 61500 ms becomes
                        // "61|<modify time>". A deleted row leaves the duration empty, as in
                        // "|<modify time>", the leading separator that the merge reads as a deletion.
                        if (state == 3) {
                            // 如果是删除态
                            value = "|" + mt.toString()
                        } else {
                            value = (duration / 1000).toString() + "|" + mt.toString()
                        }

                        data.put(key, value)
                        c.moveToNext()
                    }
                }

                // 附加当前同步版本
                var ver = SyncVersionStore.queryVersion(uid, dataTag)
                // A stored version without "|" is sent as "<current ts>|<version>".
                // handleHistorySyncData reads only the part after the first "|", so the timestamp
                // prefix never reaches the version comparison.
                if (!(ver.isNullOrEmpty()) && !ver.contains("|")) {
                    ver = WelderexAppEnvApi.ts.toString() + "|" + ver
                }
                // A null or empty stored version is passed to put unchanged.
                data.put("_ver", ver)
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }

            return data
        }

        // 获取指定用户对应的页面的打开天数
        fun countDistinctDays(uid: String, vararg type: Int): Int {
            // Stays 0 on any failure.
            var data = 0

            try {
                val zt = WelderexAppEnvApi.getZeroTime() / 1000
                val db = HubDatabaseHelper.getDatabase(false)
                // If any requested type is 0, all types are counted, whatever else was passed.
                val cursor = if (type.contains(0)) {
                    db?.rawQuery(
                        "select count(distinct(zero_time)) from table_page_during_info where uid=? and zero_time<=? and state!=?;",
                        arrayOf(
                            uid,
                            zt.toString(),
                            "3"
                        )
                    )
                } else {
                    // The types are joined into the SQL text by buildIntInClause rather than bound
                    // as arguments. Only the uid, day and state are bound.
                    val sql = "select count(distinct(zero_time)) from table_page_during_info where uid=? and zero_time<=? and state!=? and type in " +
                            HubDatabaseHelper.buildIntInClause(*type) + ";"
                    db?.rawQuery(
                        sql,
                        arrayOf(
                            uid,
                            zt.toString(),
                            "3"
                        )
                    )
                }
                WelderexAppDBApi.safeQuery(cursor) { c ->
                    c.moveToFirst()
                    data = c.getInt(0)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }

            return data
        }

        // 获取指定用户对应页面的累计操作时长
        fun getTotalDuration(uid: String, type: Int): Long {
            // Stays 0 on failure. The sum is in the same unit that addDuration receives, which is
            // 1000 times the unit exchanged in sync data.
            var data = 0L

            try {
                val zt = WelderexAppEnvApi.getZeroTime() / 1000
                val db = HubDatabaseHelper.getDatabase(false)
                // Counts days up to and including today, so rows with a future zero_time are left
                // out.
                val cursor = db?.rawQuery(
                    "select sum(duration) from table_page_during_info where uid=? and zero_time<=? and type=? and state!=?;",
                    arrayOf(
                        uid,
                        zt.toString(),
                        type.toString(),
                        "3"
                    )
                )

                WelderexAppDBApi.safeQuery(cursor) { c ->
                    c.moveToFirst()
                    data = c.getLong(0)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }

            return data
        }

        // 获取指定用户对应页面指定日期的累计操作时长
        fun getDurationOnDate(uid: String, type: Int, dateZeroTime: Long): Long {
            // The sum is taken from an exact match on zero_time, so dateZeroTime must be a day key
            // in the getZeroTime()/1000 form, not a raw millisecond time.
            var data = 0L

            try {
                val db = HubDatabaseHelper.getDatabase(false)
                val cursor = db?.rawQuery(
                    "select sum(duration) from table_page_during_info where uid=? and zero_time=? and type=? and state!=?;",
                    arrayOf(
                        uid,
                        dateZeroTime.toString(),
                        type.toString(),
                        "3"
                    )
                )

                WelderexAppDBApi.safeQuery(cursor) { c ->
                    c.moveToFirst()
                    data = c.getLong(0)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }

            return data
        }

        /*
        * 通过从云端下载的页面时长数据，更新本地的数据库
        * @params sdata 待处理的页面时长数据
        * @params uid 用户登录凭证
        * @params dataTag 数据块标识
        * */
        @Synchronized
        fun handleHistorySyncData(sdata: JSONObject, uid: String, dataTag: String) {
            var db: SQLiteDatabase? = null
            try {
                // runCatching is inline, so the return below leaves handleHistorySyncData
                // entirely. A parse failure, such as a missing "_ver" or a non-numeric version, is
                // only logged, and the merge then runs anyway.
                runCatching {
                    // 获取之前对应 dataTag 的本地版本
                    val oldVer = SyncVersionStore.queryVersion(uid, dataTag)
                    // A missing or non-numeric local version becomes 0, and 0 never blocks the
                    // merge.
                    val oiVer = oldVer?.toIntOrNull() ?: 0

                    // 本地版本不低于云端版本时不做处理
                    val newVer = sdata.optString("_ver")
                    // This takes the text after the first "|"; with no "|", indexOf gives -1 and
                    // the whole string is used. For example, "123|5" gives "5", and the merge is
                    // skipped when the local version is 5 or more.
                    val niVer = newVer.substring(newVer.indexOf("|") + 1)

                    if (oiVer > 0 && oiVer >= niVer.toInt()) {
                        WelderexLogApi.eLog(
                            TAG + "->handlerHistorySyncData() dataTag=" +
                                    dataTag + " oldVer=" + oiVer + " more than newVer=" + niVer
                        )
                        return
                    }
                }.exceptionOrNull()?.let {
                    WelderexLogApi.exception(TAG, it)
                }
                // The transaction starts only after the version check, so an early return leaves
                // the database untouched.
                db = HubDatabaseHelper.getDatabase(true)
                db?.beginTransaction()

                val it: Iterator<*> = sdata.keys()
                while (it.hasNext()) {
                    val key = it.next() as String
                    val vv = sdata.getString(key)
                    // Entries with an empty key or an empty value are skipped without any change.
                    if (key.isEmpty() || vv.isNullOrEmpty()) {
                        continue
                    }

                    // The stored version keeps only the part after the first "|". That keeps it
                    // plain, so toIntOrNull can parse it on the next merge.
                    if (key == "_ver") {
                        SyncVersionStore.saveVersion(
                            uid,
                            dataTag,
                            vv.substring(vv.indexOf("|") + 1)
                        )
                    } else if (WelderexAppStringApi.isNumber(key)) {
                        // A key made only of digits is a bare zero_time. Its deletion removes
                        // every type for that day, and its value is stored as type 0.
                        if (vv.startsWith("|")) { // 删除值，直接删除本地
                            db?.execSQL(
                                "delete from table_page_during_info where uid=? and zero_time=?;",
                                arrayOf(uid, key)
                            )
                        } else {
                            // modifyTime is the text after the first "|", and duration is the text
                            // before the last "|" multiplied by 1000. For example, "61|999"
                            // becomes 61000 and "999".
                            val modifyTime = vv.substring(vv.indexOf("|") + 1)
                            // A value without "|" makes lastIndexOf return -1, so this substring
                            // throws. The exception ends the whole loop, and the transaction is
                            // left unmarked as successful.
                            val duration = vv.substring(0, vv.lastIndexOf("|")).toLong() * 1000
                            db?.execSQL(
                                "replace into table_page_during_info(uid,duration,zero_time,modify_time,state,type) values (?,?,?,?,?,?);",
                                arrayOf<Any>(
                                    uid,
                                    duration,
                                    key,
                                    modifyTime,
                                    0,
                                    0
                                )
                            )
                        }
                    } else { // key 格式为 zero_time_type
                        // Keys that are neither numeric nor contain "_" are ignored. Only the
                        // first two parts of the split are used.
                        if (key.contains("_")) {
                            val list = key.split("_")
                            val zero_time = list[0]
                            val type = list[1]
                            if (vv.startsWith("|")) { // 删除值，直接删除本地
                                db?.execSQL(
                                    "delete from table_page_during_info where uid=? and zero_time=? and type=?;",
                                    arrayOf(uid, zero_time, type)
                                )
                            } else {
                                val modifyTime = vv.substring(vv.indexOf("|") + 1)
                                val duration = vv.substring(0, vv.lastIndexOf("|")).toLong() * 1000
                                db?.execSQL(
                                    "replace into table_page_during_info(uid,duration,zero_time,modify_time,state,type) values (?,?,?,?,?,?);",
                                    arrayOf<Any>(
                                        uid,
                                        duration,
                                        zero_time,
                                        modifyTime,
                                        0,
                                        type
                                    )
                                )
                            }
                        }
                    }
                }

                // Local deletions are treated as settled once cloud data is applied, so they are
                // removed for good.
                db?.execSQL(
                    "delete from table_page_during_info where uid=? and state=?;",
                    arrayOf<Any>(uid, 3)
                )
                // Every remaining row of this user becomes state 0. This includes changed rows
                // that the incoming data did not mention.
                db?.execSQL(
                    "update table_page_during_info set state=? where uid=? and state!=?;",
                    arrayOf<Any>(
                        0,
                        uid,
                        0
                    )
                )
                // This is reached only if no exception was thrown; the finally block then hands
                // the transaction to commitTransaction.
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            } finally {
                WelderexAppDBApi.commitTransaction(db)
            }
        }

        // 将指定用户没登陆之前如果本地 uid=0 有数据信息，将其合并到新用户中
        @SuppressLint("Recycle")
        @Synchronized
        fun resetUserRecords(uid: String) {
            // db and cur are declared outside the try so that the finally block can reach db.
            var db: SQLiteDatabase? = null
            var key: String? = null
            var cur: Cursor? = null

            try {
                db = HubDatabaseHelper.getDatabase(true)

                key = "select * from table_page_during_info where uid=?;"
                // The query for uid "0" runs before the transaction begins. Its rows are copied to
                // the target uid and then deleted inside the transaction.
                val cursor = db?.rawQuery("select * from table_page_during_info where uid=?;", arrayOf("0"))
                db?.beginTransaction()

                WelderexAppDBApi.safeQuery(cursor) { c ->
                    c.moveToFirst()
                    while (!c.isAfterLast) {
                        val duration = c.getLong(c.getColumnIndex("duration"))
                        val zt = c.getLong(c.getColumnIndex("zero_time"))
                        val mt = c.getLong(c.getColumnIndex("modify_time"))
                        val state = c.getInt(c.getColumnIndex("state"))
                        val type = c.getInt(c.getColumnIndex("type"))

                        key =
                            "select * from table_page_during_info where uid=? and zero_time=? and type=?;"
                        cur = db?.rawQuery(
                            "select * from table_page_during_info where uid=? and zero_time=? and type=?;",
                            arrayOf(uid, zt.toString(), type.toString())
                        )
                        // An existing row of the target uid for the same day and type wins. The
                        // uid "0" duration for that day and type is dropped, not added.
                        if (!WelderexAppDBApi.isCursorNotEmpty(cur)) {
                            // 如果不存在，插入到指定的数据库
                            key =
                                "insert into table_page_during_info(uid,duration,zero_time,modify_time,state,type) VALUES(?,?,?,?,?,?);"

                            // The state is copied as it is, so a row waiting to sync under uid "0"
                            // still waits under the new uid.
                            db?.execSQL(
                                "insert into table_page_during_info(uid,duration,zero_time,modify_time,state,type) VALUES(?,?,?,?,?,?);",
                                arrayOf<Any>(uid, duration, zt, mt, state, type)
                            )
                        }

                        // The per-row cursor is closed on each iteration, whether or not an insert
                        // happened.
                        WelderexAppDBApi.closeCursor(cur)
                        c.moveToNext()
                    }

                    // 删除 uid 为 0 的数据
                    key = "delete from table_page_during_info where uid=?;"
                    // The delete sits inside the safeQuery lambda, so it runs only when that
                    // lambda runs.
                    db?.execSQL("delete from table_page_during_info where uid=?;", arrayOf<Any>(0))
                }

                // Marked successful only when the loop and the delete finish without an exception.
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            } finally {
                WelderexAppDBApi.commitTransaction(db)
            }
        }
    }
}
