/*
 * Wraps Okio's socket, sink, source and input stream extensions in top-level functions whose JVM
 * names are fixed with JvmName, so callers reach Okio without importing its extensions.
 */
package welderex.hub

import java.io.IOException
import java.io.InputStream
import java.net.Socket
import okio.BufferedSink
import okio.BufferedSource
import okio.Sink
import okio.Source
import okio.buffer as okioBuffer
import okio.sink as okioSink
import okio.source as okioSource

@Throws(IOException::class)
fun socketSource(socket: Socket): Source = socket.okioSource()

@Throws(IOException::class)
fun socketSink(socket: Socket): Sink = socket.okioSink()

/**
 * True only for an AssertionError that has a cause and whose message contains the getsockname
 * failure text; a null message gives false.
 */
fun isAndroidGetsocknameError(e: AssertionError): Boolean =
    e.cause != null && e.message?.contains("getsockname failed") == true

@JvmName("buffer")
fun Sink.buffer(): BufferedSink = okioBuffer()
@JvmName("buffer")
fun Source.buffer(): BufferedSource = okioBuffer()

/** Returns a new source that reads from this stream. */
@JvmName("source")
fun InputStream.source(): Source = okioSource()
