/*
 * Sets out the direction codes and helpers for sign, opposite, level-change check and name.
 */
package common

/** Walk directions: 1 right, 2 left (the facing ones), 3 up (toward the backyard), 4 down (toward the road). */
object Directions {
    const val RIGHT = 1
    const val LEFT = 2
    const val UP = 3
    const val DOWN = 4

    /** The direction's index: the direction itself. */
    @JvmStatic
    fun index(d: Int): Int = d

    /** +1 for right, -1 for left, 0 otherwise. */
    @JvmStatic
    fun sign(d: Int): Int = when (d) {
        // Up and down have sign 0, so they give no x movement.
        RIGHT -> 1
        LEFT -> -1
        else -> 0
    }

    @JvmStatic
    fun opposite(d: Int): Int = when (d) {
        RIGHT -> LEFT
        LEFT -> RIGHT
        UP -> DOWN
        DOWN -> UP
        else -> d
    }

    /** True for a level change: up or down. */
    @JvmStatic
    fun isValid(d: Int): Boolean = d == UP || d == DOWN

    @JvmStatic
    fun nameOf(d: Int): String = when (d) {
        RIGHT -> "right"
        LEFT -> "left"
        UP -> "up"
        DOWN -> "down"
        else -> "none($d)"
    }
}
