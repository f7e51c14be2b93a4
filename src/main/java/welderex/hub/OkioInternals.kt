/*
 * Defines a circular doubly linked list of byte segments and a buffer that grows it. A segment's
 * readable bytes lie between pos and limit. push and pop splice a segment in or out next to
 * another. writableSegment returns the tail if it can take the requested bytes, else pushes a
 * pooled segment after it.
 */
package welderex.hub

import java.io.Closeable
import java.io.Flushable
import okio.Timeout

/*
 * Okio's segment list, which okio keeps internal (Segment, the Buffer's head/size/writableSegment,
 * Source/Sink over that Buffer, checkOffsetAndCount): only the members the hub's stream adapters use.
 */

open class Segment {
    @JvmField val data: ByteArray
    @JvmField var pos = 0
    @JvmField var limit = 0
    @JvmField var shared = false
    @JvmField var owner = false
    @JvmField var next: Segment? = null
    @JvmField var prev: Segment? = null

    constructor() {
        data = ByteArray(SIZE)
        owner = true
    }

    constructor(data: ByteArray, pos: Int, limit: Int, shared: Boolean, owner: Boolean) {
        this.data = data
        this.pos = pos
        this.limit = limit
        this.shared = shared
        this.owner = owner
    }

    fun pop(): Segment? {
        // A segment whose next is itself is alone in its ring, so removing it returns null.
        val result = if (next !== this) next else null
        prev!!.next = next
        next!!.prev = prev
        next = null
        prev = null
        return result
    }

    fun push(segment: Segment): Segment {
        segment.prev = this
        segment.next = next
        next!!.prev = segment
        next = segment
        return segment
    }

    companion object {
        const val SIZE = 8192
    }
}

class Buffer {
    var head: Segment? = null
    var size = 0L

    fun writableSegment(minimumCapacity: Int): Segment {
        require(minimumCapacity >= 1 && minimumCapacity <= Segment.SIZE) { "unexpected capacity" }
        val first = head ?: return SegmentPool.take().also { head = it; it.prev = it; it.next = it }
        var tail = first.prev!!
        // A tail at limit 8000 cannot take 200 more bytes within 8192, so a new segment is pushed;
        // a tail with owner false is never written into.
        if (tail.limit + minimumCapacity > Segment.SIZE || !tail.owner) tail = tail.push(SegmentPool.take())
        return tail
    }
}

interface Source : Closeable {
    fun read(sink: Buffer, byteCount: Long): Long
    fun timeout(): Timeout
}

interface Sink : Closeable, Flushable {
    fun write(source: Buffer, byteCount: Long)
    fun timeout(): Timeout
}

internal fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
    // OR keeps the sign bit, so (offset or byteCount) is negative exactly when either one is,
    // testing both at once.
    if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}
