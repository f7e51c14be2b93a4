/*
 * Adapts a java.io.InputStream to the Source interface, copying bytes straight into the tail
 * segment of the sink Buffer.
 */
package welderex.hub

import java.io.IOException
import java.io.InputStream
import okio.Timeout

private open class InputStreamSource(private val source: InputStream, private val timeout: Timeout) : Source {
    @Throws(IOException::class)
    override fun read(sink: Buffer, byteCount: Long): Long {
        if (byteCount == 0L) return 0L
        require(byteCount >= 0L) { "byteCount < 0: $byteCount" }

        try {
            timeout.throwIfReached()
            val tail = sink.writableSegment(1)
            // 8192 为单个 Segment 的容量
            val maxToCopy = minOf(byteCount, (8192 - tail.limit).toLong()).toInt()
            val bytesRead = source.read(tail.data, tail.limit, maxToCopy)
            if (bytesRead == -1) {
                // At end of stream an empty tail segment is unlinked and recycled, so the buffer
                // holds no empty segment.
                if (tail.pos == tail.limit) {
                    sink.head = tail.pop()
                    SegmentPool.recycle(tail)
                }
                return -1
            }
            tail.limit += bytesRead
            sink.size += bytesRead
            return bytesRead.toLong()
        } catch (e: AssertionError) {
            if (isAndroidGetsocknameError(e)) throw IOException(e)
            throw e
        }
    }

    override fun close() = source.close()

    override fun timeout() = timeout

    override fun toString() = "source($source)"
}
