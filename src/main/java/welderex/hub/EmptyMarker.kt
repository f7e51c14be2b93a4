/*
 * A singleton with no members; only its identity carries meaning.
 */
package welderex.hub

internal object EmptyMarker
