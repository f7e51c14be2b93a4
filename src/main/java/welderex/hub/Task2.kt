package welderex.hub

import okhttp3.internal.concurrent.TaskQueue

abstract class Task2(val name: String, cancelable: Boolean = true) {

    val isCancelable = cancelable

    /** Time of the next scheduled run, or -1 if none. */
    var scheduledAt: Long = -1L

    /** The queue this task belongs to; a task may join only one queue. */
    var queue: TaskQueue? = null
        set(queue) {
            if (queue === field) return
            check(field == null) { "task is in multiple queues" }
            field = queue
        }

    abstract fun runOnce(): Long

    override fun toString() = name
}
