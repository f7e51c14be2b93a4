/*
 * Iterates longs from start by step; init rejects a zero step or Long.MIN_VALUE before last is
 * recomputed through ProgressionUtils.lastElement.
 */
package welderex.hub

public open class LongProgression(start: Long, last: Long, private val step: Long) : Iterable<Long> {
    init {
        if (step == 0L) throw IllegalArgumentException("Step must be non-zero.")
        if (step == Long.MIN_VALUE) throw IllegalArgumentException("Step must be greater than Long.MIN_VALUE to avoid overflow on negation.")
    }
    public val first = start
    public val last = ProgressionUtils.lastElement(start, last, step)

    /**
     * Each call returns a fresh iterator over the same bounds.
     */
    public override fun iterator(): LongIterator = LongStepIterator(first, last, step)

    public companion object
}
