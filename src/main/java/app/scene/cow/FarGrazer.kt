/*
 * Loops one grazing clip whose name joins the graze mode and the index given at construction.
 */
package app.scene.cow

import app.village.VillageScript

/** The cow grazes far off, take [index] of the graze mode's clip, looping. */
class FarGrazer(private val index: Int) : VillageScript("far_grazer") {
    private var grazeMode = "far_graze"

    fun setGrazeMode(mode: String) {
        grazeMode = mode
    }

    override fun onStart() {
        // The mode is read only here, so a new mode takes effect at the next start; the default
        // mode with index 2 plays pasture/far_graze_2.
        playAnimationLoop("pasture/${grazeMode}_$index")
    }
}
