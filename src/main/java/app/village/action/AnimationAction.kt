/*
 * Starts a clip on track 0 and advances that track each frame while the action runs.
 */
package app.village.action

import app.actions.ScriptAction

/** Plays a clip on track 0; done when it completes, or at once for a loop, which plays on. */
open class AnimationAction(val name: String, val loop: Boolean = false) : ScriptAction() {
    override fun start() {
        script.animationState().setAnimation(0, name, loop)
        // A looping clip never completes, so the script moves on right away while the clip keeps
        // playing.
        if (loop) finish()
    }

    override fun update(dt: Float) {
        super.update(dt)
        advanceTrack(0, dt)
    }

    override fun label(): String = "anim($name)"
}
