/*
 * Declares nothing of its own and only extends BaseInterface.
 */
package welderex.hub

interface ByteStreamTrait : BaseInterface
