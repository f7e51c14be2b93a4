/*
 * Formats epoch milliseconds and second counts as text and finds the local midnight of a given
 * time. Dates use the default time zone and locale. Durations use Locale.ROOT, so their digits
 * stay ASCII whatever the device language.
 */
package welderex.hub

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 日期时间格式化（本机时区）
 */
class DateHelper {
    companion object {
        private const val DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss"

        /**
         * A null pattern formats as "yyyy-MM-dd HH:mm:ss".
         */
        fun getDate(milis: Long, pattern: String? = null): String {
            // A new SimpleDateFormat is made on each call because that class is not thread-safe
            // when shared.
            return SimpleDateFormat(pattern ?: DEFAULT_PATTERN, Locale.getDefault()).format(Date(milis))
        }

        fun getDate(pattern: String? = null): String {
            return getDate(System.currentTimeMillis(), pattern)
        }

        /**
         * Start (00:00:00.000) of the local day that holds timeMillis, in milliseconds.
         */
        fun getZeroTime(timeMillis: Long): Long {
            // Calendar works in the default time zone, so a time of 10:30 local gives that same
            // day's 00:00 local. The result is recomputed from the cleared fields.
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timeMillis
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar.timeInMillis
        }

        /**
         * "mm:ss" under an hour, otherwise "HH:mm:ss"; e.g. 309 gives "05:09", 3725 gives "01:02:05".
         */
        fun secondToTime(time: Int): String {
            // Hours are not wrapped at 24, so 90000 gives "25:00:00". A negative input keeps its
            // sign: -5 gives "00:-5".
            val hour = time / 3600
            val minute = time % 3600 / 60
            val second = time % 60
            return if (hour > 0) String.format(Locale.ROOT, "%02d:%02d:%02d", hour, minute, second)
            else String.format(Locale.ROOT, "%02d:%02d", minute, second)
        }

        /**
         * Always "HH:mm:ss"; e.g. 309 gives "00:05:09".
         */
        fun secondToTimePoint(time: Int): String {
            // Hours are unbounded here as well, so 90000 gives "25:00:00".
            return String.format(Locale.ROOT, "%02d:%02d:%02d", time / 3600, time % 3600 / 60, time % 60)
        }
    }
}
