/*
 * Collects usage counters in one JSON object guarded by the instance lock and uploads them with
 * flush. onEvent appends the value to the key to name a counter, putLong overwrites a value, and
 * the page-duration calls add up foreground milliseconds that commitPageDuration moves into
 * app_duration.
 */
package welderex.hub

import android.os.SystemClock
import com.welderex.framework.api.WelderexAppJsonApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.repo.network.pojo.AppBaseRequestBean
import com.welderex.log.api.WelderexLogApi
import org.json.JSONObject

/**
 * Counts events and values locally; flush() sends them to the log server and clears them.
 */
class EventTracker private constructor() {
    private val events = JSONObject()
    private var pageStart = 0L
    private var pageDuration = 0L

    @Synchronized
    fun onEvent(key: String, value: String = "") {
        val name = key + value
        events.put(name, events.optLong(name) + 1)
    }

    @Synchronized
    fun putLong(key: String, value: Long) {
        events.put(key, value)
    }

    @Synchronized
    fun startPageDuration() {
        pageStart = SystemClock.elapsedRealtime()
    }

    @Synchronized
    fun stopPageDuration() {
        // pageStart 0 means no page is being timed, so a stop without a start adds nothing.
        if (pageStart > 0) pageDuration += SystemClock.elapsedRealtime() - pageStart
        pageStart = 0
    }

    /** The foreground time gathered so far becomes the event "app_duration" (seconds). */
    @Synchronized
    fun commitPageDuration() {
        // Integer division keeps whole seconds: 2500 ms adds 2, and the remaining 500 ms are not
        // carried over since pageDuration is reset.
        if (pageDuration > 0) events.put("app_duration", events.optLong("app_duration") + pageDuration / 1000)
        pageDuration = 0
    }

    /** Sent events are dropped only when the server answers state 1. */
    fun flush() {
        val data = synchronized(this) {
            if (events.length() == 0) return
            // A copy is sent so the request runs outside the lock while events keep counting.
            JSONObject(events.toString())
        }
        val answer = WelderexAppRequestApi.stringRequest("log.", "event.php?") { it.put("events", data) }
        val ok = WelderexAppJsonApi.fromJson<AppBaseRequestBean>(answer)?.state == 1
        if (ok) synchronized(this) {
            data.keys().forEach {
                // Only the sent amounts are subtracted, so counts added during the upload remain:
                // sent 3, now 5, leaves 2.
                val left = events.optLong(it) - data.optLong(it)
                if (left > 0) events.put(it, left) else events.remove(it)
            }
        }
        WelderexLogApi.nLog("EventTracker->flush() events=${data.length()} ok=$ok")
    }

    companion object {
        private val tracker by lazy { EventTracker() }

        fun getInstance() = tracker
    }
}
