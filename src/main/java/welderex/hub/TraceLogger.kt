@file:JvmName("TraceLogger")

package welderex.hub

import okhttp3.internal.concurrent.TaskQueue
import okhttp3.internal.concurrent.TaskRunner

/**
 * Formats a duration in nanoseconds as a fixed-width string suitable for logging.
 */
fun formatDuration(ns: Long): String {
    // Thresholds sit at 999_500 so a value that would round up to 1000 moves to the next unit.
    // Example: 1_234_567 ns gives (1_234_567 + 500_000) / 1_000_000 = 1, printed as "  1 ms".
    return when {
        ns <= -(999_500 * 1000) -> ((ns - 500000000) / 1000000000).toString() + " s "
        ns <= -(999_500) -> ((ns - 500000) / 1000000).toString() + " ms"
        // Integer division truncates toward zero, so negatives subtract half a unit to round away
        // from zero: -1_500 ns gives -2 µs.
        ns <= 0 -> ((ns - 500) / 1000).toString() + " \u00b5s"
        ns < 999_500 -> ((ns + 500) / 1000).toString() + " \u00b5s"
        ns < 999_500 * 1000 -> ((ns + 500000) / 1000000).toString() + " ms"
        else -> ((ns + 500000000) / 1000000000).toString() + " s "
    }.run { String.format("%6s", this) }
}

/**
 * Logs [message] for [task] on [queue] at FINE level.
 */
fun log(
    task: Task2,
    queue: TaskQueue,
    message: String) {
    logLine(task, queue, message)
}

/**
 * Writes one line made of the queue prefix, the padded [message] and the task name.
 */
private fun logLine(
    task: Task2,
    queue: TaskQueue,
    message: String) {
    val lgr = TaskRunner.logger
    val startTime = queue.toString()
    // Left-aligned to 22 characters so task names line up; longer messages are not cut.
    val laneString = String.format(
        "%-22s",
        message
    )
    val statusString = ": " + task.name
    lgr.fine(startTime + " " + laneString + statusString)
}
