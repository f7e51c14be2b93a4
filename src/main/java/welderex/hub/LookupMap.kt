/*
 * A mutable map with an extra lookup that returns V for a key.
 */
package welderex.hub

internal interface LookupMap<K, V> : MutableMap<K, V> {
    fun lookup(key: K): V
}
