/*
 * Pairs a matched substring with its index range; equality compares both.
 */
package welderex.hub

import kotlin.ranges.IntRange as IndexRange

public data class MatchGroup(val value: String, val range: IndexRange)
