/*
 * Loops walk/ plus the walk mode and the index (walk/far_walk_1 for index 1). The mode is read
 * only at start, so a new mode takes effect at the next start.
 */
package app.scene.horse

import app.village.VillageScript

/** The horse walks far off, take [index] of the walk mode's clip, looping. */
class FarWalker(private val index: Int) : VillageScript("far_walker") {
    private var walkMode = "far_walk"

    fun setWalkMode(mode: String) {
        walkMode = mode
    }

    override fun onStart() {
        playAnimationLoop("walk/${walkMode}_$index")
    }
}
