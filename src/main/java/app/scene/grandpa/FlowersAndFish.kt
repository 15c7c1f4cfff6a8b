/*
 * Queues flowers_and_fish/ plus the variant count times at start, by default
 * flowers_and_fish/default once, then calls finish() on the first frame that reaches onUpdate. Set
 * count and variant before start.
 */
package app.scene.grandpa

import app.village.VillageScript

/** Grandpa shows off flowers and a fish: the variant's clip, count times; then it ends. */
class FlowersAndFish : VillageScript("flowers_and_fish") {
    private var count = 1
    private var variant = "default"

    fun setCount(n: Int) {
        count = n
    }

    fun setVariant(v: String) {
        variant = v
    }

    override fun onStart() {
        repeat(count) { playAnimation("flowers_and_fish/$variant") }
    }

    override fun onUpdate() {
        finish()
    }
}
