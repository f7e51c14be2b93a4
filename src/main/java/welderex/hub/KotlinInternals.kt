/*
 * Supplies helpers for reversed list views, long progressions, random sources, flattened sequences
 * and reverse ordering. ProgressionUtils finds the last value a stepped range really reaches, and
 * LongStepIterator uses that value as its stop point.
 */
package welderex.hub

import java.util.Collections

/*
 * Pieces of Kotlin's standard library that it keeps internal or private (the list builder, the
 * reversed-view index maps, the progression and random helpers, the flattening sequence, the
 * reverse-order comparator): only what the hub's copies of its classes call.
 */

internal class BuilderList<E>(initialCapacity: Int = 10) : ArrayList<E>(initialCapacity) {
    fun build(): List<E> = Collections.unmodifiableList(this)
}

/**
 * Mirrors an index onto the backing list: for size 5, index 0 maps to 4 and 4 maps to 0; indexes
 * outside 0..lastIndex throw.
 */
internal fun List<*>.forAccess(index: Int): Int =
    if (index in 0..lastIndex) lastIndex - index
    else throw IndexOutOfBoundsException("Element index $index must be in range [${0..lastIndex}].")

internal fun List<*>.forAdd(index: Int): Int =
    if (index in 0..size) size - index
    else throw IndexOutOfBoundsException("Position index $index must be in range [${0..size}].")

internal object ProgressionUtils {
    private fun mod(a: Long, b: Long): Long {
        val mod = a % b
        return if (mod >= 0) mod else mod + b
    }

    private fun differenceModulo(a: Long, b: Long, c: Long): Long = mod(mod(a, c) - mod(b, c), c)

    fun lastElement(start: Long, end: Long, step: Long): Long = when {
        // Example: start 1, end 11, step 3 gives (11 mod 3 - 1 mod 3) mod 3 = 1, so the last
        // element is 10, matching 1, 4, 7, 10.
        step > 0 -> if (start >= end) end else end - differenceModulo(end, start, step)
        // Descending mirrors it: start 10, end 1, step -4 gives (2 - 1) mod 4 = 1, last element 2,
        // matching 10, 6, 2.
        step < 0 -> if (start <= end) end else end + differenceModulo(start, end, -step)
        else -> throw IllegalArgumentException("Step is zero.")
    }
}

internal class LongStepIterator(first: Long, last: Long, private val step: Long) : LongIterator() {
    private val finalElement = last
    /**
     * last must be a reachable element, as lastElement gives, since nextLong stops only on
     * equality; an empty range starts with hasNext false.
     */
    private var hasNext = if (step > 0) first <= last else first >= last
    private var next = if (hasNext) first else finalElement

    override fun hasNext(): Boolean = hasNext

    override fun nextLong(): Long {
        val value = next
        if (value == finalElement) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        } else {
            next += step
        }
        return value
    }
}

internal object RandomUtils {
    fun checkRange(from: Int, until: Int) = require(until > from) { "Random range is empty: [$from, $until)." }

    fun checkRange(from: Long, until: Long) = require(until > from) { "Random range is empty: [$from, $until)." }

    fun log2(value: Int): Int = 31 - Integer.numberOfLeadingZeros(value)
}

internal object Platform {
    fun defaultRandom(): RandomSource = object : RandomSource() {
        private val impl = java.util.Random()
        // ushr keeps the top bitCount bits; the mask is all ones for bitCount above 0 and zero for
        // 0, where the JVM would treat a shift by 32 as no shift.
        override fun nextBits(bitCount: Int): Int = impl.nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
        override fun nextInt(): Int = impl.nextInt()
        override fun nextInt(until: Int): Int = impl.nextInt(until)
        override fun nextLong(): Long = impl.nextLong()
    }
}

internal class FlatteningSequence<T, R, E>(
    private val sequence: Sequence<T>,
    private val transformer: (T) -> R,
    private val toIterator: (R) -> Iterator<E>
) : Sequence<E> {
    override fun iterator(): Iterator<E> = object : Iterator<E> {
        val outer = sequence.iterator()
        var inner: Iterator<E>? = null

        private fun ensureInner(): Boolean {
            // Skips inner iterators that are empty, so an element that flattens to nothing adds no
            // values.
            while (inner?.hasNext() != true) {
                if (!outer.hasNext()) return false
                inner = toIterator(transformer(outer.next()))
            }
            return true
        }

        override fun hasNext(): Boolean = ensureInner()

        override fun next(): E {
            if (!ensureInner()) throw NoSuchElementException()
            return inner!!.next()
        }
    }
}

internal object ReverseOrderComparator : Comparator<Comparable<Any>> {
    /**
     * Swapping the arguments reverses natural order; reversed hands back NaturalOrderComparator.
     */
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = b.compareTo(a)
    override fun reversed(): Comparator<Comparable<Any>> = NaturalOrderComparator
}
