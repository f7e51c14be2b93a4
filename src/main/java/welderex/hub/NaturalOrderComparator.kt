/*
 * Orders Comparables by their own compareTo; reversed hands back ReverseOrderComparator.
 */
package welderex.hub

internal object NaturalOrderComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = a.compareTo(b)
    override fun reversed(): Comparator<Comparable<Any>> = ReverseOrderComparator
}
