/*
 * Converts a map's entries into either a lazy sequence or an eager list of key-value pairs.
 */
package welderex.hub

fun <K, V> Map<out K, V>.asEntryIterable(): Sequence<Map.Entry<K, V>> = this.entries.asSequence()

fun <K, V> Map<out K, V>.toPairList(): List<Pair<K, V>> {
    if (size == 0) return emptyList()
    val iterator = entries.iterator()
    // Returns an empty list if the iterator has no entries, even when size reported a nonzero
    // count.
    if (!iterator.hasNext()) return emptyList()
    val first = iterator.next()
    // A map with exactly one entry gets a single-element list instead of the presized ArrayList.
    if (!iterator.hasNext()) return listOf(Pair(first.key, first.value))
    val result = ArrayList<Pair<K, V>>(size)
    result.add(Pair(first.key, first.value))
    do {
        val entry = iterator.next()
        result.add(Pair(entry.key, entry.value))
    } while (iterator.hasNext())
    return result
}
