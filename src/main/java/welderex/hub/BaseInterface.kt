/*
 * Declares BaseInterface as a member-less subtype of ParentInterface.
 */
package welderex.hub

interface BaseInterface : ParentInterface
