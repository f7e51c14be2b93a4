/*
 * Exposes Kotlin Pair creation to Java as the static PairFactory.of.
 */
@file:JvmName("PairFactory")

package welderex.hub

import kotlin.Pair as Pair2

fun <A, B> of(first: A, second: B) = Pair2(first, second)
