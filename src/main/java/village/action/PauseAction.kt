/*
 * Stops track 0's entry if there is one, sets worldX from the anchor's value 0 and worldZ from its
 * value 1, and finishes in the same start.
 */
package village.action

import app.actions.ScriptAction
import geom.Point

/** Stands the actor still at the anchor (x, z): the walk cycle stops and it is put there. */
class PauseAction(private val anchor: Point) : ScriptAction() {
    override fun start() {
        val actor = script.actor
        actor.trackEntries[0]?.stop()
        actor.worldX = anchor.values[0]
        actor.worldZ = anchor.values[1]
        finish()
    }

    override fun label(): String = "pause($anchor)"
}
