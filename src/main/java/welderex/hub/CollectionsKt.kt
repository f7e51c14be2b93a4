/*
 * Extension helpers for bulk adding, removing and retaining elements in mutable collections, plus
 * removeLast for lists. The bulk operations turn a plain Iterable into a Collection through
 * toCollection and then defer to the standard addAll, removeAll or retainAll. removeWhere instead
 * walks the receiver's own iterator through removeMatching.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package welderex.hub

import kotlin.ExperimentalStdlibApi
import kotlin.SinceKotlin
import kotlin.WasExperimental

/**
 * Removes each element whose predicate result equals matchValue through the iterator's remove, and
 * returns true if at least one element was removed.
 */
private fun <T> MutableIterable<T>.removeMatching(predicate: (T) -> Boolean, matchValue: Boolean): Boolean {
    var result = false
    val it = iterator()
    while (it.hasNext()) {
        if (predicate(it.next()) == matchValue) {
            it.remove()
            result = true
        }
    }
    return result
}

fun <T> MutableCollection<in T>.addAllFrom(elements: Iterable<T>): Boolean {
    // A Collection goes straight to addAll; any other Iterable is added item by item, and the
    // result is true if at least one add changed the receiver.
    if (elements is Collection<T>) return addAll(elements)
    var result: Boolean = false
    for (item: T in elements) {
        if (add(item)) result = true
    }
    return result
}

fun <T> MutableCollection<in T>.addAllArray(elements: Array<T>): Boolean = addAll(elements.asList())

fun <T> Iterable<T>.toCollection(): Collection<T> {
    // An existing Collection is returned as is, so no copy is made; any other Iterable is
    // materialised with toList.
    return if (this is Collection) this else toList()
}

fun <T> MutableIterable<T>.removeWhere(predicate: (T) -> Boolean): Boolean {
    return removeMatching(predicate, true)
}

fun <T> MutableCollection<in T>.removeAllElements(elements: Iterable<T>): Boolean = removeAll(elements.toCollection())

@SinceKotlin("1.4")
@WasExperimental(ExperimentalStdlibApi::class)
public fun <T> MutableList<T>.removeLast(): T =
    if (isEmpty())
        /**
         * On an empty list lastIndex is -1, so the check throws NoSuchElementException instead of
         * letting removeAt fail on index -1.
         */
        throw NoSuchElementException("List is empty.")
    else
        removeAt(lastIndex)

fun <T> MutableCollection<in T>.retainAllElements(elements: Iterable<T>): Boolean = retainAll(elements.toCollection())
