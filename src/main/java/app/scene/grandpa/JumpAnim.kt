/*
 * Queues winter/ plus the jump mode count times at start, by default winter/jump once, then calls
 * finish() on the first frame that reaches onUpdate. Set count and mode before start.
 */
package app.scene.grandpa

import app.village.VillageScript

/** Grandpa jumps: the jump mode's clip, count times; then it ends. */
class JumpAnim : VillageScript("jump_anim") {
    private var count = 1
    private var jumpMode = "jump"

    fun setCount(n: Int) {
        count = n
    }

    fun setJumpMode(mode: String) {
        jumpMode = mode
    }

    override fun onStart() {
        repeat(count) { playAnimation("winter/$jumpMode") }
    }

    override fun onUpdate() {
        finish()
    }
}
