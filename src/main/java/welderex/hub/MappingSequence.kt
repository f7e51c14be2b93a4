/*
 * Lazily applies transformer to each element of the wrapped sequence as iteration reaches it, so
 * nothing runs until next is called. flatten passes the same source and transformer to
 * FlatteningSequence along with an iterator factory.
 */
package welderex.hub

class MappingSequence<T, R>(private val sequence: Sequence<T>, private val transformer: Function1<T, R>) : Sequence<R> {
    fun <E> flatten(iterator: (R) -> Iterator<E>): Sequence<E> {
        return FlatteningSequence(sequence, transformer, iterator)
    }

    override fun iterator(): Iterator<R> = object : Iterator<R> {
        val iterator = sequence.iterator()
        override fun next(): R {
            return transformer(iterator.next())
        }

        override fun hasNext(): Boolean {
            return iterator.hasNext()
        }
    }
}
