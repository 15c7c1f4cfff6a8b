/*
 * An animal whose routine loops a wander step. Two factories build one-clip scripts, one for the
 * cart and one for rides. A ride's clip name comes from its speed and number: ride 2 at a gallop
 * plays "ride/gallop_2", and at a trot "ride/trot_2".
 */
package horseactor

import app.village.VillageScript
import app.village.WanderStep
import view.LandscapeView
import village.animal.Animal
import village.step.StepSequence

/** The horse: it wanders its level, pulls the cart and gives rides. */
class Horse(view: LandscapeView) : Animal(view) {
    /** Pulls the cart across; loaded: with hay on it. */
    fun createCartScript(loaded: Boolean): VillageScript = ClipScript("cart", if (loaded) "cart/loaded" else "cart/empty")

    /** Gives ride number n; fast: at a gallop. */
    fun createRideScript(n: Int, fast: Boolean): VillageScript =
        ClipScript("ride", "ride/${if (fast) "gallop" else "trot"}_$n")

    override fun createRoutine(): VillageScript = StepSequence(WanderStep().also { it.loop = true })

    /** Plays one clip, then ends. */
    private class ClipScript(name: String, private val clip: String) : VillageScript(name) {
        // The single clip is queued, and the script finishes in the same onStart.
        override fun onStart() {
            playAnimation(clip)
            finish()
        }
    }
}
