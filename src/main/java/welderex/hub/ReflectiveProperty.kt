/*
 * A receiver-less mutable property reference whose get and set invoke the reflected getter and
 * setter through call.
 */
package welderex.hub

import kotlin.SinceKotlin
import kotlin.jvm.internal.CallableReference
import kotlin.jvm.internal.MutablePropertyReference0

open class ReflectiveProperty @SinceKotlin("1.4") constructor(g: Class<*>, n: String, s: String, f: Int) : MutablePropertyReference0(CallableReference.NO_RECEIVER, g, n, s, f) {
    override fun get(): Any? = getter.call()
    override fun set(v: Any?) { setter.call(v) }
}
