/*
 * Exposes any array as an Iterator by wrapping it in ArrayIterator.
 */
package welderex.hub

fun <T> iteratorOf(array: Array<T>): Iterator<T> = ArrayIterator(array)
