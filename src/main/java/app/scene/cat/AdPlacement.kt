/*
 * Makes the cat visible, queues the one-off start of the paw lick, then leaves an idle loop
 * running.
 */
package app.scene.cat

import app.village.VillageScript

/** The cat sits and licks its paw, then stays sitting until another script takes over. */
class AdPlacement : VillageScript("cat_ad_placement") {
    override fun onStart() {
        actor.isVisible = true
        playAnimation("sit/sit_lick_front_start")
        playAnimationLoop("idle/default")
    }
}
