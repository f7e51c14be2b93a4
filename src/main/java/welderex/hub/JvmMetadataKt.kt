/*
 * Holds a private lock object and the Metadata annotation class for this file.
 */
package welderex.hub

private val lock = Any()
private val metadataClass: Class<Metadata> = Metadata::class.java
