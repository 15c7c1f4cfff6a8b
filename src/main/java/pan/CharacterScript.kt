/*
 * Side characters fill doStart with setDelay and runAnimation calls, which map to waitFor and
 * playAnimation. The actor is hidden when the script finishes.
 */
package pan

import app.village.VillageScript

/** A side character's scene: [doStart] queues its delay and clips; [finish] ends it after them. */
open class CharacterScript(name: String) : VillageScript(name) {
    override fun onStart() = doStart()

    protected open fun doStart() {}

    /** Waits ms before the clips queued after it. */
    fun setDelay(ms: Long) = waitFor(ms)

    fun runAnimation(name: String) = playAnimation(name)

    /** The character leaves the scene with its script. */
    override fun onFinish() {
        actor.isVisible = false
    }
}
