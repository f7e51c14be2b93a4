/*
 * Opens BaseFallback for subclassing inside the module without adding members.
 */
package welderex.hub

internal open class Fallback : BaseFallback()
