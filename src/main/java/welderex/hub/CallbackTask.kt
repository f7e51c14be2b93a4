/*
 * Adapts a lambda into a Task2 whose runOnce invokes the block and always returns -1L.
 */
package welderex.hub

class CallbackTask(name: String, cancelable: Boolean, private val block: () -> Unit) : Task2(name, cancelable) {
    override fun runOnce(): Long {
        block.invoke()
        return -1L
    }
}
