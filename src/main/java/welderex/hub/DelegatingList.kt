package welderex.hub

/**
 * A [MutableList] view over [delegate] whose indices are translated through [forAccess]
 * and [forAdd] before being passed on.
 */
internal class DelegatingList<T>(private val delegate: MutableList<T>) :
    AbstractMutableList<T>() {

    override fun add(index: Int, element: T) {
        // Insertion maps its index through forAdd, while reads, writes and removals use forAccess,
        // so the two translations can differ.
        delegate.add(forAdd(index), element)
    }

    override fun removeAt(index: Int): T = delegate.removeAt(forAccess(index))

    public override fun get(index: Int): T = delegate.get(forAccess(index))

    public override fun set(index: Int, element: T): T = delegate.set(
        forAccess(index),
        element)

    /**
     * Size is the delegate's own and is not translated.
     */
    public override val size: Int get() = delegate.size

    override fun clear() = delegate.clear()
}
