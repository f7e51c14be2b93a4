/*
 * Declares an open, module-internal subclass of BaseFacade that adds no members.
 */
package welderex.hub

internal open class Facade : BaseFacade()
