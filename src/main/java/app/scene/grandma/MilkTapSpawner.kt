/*
 * Queues milk/tap_ plus the index count times at start (index 1 gives milk/tap_1), then calls
 * finish() on the first frame that reaches onUpdate.
 */
package app.scene.grandma

import app.village.VillageScript

/** Grandma milks at the tap, take [index] of the clip, count times; then it ends. */
class MilkTapSpawner(private val index: Int) : VillageScript("milk_tap") {
    private var count = 1

    fun setCount(n: Int) {
        count = n
    }

    override fun onStart() {
        repeat(count) { playAnimation("milk/tap_$index") }
    }

    override fun onUpdate() {
        finish()
    }
}
