/*
 * Declares an open, internal Segment subclass that adds no members.
 */
package welderex.hub

internal open class PooledSegment : Segment()
