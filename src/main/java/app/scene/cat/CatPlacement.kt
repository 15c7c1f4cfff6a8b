/*
 * Makes the cat visible and leaves the tree idle clip looping; nothing here ends the script.
 */
package app.scene.cat

import app.village.VillageScript

/** The cat shows up at its spot and sits there until another script takes over. */
class CatPlacement : VillageScript("cat_placement") {
    override fun onStart() {
        actor.isVisible = true
        playAnimationLoop("idle/tree_idle")
    }
}
