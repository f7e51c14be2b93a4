/*
 * Open subclass of ListBase that declares no members of its own.
 */
package welderex.hub

@Suppress("unused")
internal open class DelegatingListBase : ListBase()
