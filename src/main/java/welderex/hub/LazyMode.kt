package welderex.hub

/**
 * An enum to configure laziness of the [Lazy] instance.
 */
public enum class LazyMode() {
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes the ordinal values.
     */
    SYNCHRONIZED,

    PUBLICATION,

    NONE
}
