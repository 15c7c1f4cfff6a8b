/*
 * Queues season/ plus the variant and the index count times at start (summer with index 3 gives
 * season/summer_3), then calls finish() on the first frame that reaches onUpdate. Set count and
 * variant before start.
 */
package app.scene.grandpa

import app.village.VillageScript

/** Grandpa plays a season's scene, take [index] of the variant (the season), count times. */
class SeasonScene(private val index: Int) : VillageScript("season_scene") {
    private var count = 1
    private var variant = "summer"

    fun setCount(n: Int) {
        count = n
    }

    fun setVariant(v: String) {
        variant = v
    }

    override fun onStart() {
        repeat(count) { playAnimation("season/${variant}_$index") }
    }

    override fun onUpdate() {
        finish()
    }
}
