/*
 * Queues winter/ plus the run mode count times at start, by default winter/run_through once, then
 * calls finish() on the first frame that reaches onUpdate. Set count and mode before start.
 */
package app.scene.grandpa

import app.village.VillageScript

/** Grandpa runs across the shot: the run mode's clip, count times; then it ends. */
class RunThrough : VillageScript("run_through") {
    private var count = 1
    private var runMode = "run_through"

    fun setCount(n: Int) {
        count = n
    }

    fun setRunMode(mode: String) {
        runMode = mode
    }

    override fun onStart() {
        repeat(count) { playAnimation("winter/$runMode") }
    }

    override fun onUpdate() {
        finish()
    }
}
