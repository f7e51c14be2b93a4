/*
 * Walks an array front to back with one cursor that next advances and hasNext checks against the
 * size.
 */
package welderex.hub

/**
 * An iterator over an array.
 */
internal class ArrayIterator<T>(private val array: Array<out T>) : Iterator<T> {
    private var index = 0

    final override fun hasNext(): Boolean = index < array.size

    final override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undo the failed post-increment so hasNext stays false.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
