/*
 * Replaces whatever plays on track 0 with a looping walk clip and finishes in the same start, so
 * it never waits.
 */
package task

import app.actions.ScriptAction

/** Sets the walk cycle the actor moves with ("walk", "run"): loops "<name>/0" on track 0. */
class SetMotionTask(private val name: String) : ScriptAction() {
    override fun start() {
        script.animationState().setAnimation(0, "$name/0", true)
        finish()
    }

    override fun label(): String = "motion($name)"
}
