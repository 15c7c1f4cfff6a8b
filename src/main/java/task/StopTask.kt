/*
 * Zeroes every velocity component, stops the given track's entry if there is one, and finishes at
 * once; an empty track is skipped.
 */
package task

import app.actions.ScriptAction

/** Stops the motion: the velocity drops to zero and the walk cycle on the track ends. */
class StopTask(private val track: Int) : ScriptAction() {
    override fun start() {
        script.motion.velocity.data.fill(0f)
        script.actor.trackEntries[track]?.stop()
        finish()
    }

    override fun label(): String = "stop($track)"
}
