/*
 * Declares an open private subclass of Kotlin's ReflectionFactory that adds no members.
 */
package welderex.hub

import kotlin.jvm.internal.ReflectionFactory

private open class ReflectionFactoryImpl2 : ReflectionFactory()
