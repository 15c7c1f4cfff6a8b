/*
 * Walks the actor exactly onto a landmark, with no offset.
 */
package app.village.action

import geom.Point

/** Does something with a landmark by id; MOVE walks the actor to it, facing it. */
class ObjectAction(private val id: Int, private val mode: Mode) : GoToLocationAction(id, Point()) {
    enum class Mode {
        MOVE,
    }

    init {
        // Set at construction, so the walk ends on the landmark itself and gets no random jitter.
        setExact(true)
    }

    override fun label(): String = "object($id, $mode)"
}
