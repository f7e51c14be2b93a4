package welderex.hub

import kotlin.SinceKotlin

/**
 * Returns a new array of the given [size], filled with `null`,
 * whose component type is the same as that of [reference].
 */
fun <T> newArrayOfSameType(reference: Array<T>, size: Int): Array<T> {
    // The cast holds because the component type comes from reference. Every element starts as
    // null.
    @Suppress("UNCHECKED_CAST")
    return java.lang.reflect.Array.newInstance(reference.javaClass.componentType, size) as Array<T>
}

@SinceKotlin("1.3")
@PublishedApi
internal fun checkToIndex(toIndex: Int, size: Int) {
    // toIndex equal to size passes, since it is an exclusive end.
    if (toIndex > size) throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
}
