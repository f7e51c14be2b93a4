/*
 * Declares an empty internal RuntimeException subclass marked @PublishedApi for use in public
 * inline code.
 */
package welderex.hub

import kotlin.PublishedApi
import kotlin.SinceKotlin

@PublishedApi
@SinceKotlin("1.4")
internal class StubRuntimeException : RuntimeException()
