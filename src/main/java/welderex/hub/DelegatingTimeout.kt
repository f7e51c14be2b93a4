/*
 * Wraps an okio Timeout and forwards every overridden query and setter to a swappable delegate, so
 * the wrapper always reflects the timeout it currently points at.
 */
package welderex.hub

import java.io.IOException
import java.util.concurrent.TimeUnit
import okio.Timeout as IoTimeout

open class DelegatingTimeout(delegate: IoTimeout) : IoTimeout() {

    @get:JvmName("delegate")
    var delegate: IoTimeout = delegate
        private set

    /**
     * Setters return the delegate's result, not this wrapper, so chained calls continue on the
     * delegate.
     */
    override fun clearDeadline(): IoTimeout = delegate.clearDeadline()

    override fun clearTimeout(): IoTimeout = delegate.clearTimeout()

    override fun deadlineNanoTime(): Long = delegate.deadlineNanoTime()

    override fun deadlineNanoTime(deadlineNanoTime: Long): IoTimeout = delegate.deadlineNanoTime(deadlineNanoTime)

    override fun hasDeadline(): Boolean = delegate.hasDeadline()

    @Throws(IOException::class)
    override fun throwIfReached() {
        delegate.throwIfReached()
    }

    override fun timeout(timeout: Long, unit: TimeUnit): IoTimeout = delegate.timeout(timeout, unit)

    override fun timeoutNanos(): Long = delegate.timeoutNanos()

    /**
     * This is the only way to change delegate, since its setter is private; it returns this so
     * calls can be chained.
     */
    fun replaceDelegate(delegate: IoTimeout): DelegatingTimeout {
        this.delegate = delegate
        return this
    }
}
