/*
 * Keeps per-user learning records in table_learning_record_info and syncs them with a server as a
 * flat JSON map. Each row's state column drives sync: local writes store 2, local deletions store
 * 3, and server-applied rows store 0. buildSyncData sends only rows whose state is not 0, with
 * deletions sent as an empty content after the "|". syncFromServer applies the server map, then
 * drops rows in state 3 and resets every other row to 0. All the companion methods catch and log
 * their exceptions and return a default instead of throwing.
 */
package welderex.hub

import android.database.Cursor
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppDBApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.log.api.WelderexLogApi
import org.json.JSONObject
import org.sqlite.database.sqlite.SQLiteDatabase

class LearningRecordStore {
    companion object {
        /**
         * Lazily taken from the class's simple name and used only as the log tag.
         */
        private val tag by lazy { LearningRecordStore::class.java.simpleName }

        /**
         * Looks for a type "2" row for the current user on today's zero time, skipping rows in
         * state 3, so a check-in that was marked deleted does not count.
         */
        fun hasTodayRecord(): Boolean {
            var cursor: Cursor? = null
            try {
                val db = HubDatabaseHelper.getDatabase(false)
                // zero_time is stored as getZeroTime() divided by 1000, so 1700000000000 becomes
                // "1700000000"; every query and insert scales it the same way, or the rows would
                // not match.
                cursor = db?.rawQuery("select * from table_learning_record_info where uid=? and type=? and zero_time=? and state!=?;", arrayOf<String?>(WelderexAppAccountApi.getCurrentLoginUserUid(), "2", (WelderexAppEnvApi.getZeroTime() / 1000).toString(), "3"))
                if (WelderexAppDBApi.isCursorNotEmpty(cursor)) {
                    cursor!!.moveToFirst()
                    return true
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            } finally {
                WelderexAppDBApi.closeCursor(cursor)
            }
            return false
        }

        /**
         * A null or false isToday searches every day; only true limits the match to today's zero
         * time.
         */
        fun hasLearningRecord(gid: String, type: String, uwid: String, isToday: Boolean?): Boolean {
            var cursor: Cursor? = null
            try {
                val db: SQLiteDatabase? = HubDatabaseHelper.getDatabase(false)
                if (isToday == true) {
                    cursor = db?.rawQuery("select * from table_learning_record_info where uid=? and gid=? and type=? and uwid=? and zero_time=? and state!=?;", arrayOf<String?>(WelderexAppAccountApi.getCurrentLoginUserUid(), gid, type, uwid, (WelderexAppEnvApi.getZeroTime() / 1000).toString(), "3"))
                } else {
                    cursor = db?.rawQuery("select * from table_learning_record_info where uid=? and gid=? and type=? and uwid=? and state!=?;", arrayOf<String?>(WelderexAppAccountApi.getCurrentLoginUserUid(), gid, type, uwid, "3"))
                }
                if (WelderexAppDBApi.isCursorNotEmpty(cursor)) {
                    cursor!!.moveToFirst()
                    return true
                }
            } catch (e: java.lang.Exception) {
                WelderexLogApi.exception(tag, e)
            } finally {
                WelderexAppDBApi.closeCursor(cursor)
            }
            return false
        }

        @Synchronized
        fun syncFromServer(uid: String, sdata: JSONObject, dataTag: String) {
            var db: SQLiteDatabase? = null
            try {
                db = HubDatabaseHelper.getDatabase(true)
                db?.beginTransaction()
                val it = sdata.keys()
                var mode: String
                var data: String?
                while (it.hasNext()) {
                    mode = it.next()
                    data = sdata.getString(mode)
                    // getString turns a JSON null into a string, so data.isNullOrEmpty() only
                    // skips values that are really empty.
                    if (mode.isEmpty() || data.isNullOrEmpty()) {
                        continue
                    }
                    if (mode == "_ver") {
                        // Keeps the part after the first "|". With no "|", indexOf gives -1, so
                        // the whole string is saved.
                        SyncVersionStore.saveVersion(uid, dataTag, data.substring(data.indexOf("|") + 1))
                        continue
                    }
                    // Keys have the form type_gid_zeroTime_uwid_status
                    val parts = mode.split("_")
                    // A gid or uwid that contains "_" yields more than five parts, and the key is
                    // skipped. Example: "2_123_1700000000_0_1" gives type 2, gid 123, zeroTime
                    // 1700000000, uwid 0 and status 1.
                    val isKeyValid = parts.size == 5
                    val type = if (isKeyValid) parts[0] else null
                    val gid = if (isKeyValid) parts[1] else null
                    val zeroTime = if (isKeyValid) parts[2] else null
                    val uwid = if (isKeyValid) parts[3] else null
                    val status = if (isKeyValid) parts[4] else null
                    // status is not checked here, so an empty last segment is stored as an empty
                    // status.
                    if (gid.isNullOrEmpty() || type.isNullOrEmpty() || zeroTime.isNullOrEmpty() || uwid.isNullOrEmpty()) {
                        continue
                    }
                    // Values have the form modifyTime|content; an empty content removes the record
                    if (data.endsWith("|")) {
                        db?.execSQL("delete from table_learning_record_info where uid=? and gid=? and type=? and zero_time=? and uwid=? and status=?;", arrayOf(uid, gid, type, zeroTime, uwid, status))
                        continue
                    }
                    // Example: "5|abc" gives modify time "5" and content "abc". Only the first "|"
                    // splits, so the content may itself contain "|".
                    var time = data.substring(0, data.indexOf("|"))
                    data = data.substring(data.indexOf("|") + 1)
                    // Server rows land in state 0, which is already synced, so buildSyncData will
                    // not send them back.
                    db?.execSQL("replace into table_learning_record_info (uid,gid,type,zero_time,uwid,status,content,state,modify_time) values (?,?,?,?,?,?,?,?,?);", arrayOf<Any?>(uid, gid, type, zeroTime, uwid, status, data, 0, time))
                }
                // These two statements must stay in this order: the delete removes rows still
                // marked for deletion before the update resets all other states to 0. Swapped, the
                // pending deletions would turn back into live rows.
                db?.execSQL("delete from table_learning_record_info where uid=? and state=?;", arrayOf<Any>(uid, 3))
                db?.execSQL("update table_learning_record_info set state=? where uid=? and state!=?;", arrayOf<Any>(0, uid, 0))
                db?.setTransactionSuccessful()
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            } finally {
                WelderexAppDBApi.commitTransaction(db)
            }
        }

        /**
         * Builds the same key and value format that syncFromServer parses, from every row of the
         * user whose state is not 0. On an exception, the map built so far is returned.
         */
        fun buildSyncData(uid: String, dataTag: String): JSONObject {
            var data = JSONObject()
            var cursor: Cursor? = null
            try {
                val db = HubDatabaseHelper.getDatabase(false)
                val timestamp = WelderexAppEnvApi.ts
                cursor = db?.rawQuery("select * from table_learning_record_info where uid=? and state!=?;", arrayOf(uid, "0"))
                WelderexAppDBApi.safeQuery(cursor) {
                    it.moveToFirst()
                    var key: String
                    var value: String
                    while (!it.isAfterLast) {
                        var gid = it.getString(it.getColumnIndex("gid"))
                        var type = it.getString(it.getColumnIndex("type"))
                        var zeroTime = it.getString(it.getColumnIndex("zero_time"))
                        var uwid = it.getString(it.getColumnIndex("uwid"))
                        var status = it.getString(it.getColumnIndex("status"))
                        var content = it.getString(it.getColumnIndex("content"))
                        var state = it.getInt(it.getColumnIndex("state"))
                        var modifyTime = it.getLong(it.getColumnIndex("modify_time"))
                        // The key order here (type, gid, zeroTime, uwid, status) must match the
                        // split order in syncFromServer.
                        key = type + "_" + gid + "_" + zeroTime + "_" + uwid + "_" + status
                        value = modifyTime.toString() + "|"
                        // State 3 gives a value ending in "|", which syncFromServer treats as a
                        // delete for that key.
                        if (state == 3) {
                            value += ""
                        } else {
                            value += content
                        }
                        data.put(key, value)
                        it.moveToNext()
                    }
                }
                // A stored version without a timestamp prefix gets the current one
                var version = SyncVersionStore.queryVersion(uid, dataTag)
                // A version such as "7" is sent as timestamp + "|7". A version that already has
                // "|", or is null or empty, is put as is.
                if (!version.isNullOrEmpty() && !version.contains("|")) {
                    data.put("_ver", timestamp + "|" + version)
                } else {
                    data.put("_ver", version)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            } finally {
                WelderexAppDBApi.closeCursor(cursor)
            }
            return data
        }

        @Synchronized
        fun addCheckInRecord() {
            WelderexLogApi.dLog("[bdc] addLearningCheckInRecord()")
            try {
                var zeroTime = WelderexAppEnvApi.getZeroTime() / 1000
                var db = HubDatabaseHelper.getDatabase(true)
                // State 2 marks the row as a pending local change for the next buildSyncData.
                db?.execSQL("replace into table_learning_record_info(uid,gid,type,zero_time,uwid,state,modify_time) VALUES(?,?,?,?,?,?,?);", arrayOf<Any?>(WelderexAppAccountApi.getCurrentLoginUserUid(), zeroTime, "2", zeroTime, 0, 2, WelderexAppEnvApi.ts))
            } catch (e: java.lang.Exception) {
                WelderexLogApi.exception(tag, e)
            }
        }

        @Synchronized
        fun addLearningRecord(gid: String, type: String, uwid: String, status: String?, content: String?) {
            WelderexLogApi.dLog("[bdc] addLearningRecord() gid=" + gid + " type=" + type + " uwid=" + uwid)
            try {
                var zeroTime = WelderexAppEnvApi.getZeroTime() / 1000
                var db = HubDatabaseHelper.getDatabase(true)
                db?.execSQL("replace into table_learning_record_info(uid,gid,type,zero_time,uwid,status,content,state,modify_time) VALUES(?,?,?,?,?,?,?,?,?);", arrayOf<Any?>(WelderexAppAccountApi.getCurrentLoginUserUid(), gid, type, zeroTime, uwid, status, content, 2, WelderexAppEnvApi.ts))
            } catch (e: java.lang.Exception) {
                WelderexLogApi.exception(tag, e)
            }
        }

        /**
         * Counts distinct check-in days (type "2", state not 3). startDate and endDate are in the
         * same seconds unit as zero_time: they are multiplied by 1000, snapped to a zero time,
         * then divided back. If either is null, the count covers all days.
         */
        fun countDays(startDate: Long?, endDate: Long?): Int {
            var cursor: Cursor? = null
            try {
                val db: SQLiteDatabase? = HubDatabaseHelper.getDatabase(false)
                val uid: String? = WelderexAppAccountApi.getCurrentLoginUserUid()
                if (startDate != null && endDate != null) {
                    if (db != null) {
                        cursor = db?.rawQuery("select count(distinct zero_time) from table_learning_record_info where uid=? and type=? and state!=? and zero_time>=? AND zero_time<=?;", arrayOf<String?>(uid, "2", "3", (WelderexAppEnvApi.getZeroTime(startDate * 1000) / 1000).toString(), (WelderexAppEnvApi.getZeroTime(endDate * 1000) / 1000).toString()))
                    }
                } else {
                    if (db != null) {
                        cursor = db?.rawQuery("select count(distinct zero_time) from table_learning_record_info where uid=? and type=? and state!=?;", arrayOf<String?>(uid, "2", "3"))
                    }
                }
                if (WelderexAppDBApi.isCursorNotEmpty(cursor)) {
                    cursor!!.moveToFirst()
                    // count() always returns one row, so this reads the total. Zero comes back
                    // only when the query fails or there is no database.
                    return cursor.getInt(0)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            } finally {
                WelderexAppDBApi.closeCursor(cursor)
            }
            return 0
        }

        @Synchronized
        fun updateRecord(gid: String, type: String, uwid: String, status: String?) {
            try {
                var db = HubDatabaseHelper.getDatabase(true)
                var uid: String? = WelderexAppAccountApi.getCurrentLoginUserUid()
                var zeroTime = WelderexAppEnvApi.getZeroTime() / 1000
                // -1 stands for no matching row, since real states are not negative.
                var cursor: Cursor? = db?.rawQuery("select state from table_learning_record_info where uid=? and gid=? and type=? and zero_time=? and uwid=? and status=?;", arrayOf<String?>(uid, gid, type, zeroTime.toString(), uwid, status ?: "0"))
                var state = -1
                if (WelderexAppDBApi.isCursorNotEmpty(cursor)) {
                    cursor!!.moveToFirst()
                    state = cursor.getInt(0)
                }
                WelderexAppDBApi.closeCursor(cursor)
                // A missing row, or one in state 1, is deleted at once. Any other state becomes 3
                // with a new modify_time, so the deletion is sent by buildSyncData and the row is
                // purged by the next syncFromServer.
                if (state < 0 || state == 1) {
                    db?.execSQL("delete from table_learning_record_info where uid=? and gid=? and type=? and zero_time=? and uwid=? and status=?;", arrayOf<String?>(uid, gid, type, zeroTime.toString(), uwid, status ?: "0"))
                } else {
                    db?.execSQL("update table_learning_record_info set modify_time=?,state=? where uid=? and gid=? and type=? and zero_time=? and uwid=? and status=?;", arrayOf<Any?>(WelderexAppEnvApi.ts, 3, uid, gid, type, zeroTime.toString(), uwid, status ?: "0"))
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }
        }

        @Synchronized
        fun markTypeDeleted(type: String) {
            try {
                var db = HubDatabaseHelper.getDatabase(true)
                var uid: String? = WelderexAppAccountApi.getCurrentLoginUserUid()
                db?.execSQL("update table_learning_record_info set modify_time=?,state=? where uid=? and type=?;", arrayOf<Any?>(WelderexAppEnvApi.ts, 3, uid, type))
            } catch (e: java.lang.Exception) {
                WelderexLogApi.exception(tag, e)
            }
        }
    }
}
