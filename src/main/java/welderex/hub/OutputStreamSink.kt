/*
 * Adapts an OutputStream to the Sink interface by draining bytes from the head of a segmented
 * Buffer into the stream. Flush, close and timeout are passed straight to the wrapped stream and
 * timeout object.
 */
package welderex.hub

import java.io.OutputStream
import okio.Timeout

internal class OutputStreamSink(
    private val out: OutputStream,
    private val timeout: Timeout
) : Sink {

  override fun write(source: Buffer, byteCount: Long) {
    var remaining = byteCount
    checkOffsetAndCount(source.size, 0, remaining)
    while (remaining > 0) {
      // The timeout is checked before each segment is copied, so a write can stop partway after
      // earlier segments were already consumed.
      timeout.throwIfReached()
      val head = source.head!!
      // Copies at most the unread bytes of the head segment; for example, 10000 bytes remaining
      // with 8192 readable copies 8192 and loops for the rest.
      val toCopy = minOf(remaining, (head.limit - head.pos).toLong()).toInt()
      out.write(head.data, head.pos, toCopy)

      head.pos += toCopy
      remaining -= toCopy
      source.size -= toCopy

      // A fully drained segment is unlinked from the buffer and returned to SegmentPool for reuse.
      if (head.pos == head.limit) {
        source.head = head.pop()
        SegmentPool.recycle(head)
      }
    }
  }

  override fun flush() {
    out.flush()
  }

  override fun timeout() = timeout

  override fun close() {
    out.close()
  }

  override fun toString() = "sink($out)"
}
