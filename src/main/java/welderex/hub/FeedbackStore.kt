/*
 * Stores and reads feedback messages through HubDatabaseHelper, writing with the writable database
 * and reading with the readable one. A batch of inserts runs in one transaction so it is stored
 * whole or not at all. Reads go through query, which hands the cursor to a block and logs any
 * exception, so a failing read returns the caller's default. Messages are ordered by message_time
 * compared as a number, with message_id breaking ties.
 */
package welderex.hub

import android.database.Cursor
import com.welderex.framework.repo.db.pojo.AppFeedbackInfo
import com.welderex.log.api.WelderexLogApi

/**
 * Feedback messages in table_feedback_message; message_flag "1" marks an unread message.
 */
object FeedbackStore {
    private const val TAG = "FeedbackStore"

    fun addUserMessage(msg: AppFeedbackInfo, isUnread: Boolean) = addUserMessageList(listOf(msg), isUnread)

    fun addUserMessageList(msgList: List<AppFeedbackInfo>, isUnread: Boolean) {
        // Without a writable database nothing is inserted and nothing is logged.
        val db = HubDatabaseHelper.getDatabase(true) ?: return
        try {
            db.beginTransaction()
            msgList.forEach {
                db.execSQL(
                    "INSERT INTO table_feedback_message(message_time,message_type,message_content,message_flag) VALUES (?,?,?,?);",
                    arrayOf<Any?>(it.message_time, it.message_type, it.message_content, if (isUnread) "1" else "0")
                )
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        } finally {
            // Runs also after a failure; without setTransactionSuccessful the inserts are rolled
            // back.
            HubDatabaseHelper.endTransactionQuietly(db)
        }
    }

    fun findAllMessage(): List<AppFeedbackInfo> {
        val result = mutableListOf<AppFeedbackInfo>()
        // CAST sorts times numerically; compared as text "900" would come after "1000".
        query("SELECT message_id,message_time,message_type,message_content FROM table_feedback_message ORDER BY CAST(message_time AS INTEGER),message_id;") {
            while (moveToNext()) {
                result.add(toInfo(this))
            }
        }
        return result
    }

    fun findLatestMessage(): AppFeedbackInfo? {
        var info: AppFeedbackInfo? = null
        query("SELECT message_id,message_time,message_type,message_content FROM table_feedback_message ORDER BY CAST(message_time AS INTEGER) DESC,message_id DESC LIMIT 1;") {
            moveToFirst()
            info = toInfo(this)
        }
        return info
    }

    fun findLastUpdateTime(): Long {
        var time = 0L
        // On an empty table MAX yields NULL, which getLong reads as 0.
        query("SELECT MAX(CAST(message_time AS INTEGER)) FROM table_feedback_message;") {
            moveToFirst()
            time = getLong(0)
        }
        return time
    }

    fun getNewMessageCount(): Int {
        var count = 0
        query("SELECT COUNT(*) FROM table_feedback_message WHERE message_flag='1';") {
            moveToFirst()
            count = getInt(0)
        }
        return count
    }

    // Marks every message as read.
    fun updateMessageState() {
        try {
            HubDatabaseHelper.getDatabase(true)?.execSQL("UPDATE table_feedback_message SET message_flag='0' WHERE message_flag='1';")
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
    }

    private fun query(sql: String, block: Cursor.() -> Unit) {
        try {
            HubDatabaseHelper.safeQuery(HubDatabaseHelper.getDatabase(false)?.rawQuery(sql, null), block)
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG, e)
        }
    }

    private fun toInfo(c: Cursor): AppFeedbackInfo = AppFeedbackInfo().apply {
        message_id = c.getInt(0)
        // Null or unparsable times and types become 0 instead of failing the read.
        message_time = c.getString(1)?.toLongOrNull() ?: 0L
        message_type = c.getString(2)?.toIntOrNull() ?: 0
        message_content = c.getString(3)
    }
}
