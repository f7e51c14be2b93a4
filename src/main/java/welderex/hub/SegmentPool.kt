/*
 * Keeps lock-free stacks of reusable segments, with one stack per bucket and the bucket chosen by
 * thread id. recycle pushes onto the calling thread's bucket and take pops from it. Each head's
 * limit holds the running byte count of its stack.
 */
package welderex.hub

import java.util.concurrent.atomic.AtomicReference

object SegmentPool {
    private val maxSize = 64 * 1024

    // Placeholder head that marks a bucket as in use by take().
    private val empty = Segment(ByteArray(0), 0, 0, shared = false, owner = false)

    /**
     * Rounds down to a power of two so the thread-id mask works: 4 processors give 7, hence 4
     * buckets.
     */
    private val bucketCount: Int = Integer.highestOneBit(Runtime.getRuntime().availableProcessors() * 2 - 1)
    private val buckets = Array(bucketCount) { AtomicReference<Segment?>() }

    private fun bucketForThread(): AtomicReference<Segment?> {
        val index = Thread.currentThread().id and (bucketCount - 1L)
        return buckets[index.toInt()]
    }

    @JvmStatic
    fun recycle(segment: Segment) {
        require(segment.next == null && segment.prev == null)
        if (segment.shared) return

        val bucket = bucketForThread()
        val oldHead = bucket.get()

        if (oldHead === empty) return
        val oldHeadByteCount = oldHead?.limit ?: 0
        if (oldHeadByteCount >= maxSize) return

        segment.next = oldHead
        segment.pos = 0
        // Each push adds 8192, so a bucket holds at most eight segments; the ninth sees 65536 and
        // is dropped.
        segment.limit = oldHeadByteCount + 8192
        if (!bucket.compareAndSet(oldHead, segment)) {
            segment.next = null
        }
    }

    @JvmStatic
    fun take(): Segment {
        val bucket = bucketForThread()
        // The placeholder claims the bucket. A concurrent take that finds it allocates a new
        // segment, and recycle skips the bucket until the real head is restored.
        val first = bucket.getAndSet(empty)
        when (first) {
            empty -> return Segment()
            null -> {
                bucket.set(null)
                return Segment()
            }
        }

        val next = first.next
        bucket.set(next)
        first.next = null
        first.limit = 0
        return first
    }
}
