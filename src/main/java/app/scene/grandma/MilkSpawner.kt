/*
 * Queues the milk clip count times at start, then calls finish() on the first frame that reaches
 * onUpdate. The setters take effect only before start.
 */
package app.scene.grandma

import app.village.VillageScript

/** Grandma pours milk: the milk mode's clip, count times (none for 0); then it ends. */
class MilkSpawner : VillageScript("milk_spawner") {
    private var count = 1
    private var milkMode = "milk"

    fun setCount(n: Int) {
        count = n
    }

    fun setMilkMode(mode: String) {
        milkMode = mode
    }

    override fun onStart() {
        // The default mode with count 2 queues milk/milk twice; a negative count queues nothing,
        // like 0.
        repeat(count) { playAnimation("milk/$milkMode") }
    }

    override fun onUpdate() {
        finish()
    }
}
