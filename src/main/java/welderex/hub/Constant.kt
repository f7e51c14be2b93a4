/*
 * Holds a single shared integer constant, 150, with no other logic.
 */
package welderex.hub

object Constant {
    const val MAIN_NUMBER_150 = 150
}
