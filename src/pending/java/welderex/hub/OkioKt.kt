package welderex.hub

import java.io.IOException
import java.io.InputStream
import java.net.Socket

@Throws(IOException::class)
fun socketSource(socket: Socket): Source = JvmOkio.source(socket)

@Throws(IOException::class)
fun socketSink(socket: Socket): Sink = JvmOkio.sink(socket)

fun isAndroidGetsocknameError(e: AssertionError): Boolean = JvmOkio.isAndroidGetsocknameError(e)

/**
 * Both extensions share the JVM name "buffer". Their receiver types differ, so the JVM signatures
 * do not clash.
 */
@JvmName("buffer")
fun Sink.buffer(): BufferedSink = OkioBuffers.buffer(this)
@JvmName("buffer")
fun Source.buffer(): BufferedSource = OkioBuffers.buffer(this)

/** Returns a new source that reads from this stream. */
@JvmName("source")
fun InputStream.source(): Source = JvmOkio.source(this)
