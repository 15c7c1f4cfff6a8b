/*
 * Queues one pass of the default idle, then leaves the idle/0 clip looping.
 */
package app.scene.dog

import app.village.VillageScript

/** The dog sits at its base and stays there until another script takes over. */
class AdBase : VillageScript("dog_base") {
    override fun onStart() {
        playAnimation("idle/default")
        playAnimationLoop("idle/0")
    }
}
