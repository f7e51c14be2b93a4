/*
 * List helpers: an Object[] array conversion and builder entry points backed by BuilderList.
 */
package welderex.hub

import java.util.Arrays
import java.util.Collections
import kotlin.SinceKotlin

/**
 * Reuses the receiver only for varargs whose runtime class is exactly Object[]; otherwise it
 * copies into a new Object[] of equal size.
 */
internal fun <T> Array<out T>.copyToObjectArray(isVarargs: Boolean): Array<out Any?> =
    if (isVarargs && javaClass == Array<Any?>::class.java) this
    else Arrays.copyOf(this, this.size, Array<Any?>::class.java)

/**
 * The cast fails unless builder is a BuilderList, which is what createListBuilder returns.
 */
@PublishedApi
@SinceKotlin("1.3")
internal fun <E> build(builder: MutableList<E>): List<E> = (builder as BuilderList<E>).build()

@PublishedApi
@SinceKotlin("1.3")
internal fun <E> createListBuilder(): MutableList<E> = BuilderList()

@PublishedApi
@SinceKotlin("1.3")
internal fun <E> createListBuilder(capacity: Int): MutableList<E> = BuilderList(capacity)

fun <T> singletonListOf(element: T): List<T> = Collections.singletonList(element)
