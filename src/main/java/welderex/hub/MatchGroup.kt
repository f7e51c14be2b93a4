package welderex.hub

/**
 * As a data class, equality compares both value and range.
 */
public data class MatchGroup(val value: String, val range: IndexRange)
