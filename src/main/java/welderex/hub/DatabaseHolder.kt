/*
 * Keeps one process-wide log database and a logger that prints each line to logcat and appends it
 * to a table there. initAppLog creates the helper; until it runs, getDatabase returns null, so
 * lines are printed but not stored. Logger is an inner class, so it reads and sets the holder's
 * helper directly. uploadAppLog later reads the stored lines in lid order, passes them to the
 * upload callback and deletes them once the callback reports success.
 */
package welderex.hub

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Holds the log database (LogDatabaseHelper: table_framework_aus_0002 log lines, aus_0004 IP priorities)
 * and the app logger that writes into it.
 */
class DatabaseHolder private constructor() {
    /**
     * Null until initAppLog runs. Each database access goes through getDatabase, which turns this
     * null, or an open failure, into a null result.
     */
    private var helper: LogDatabaseHelper? = null

    val logger = Logger()

    /**
     * Returns null instead of throwing, so every caller chains with ?. and skips its write or read
     * when the database cannot be opened.
     */
    fun getDatabase(writable: Boolean): SQLiteDatabase? {
        val h = helper ?: return null
        return try {
            if (writable) h.writableDatabase else h.readableDatabase
        } catch (e: Exception) {
            Log.e(TAG, "getDatabase() writable=$writable", e)
            null
        }
    }

    inner class Logger {
        // levels 0 fatal, 1 error, 2 warn, 3 user, 4 notice, 5 info, 6 debug
        private val levelNames = arrayOf("F", "E", "W", "U", "N", "I", "D")
        /**
         * Gates logcat output for every level above 1; errors and fatals ignore this flag.
         */
        private var enabled = false
        private var logcat = true
        private var fileLog = true
        private var paused = false
        /**
         * Added to each stored ts, for example to shift local time toward a server clock, so 1000
         * moves every stored line one second later.
         */
        private var delta = 0L
        private var uploadTask: ((String) -> Boolean)? = null
        private var cidTask: (() -> String?)? = null
        private var channelTask: (() -> String?)? = null
        private var debuggable = false

        /**
         * Must run before lines can be stored. The file sits in the app's database directory at
         * schema version 2, and the debuggable flag is read once here from the manifest flags.
         */
        fun initAppLog(context: Context, logUploadTask: (String) -> Boolean, getCidTask: () -> String?, getChannelTask: () -> String?) {
            helper = LogDatabaseHelper(context.applicationContext, context.getDatabasePath("welderex_log.db").path, 2)
            uploadTask = logUploadTask
            cidTask = getCidTask
            channelTask = getChannelTask
            debuggable = (context.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0
        }

        fun enableDebug(enabled: Boolean, logcat: Boolean, fileLog: Boolean, crashReport: Boolean, anrReport: Boolean, networkLog: Boolean, uploadLog: Boolean) {
            this.enabled = enabled
            this.logcat = logcat
            this.fileLog = fileLog
        }

        fun setDelta(delta: Long) {
            this.delta = delta
        }

        fun isDebuggable(): Boolean = debuggable

        fun pauseAppLog() {
            paused = true
        }

        fun resumeAppLog() {
            paused = false
        }

        fun log(level: Int, s: String?) {
            if (s == null) {
                return
            }
            // With logcat on, levels 0 and 1 always print at ERROR priority. Higher levels print
            // at INFO only when enabled is true.
            if (logcat && (enabled || level <= 1)) {
                Log.println(if (level <= 1) Log.ERROR else Log.INFO, TAG, s)
            }
            // Pausing stops only database writes; logcat output carries on.
            if (fileLog && !paused) {
                try {
                    // A level outside 0 to 6 is stored as its number, so 9 is stored as "9". A
                    // negative level is stored the same way, such as "-1".
                    getDatabase(true)?.execSQL("INSERT INTO table_framework_aus_0002(logData,level,ts) VALUES (?,?,?);",
                        arrayOf<Any>(s, levelNames.getOrElse(level) { level.toString() }, System.currentTimeMillis() + delta))
                } catch (e: Exception) {
                    Log.e(TAG, "log()", e)
                }
            }
        }

        /**
         * A null throwable writes nothing. Otherwise the full stack trace is logged at level 1
         * with the tag in brackets.
         */
        fun exception(tag: String?, e: Throwable?) {
            if (e != null) {
                log(1, "[$tag] " + stackTrace(e))
            }
        }

        fun debug(tag: String?, msg: String?) = log(6, "[$tag] $msg")

        fun info(tag: String?, msg: String?) = log(5, "[$tag] $msg")

        fun error(tag: String?, msg: String?) = log(1, "[$tag] $msg")

        /**
         * An explicit s takes the place of the channel callback. With s "beta" and a cid callback
         * giving "42", the first line reads "[crash][channel=beta][cid=42]".
         */
        fun crashInfo(s: String?, e: Throwable): String =
            "[crash][channel=${s ?: channelTask?.invoke()}][cid=${cidTask?.invoke()}]\n" + stackTrace(e)

        // Sends the stored lines through the upload task; they are deleted once it reports success.
        fun uploadAppLog() {
            val task = uploadTask ?: return
            try {
                val db = getDatabase(true) ?: return
                // Stays -1 when the table is empty, so the upload callback is not called at all.
                var maxId = -1L
                val sb = StringBuilder()
                db.rawQuery("SELECT lid,level,ts,logData FROM table_framework_aus_0002 ORDER BY lid;", null).use {
                    while (it.moveToNext()) {
                        maxId = it.getLong(0)
                        // Each row becomes one line of the form "level ts text", such as "E 12345
                        // [T] boom".
                        sb.append(it.getString(1)).append(' ').append(it.getLong(2)).append(' ').append(it.getString(3)).append('\n')
                    }
                }
                if (maxId >= 0 && task(sb.toString())) {
                    // Deleting by lid up to the last one read keeps rows inserted during the
                    // upload for the next run.
                    db.execSQL("DELETE FROM table_framework_aus_0002 WHERE lid<=?;", arrayOf<Any>(maxId))
                }
            } catch (e: Exception) {
                Log.e(TAG, "uploadAppLog()", e)
            }
        }

        private fun stackTrace(e: Throwable): String {
            val sw = StringWriter()
            PrintWriter(sw).use { e.printStackTrace(it) }
            return sw.toString()
        }
    }

    companion object {
        private const val TAG = "WelderexLog"

        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still build one holder.
         */
        val instance: DatabaseHolder by lazy { DatabaseHolder() }

        /**
         * Returns false for a null database. Otherwise it looks the name up in sqlite_master and
         * treats any matching row as existing.
         */
        fun isTableExist(db: SQLiteDatabase?, tableName: String): Boolean {
            if (db == null) {
                return false
            }
            db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?;", arrayOf(tableName)).use {
                return it.count > 0
            }
        }
    }
}
