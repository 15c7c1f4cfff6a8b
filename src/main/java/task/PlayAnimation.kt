/*
 * Starts a clip on track 0 of a chosen spine and keeps the action running until that clip's track
 * entry completes or is stopped. start picks the spine and stores the entry, and update checks it
 * every frame.
 */
package task

import app.actions.ScriptAction
import rs.lib.mp.pixi.Container
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.TrackEntry

/**
 * Plays a clip on track 0 of the spine named [spineName] in [view], or of the actor's own spine
 * when there is no name; done when it completes (a loop at once). [track] names the purpose.
 */
class PlayAnimation(
    private val spineName: String?,
    private val track: String,
    private val view: Container?,
    private val animation: String,
    private val loop: Boolean,
) : ScriptAction() {
    private var entry: TrackEntry? = null

    override fun start() {
        val named = spineName?.let { view?.getChildByNameOrNullRecursive(it) as? SpineObject }
        // No view, no such child, or a child that isn't a SpineObject all fall back to the actor's
        // spine; if the actor has none, this throws.
        val spine = named ?: checkNotNull(script.actor.spineObject) { "${script.actor}: no spine for $animation" }
        entry = spine.setAnimation(0, animation, loop)
        if (loop) finish()
    }

    override fun update(dt: Float) {
        super.update(dt)
        val e = entry
        if (e == null || e.isComplete || e.isStopped) finish()
    }

    override fun label(): String = "$track($animation)"
}
