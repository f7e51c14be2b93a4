package welderex.hub

/**
 * A sequence that returns values from the underlying [sequence] as long as they match the [predicate].
 * Iteration stops at the first element that does not match.
 *
 * @param T the type of elements contained by the sequence.
 * @property sequence the underlying sequence of elements.
 * @property predicate the predicate an element must satisfy for iteration to go on.
 */
class FilteringSequence<T>(
        private val sequence: Sequence<T>,
        private val predicate: (T) -> Boolean
) : Sequence<T> {
    override fun iterator(): Iterator<T> {
        return object : Iterator<T> {
            private val iterator: Iterator<T> = sequence.iterator()
            /**
             * The cached lookahead lets repeated hasNext() calls pull at most one element from the
             * underlying iterator.
             */
            private var nextState: Int = -1 // -1 for unknown, 0 for done, 1 for continue
            private var nextItem: T? = null
            private fun calculateNext() {
                if (iterator.hasNext()) {
                    val item = iterator.next()
                    if (predicate(item)) {
                        nextItem = item
                        nextState = 1
                        return
                    }
                }
                // State 0 is never recomputed, so the first failing element ends iteration for
                // good, even if later elements would match.
                nextState = 0
            }
            override fun next(): T {
                if (nextState == -1)
                    calculateNext()
                if (nextState == 0)
                    throw NoSuchElementException()
                val result = nextItem
                // Clearing the slot keeps the iterator from holding a reference to an element it
                // already returned.
                nextItem = null
                nextState = -1
                // The cast is needed because T may be nullable, so a null nextItem can be a real
                // element.
                @Suppress("UNCHECKED_CAST")
                return result as T
            }

            override fun hasNext(): Boolean {
                if (nextState == -1)
                    calculateNext()
                return nextState == 1
            }
        }
    }
}
