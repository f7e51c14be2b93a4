@file:JvmName("PairFactory")

package welderex.hub

/**
 * The file's JvmName lets Java call this as PairFactory.of(a, b).
 */
fun <A, B> of(first: A, second: B) = Pair2(first, second)
