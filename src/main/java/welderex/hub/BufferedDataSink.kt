/*
 * Declares a write-side contract that is both an okio Sink and a java.nio WritableByteChannel,
 * exposing its buffer alongside typed writers. Every writer and both emit methods return
 * BufferedDataSink, so calls can be chained; only flush returns nothing. The @Throws annotations
 * let Java callers see the IOException each method may raise.
 */
package welderex.hub

import java.io.IOException
import okio.Buffer as DataBuffer
import okio.ByteString
import okio.Sink as DataSink
import java.nio.channels.WritableByteChannel

interface BufferedDataSink : DataSink, WritableByteChannel {

    val buffer: DataBuffer

    @Throws(IOException::class)
    fun write(source: ByteArray, offset: Int, byteCount: Int): BufferedDataSink

    @Throws(IOException::class)
    fun writeUtf8Range(string: String, beginIndex: Int, endIndex: Int): BufferedDataSink

    @Throws(IOException::class)
    fun writeDecimalLong(v: Long): BufferedDataSink

    @Throws(IOException::class)
    fun writeBytes(source: ByteArray): BufferedDataSink

    @Throws(IOException::class)
    fun writeLong(v: Long): BufferedDataSink

    @Throws(IOException::class)
    fun emit(): BufferedDataSink

    /**
     * writeShort and writeByte take an Int rather than a Short or Byte, so callers pass widened
     * values.
     */
    @Throws(IOException::class)
    fun writeShort(s: Int): BufferedDataSink

    @Throws(IOException::class)
    override fun flush()

    @Throws(IOException::class)
    fun writeInt(i: Int): BufferedDataSink

    @Throws(IOException::class)
    fun writeByte(b: Int): BufferedDataSink

    @Throws(IOException::class)
    fun writeByteString(byteString: ByteString): BufferedDataSink

    @Throws(IOException::class)
    fun emitCompleteSegments(): BufferedDataSink

    @Throws(IOException::class)
    fun writeUtf8(string: String): BufferedDataSink
}
