package welderex.hub

/**
 * This adds nothing to ReflectionFactoryBase. It is open, so it can be subclassed within this
 * file.
 */
private open class ReflectionFactoryImpl2 : ReflectionFactoryBase()
