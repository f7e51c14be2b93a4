/*
 * An empty interface with no members to implement.
 */
package welderex.hub

interface MarkerInterface {
}
