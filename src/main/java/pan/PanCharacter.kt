/*
 * Wraps the pan spine under the name pan and keeps it hidden until resetState stops its clips and
 * shows it.
 */
package pan

import spine.SpineActor

/** The frying-pan character that shows at the house door; hidden until a scene shows it. */
class PanCharacter : SpineActor(rs.lib.mp.spine.SpineObject("pan")) {
    init {
        name = "pan"
        isVisible = false
    }

    /** Clears the clips and shows the character for a new scene. */
    fun resetState() {
        stopAnimation()
        isVisible = true
    }
}
