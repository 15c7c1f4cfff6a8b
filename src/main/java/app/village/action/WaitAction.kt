/*
 * Finishes once enough frame time has built up. Frame time dt is read as seconds and turned into
 * milliseconds.
 */
package app.village.action

import app.actions.ScriptAction

/** Done after ms milliseconds of frames. */
class WaitAction(private val ms: Long) : ScriptAction() {
    private var elapsed = 0f

    override fun start() {
        // Reset on each start, so a reused action waits its full time again.
        elapsed = 0f
        if (ms <= 0) finish()
    }

    override fun update(dt: Float) {
        super.update(dt)
        elapsed += dt * 1000f
        // For example, ms 500 at 16 ms per frame finishes on the 32nd frame, at 512.
        if (elapsed >= ms) finish()
    }

    override fun label(): String = "wait($ms)"
}
