package welderex.hub

import com.welderex.request.listener.WelderexRequestProgressListener
import java.io.ByteArrayOutputStream
import okhttp3.ResponseBody

/**
 * Reads a body to its end, reporting bytes read so far against the content length.
 */
internal class ProgressBodyReader(
    private val body: ResponseBody,
    private val listener: WelderexRequestProgressListener
) {
    fun bytes(): ByteArray {
        val total = body.contentLength()
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        var read = 0L
        body.byteStream().use { input ->
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                out.write(buffer, 0, n)
                read += n
                listener.onRequestProgress(read, total, false)
            }
        }
        listener.onRequestProgress(read, total, true)
        return out.toByteArray()
    }
}
