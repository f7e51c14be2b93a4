/*
 * Declares a constant false enabled flag and four thread-local DecimalFormat slots.
 */
package welderex.hub

import java.text.DecimalFormat

val enabled: Boolean = false
private val formatters: Array<ThreadLocal<DecimalFormat>> = Array(4) { ThreadLocal() }
