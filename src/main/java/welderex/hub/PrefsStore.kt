package welderex.hub

/**
 * String entries of the hub key-value store (see PropertyDelegate).
 */
object PrefsStore {
    fun read(key: String): String = PropertyDelegate.hubPreference().getString(key, "") ?: ""

    fun write(key: String, value: String) = PropertyDelegate.put(key, value)
}
