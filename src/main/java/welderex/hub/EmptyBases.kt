package welderex.hub

/*
 * The bases of the hub's empty marker types (ByteStreamTrait/BaseInterface, DelegatingListBase,
 * Facade, Fallback): their callers use no member of them, so they declare none.
 */

interface ParentInterface

internal open class ListBase

internal open class BaseFacade

internal open class BaseFallback
