/*
 * Plays a non-looping clip on track 0 that turns the animal to the wanted pose, and advances the
 * track itself on each update. The pose is recorded only in finish, so while the clip plays the
 * animal still reports the old pose.
 */
package village

import app.actions.ScriptAction
import village.animal.Animal
import village.animal.AnimalPose

/** Brings the animal into the pose: plays the sit-down or stand-up clip, then the pose holds. */
class PoseAction(private val pose: AnimalPose) : ScriptAction() {
    private val animal get() = script.actor as Animal

    override fun start() {
        // Already in the pose: no clip plays, and the action is done at once.
        if (animal.pose == pose) {
            finish()
            return
        }
        script.animationState().setAnimation(0, if (pose == AnimalPose.SIT) "sit/start" else "sit/end", false)
    }

    override fun update(dt: Float) {
        super.update(dt)
        advanceTrack(0, dt)
    }

    override fun finish() {
        if (hasScript) animal.pose = pose
        super.finish()
    }

    override fun label(): String = "pose($pose)"
}
