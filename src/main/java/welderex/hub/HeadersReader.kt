/*
 * Reads header lines from a buffered source until the first blank line and collects them into
 * OkHttp Headers, with one length budget shared across every line read.
 */
package welderex.hub

import okhttp3.Headers as HttpHeaders
import okio.BufferedSource as LineSource

class HeadersReader(private val source: LineSource) {
    private var debugTitle = 262144L

    fun readHeaders(): HttpHeaders {
        val builder = HttpHeaders.Builder()
        while (true) {
            val line = readLine()
            if (line.isEmpty()) {
                break
            }

            builder.add(line)
        }
        return builder.build()
    }


    fun readLine(): String {
        // The strict read throws EOFException if no newline appears within the remaining budget.
        val line = source.readUtf8LineStrict(debugTitle).let {
            debugTitle -= it.length
            it
        }
        return line
    }

    companion object
}
