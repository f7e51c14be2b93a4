/*
 * Declares a Sequence that can also skip its first n elements through its own drop.
 */
package welderex.hub

interface DroppableSequence<out T> : Sequence<T> {
    fun drop(n: Int): Sequence<T>
}
