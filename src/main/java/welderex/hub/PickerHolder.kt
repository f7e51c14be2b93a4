package welderex.hub

/** Carries a value out of a lambda. */
class PickerHolder<T>(var value: T? = null)
